package com.talvaza.jkmart.brand.adapter;

import java.io.Serializable;

/**
 * One brand from view_brand.php; Serializable so it can travel in an Intent.
 */
public class BrandItem implements Serializable {

    private String brandId;
    private String brandName;
    private String brandImage;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }

    public void setBrandImage(String brandImage) {
        this.brandImage = brandImage;
    }
}
