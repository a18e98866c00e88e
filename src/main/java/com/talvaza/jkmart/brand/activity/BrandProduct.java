package com.talvaza.jkmart.brand.activity;

import android.view.Menu;

import com.talvaza.jkmart.brand.adapter.BrandItem;
import com.talvaza.jkmart.product.category.product.activity.CatProduct;

/**
 * A brand's products: the category product list, fed by the brand in the "Categorydetails" extra.
 */
public class BrandProduct extends CatProduct {

    @Override
    protected String productUrl() {
        BrandItem brandItem = (BrandItem) getIntent().getSerializableExtra("Categorydetails");
        getSupportActionBar().setTitle(brandItem.getBrandName());
        return "https://store.example/api/all_product.php?brand_id=" + brandItem.getBrandId() + "&user_id=" + stUserId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
