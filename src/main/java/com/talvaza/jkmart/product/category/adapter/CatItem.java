package com.talvaza.jkmart.product.category.adapter;

import java.io.Serializable;

/**
 * One category tile. catType is "sub" for a subcategory and "" for the trailing "View All Products" tile (whose catImage holds that label); top-level categories leave it null.
 */
public class CatItem implements Serializable {

    private String catId;
    private String catName;
    private String catImage;
    private String catType;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatImage() {
        return catImage;
    }

    public void setCatImage(String catImage) {
        this.catImage = catImage;
    }

    public String getCatType() {
        return catType;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }
}
