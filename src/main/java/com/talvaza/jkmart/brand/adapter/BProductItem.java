/*
 * Holds one product's details as plain strings: ids, names, five image references, stock, weight,
 * text sections, prices, tax and flags. Implementing Serializable lets the object be passed whole
 * between screens. Values arrive either all at once through the long constructor or one by one
 * through setters, and nothing is parsed or checked here. compareTo always returns 0, so a sort
 * treats every pair as equal and leaves the list order as it was.
 */
package com.talvaza.jkmart.brand.adapter;

import java.io.Serializable;

/**
 * Serializable means every field must stay serializable; all current fields are Strings.
 */
public class BProductItem implements Serializable, Comparable<BProductItem>
{
    private String prdId;
    private String prdSkuId;
    private String prdCategoryId;
    private String prdSubCategoryId;
    private String prdChildCategoryId;
    /**
     * Brand id and name sit next to category ids and names, so one item can be grouped under a
     * brand or a category.
     */
    private String prdBrandId;
    private String prdName;
    private String prdType;
    private String prdCategoryName;
    private String prdSubCategoryName;
    private String prdChildCategoryName;
    private String prdBrandName;
    /**
     * Five fixed image slots, from prdImage_1 to prdImage_5. Any slot the source does not supply
     * stays null.
     */
    private String prdImage_1;
    private String prdImage_2;
    private String prdImage_3;
    private String prdImage_4;
    private String prdImage_5;
    /**
     * Stock and weight are kept as text, so any numeric check needs the caller to parse them
     * first.
     */
    private String prdStock;
    private String prdWeight;
    private String prdDescription;
    private String prdHealthBenefits;
    private String prdHowtoUse;
    private String prdSpecification;
    /**
     * Prices and tax are strings, so a sort or sum must parse them, and a non-numeric value would
     * fail at that point.
     */
    private String prdPrice;
    private String prdDiscountPrice;
    private String prdTax;
    private String prdSpecial;
    private String prdFeatured;
    /**
     * Not set by the long constructor, so it stays null until setPrdWishlist is called.
     */
    private String prdWishlist;


    /**
     * Empty constructor for building an item step by step through setters; every field starts as
     * null.
     */
    public BProductItem() {
    }

    /**
     * The arguments follow the field order from prdId to prdFeatured. All of them are Strings, so
     * swapping two arguments still compiles but puts values in the wrong fields.
     */
    public BProductItem(String prdId, String prdSkuId, String prdCategoryId, String prdSubCategoryId, String prdChidCategoryId, String prdBrandId, String prdName, String prdType, String prdCategoryName, String prdSubCategoryName, String prdChildCategoryName, String prdBrandName, String prdImage_1, String prdImage_2, String prdImage_3, String prdImage_4, String prdImage_5, String prdStock, String prdWeight, String prdDescription, String prdHealthBenefits, String prdHowtoUse, String prdSpecification, String prdPrice, String prdDiscountPrice, String prdTax, String prdSpecial, String prdFeatured) {
        this.prdId = prdId;
        this.prdSkuId = prdSkuId;
        this.prdCategoryId = prdCategoryId;
        this.prdSubCategoryId = prdSubCategoryId;
        // The parameter prdChidCategoryId fills the field prdChildCategoryId.
        this.prdChildCategoryId = prdChidCategoryId;
        this.prdBrandId = prdBrandId;
        this.prdName = prdName;
        this.prdType = prdType;
        this.prdCategoryName = prdCategoryName;
        this.prdSubCategoryName = prdSubCategoryName;
        this.prdChildCategoryName = prdChildCategoryName;
        this.prdBrandName = prdBrandName;
        this.prdImage_1 = prdImage_1;
        this.prdImage_2 = prdImage_2;
        this.prdImage_3 = prdImage_3;
        this.prdImage_4 = prdImage_4;
        this.prdImage_5 = prdImage_5;
        this.prdStock = prdStock;
        this.prdWeight = prdWeight;
        this.prdDescription = prdDescription;
        this.prdHealthBenefits = prdHealthBenefits;
        this.prdHowtoUse = prdHowtoUse;
        this.prdSpecification = prdSpecification;
        this.prdPrice = prdPrice;
        this.prdDiscountPrice = prdDiscountPrice;
        this.prdTax = prdTax;
        this.prdSpecial = prdSpecial;
        this.prdFeatured = prdFeatured;
    }

    /**
     * Each getter returns the stored reference unchanged, and each setter replaces it with no
     * check, so null is accepted everywhere.
     */
    public String getPrdId() {
        return prdId;
    }

    public void setPrdId(String prdId) {
        this.prdId = prdId;
    }

    public String getPrdSkuId() {
        return prdSkuId;
    }

    public void setPrdSkuId(String prdSkuId) {
        this.prdSkuId = prdSkuId;
    }

    public String getPrdCategoryId() {
        return prdCategoryId;
    }

    public void setPrdCategoryId(String prdCategoryId) {
        this.prdCategoryId = prdCategoryId;
    }

    public String getPrdSubCategoryId() {
        return prdSubCategoryId;
    }

    public void setPrdSubCategoryId(String prdSubCategoryId) {
        this.prdSubCategoryId = prdSubCategoryId;
    }

    public String getPrdChildCategoryId() {
        return prdChildCategoryId;
    }

    public void setPrdChildCategoryId(String prdChildCategoryId) {
        this.prdChildCategoryId = prdChildCategoryId;
    }

    public String getPrdBrandId() {
        return prdBrandId;
    }

    public void setPrdBrandId(String prdBrandId) {
        this.prdBrandId = prdBrandId;
    }

    public String getPrdName() {
        return prdName;
    }

    public void setPrdName(String prdName) {
        this.prdName = prdName;
    }

    public String getPrdType() {
        return prdType;
    }

    public void setPrdType(String prdType) {
        this.prdType = prdType;
    }

    public String getPrdCategoryName() {
        return prdCategoryName;
    }

    public void setPrdCategoryName(String prdCategoryName) {
        this.prdCategoryName = prdCategoryName;
    }

    public String getPrdSubCategoryName() {
        return prdSubCategoryName;
    }

    public void setPrdSubCategoryName(String prdSubCategoryName) {
        this.prdSubCategoryName = prdSubCategoryName;
    }

    public String getPrdChildCategoryName() {
        return prdChildCategoryName;
    }

    public void setPrdChildCategoryName(String prdChildCategoryName) {
        this.prdChildCategoryName = prdChildCategoryName;
    }

    public String getPrdBrandName() {
        return prdBrandName;
    }

    public void setPrdBrandName(String prdBrandName) {
        this.prdBrandName = prdBrandName;
    }

    public String getPrdImage_1() {
        return prdImage_1;
    }

    public void setPrdImage_1(String prdImage_1) {
        this.prdImage_1 = prdImage_1;
    }

    public String getPrdImage_2() {
        return prdImage_2;
    }

    public void setPrdImage_2(String prdImage_2) {
        this.prdImage_2 = prdImage_2;
    }

    public String getPrdImage_3() {
        return prdImage_3;
    }

    public void setPrdImage_3(String prdImage_3) {
        this.prdImage_3 = prdImage_3;
    }

    public String getPrdImage_4() {
        return prdImage_4;
    }

    public void setPrdImage_4(String prdImage_4) {
        this.prdImage_4 = prdImage_4;
    }

    public String getPrdImage_5() {
        return prdImage_5;
    }

    public void setPrdImage_5(String prdImage_5) {
        this.prdImage_5 = prdImage_5;
    }

    public String getPrdStock() {
        return prdStock;
    }

    public void setPrdStock(String prdStock) {
        this.prdStock = prdStock;
    }

    public String getPrdWeight() {
        return prdWeight;
    }

    public void setPrdWeight(String prdWeight) {
        this.prdWeight = prdWeight;
    }

    public String getPrdDescription() {
        return prdDescription;
    }

    public void setPrdDescription(String prdDescription) {
        this.prdDescription = prdDescription;
    }

    public String getPrdHealthBenefits() {
        return prdHealthBenefits;
    }

    public void setPrdHealthBenefits(String prdHealthBenefits) {
        this.prdHealthBenefits = prdHealthBenefits;
    }

    public String getPrdHowtoUse() {
        return prdHowtoUse;
    }

    public void setPrdHowtoUse(String prdHowtoUse) {
        this.prdHowtoUse = prdHowtoUse;
    }

    public String getPrdSpecification() {
        return prdSpecification;
    }

    public void setPrdSpecification(String prdSpecification) {
        this.prdSpecification = prdSpecification;
    }

    public String getPrdPrice() {
        return prdPrice;
    }

    public void setPrdPrice(String prdPrice) {
        this.prdPrice = prdPrice;
    }

    public String getPrdDiscountPrice() {
        return prdDiscountPrice;
    }

    public void setPrdDiscountPrice(String prdDiscountPrice) {
        this.prdDiscountPrice = prdDiscountPrice;
    }

    public String getPrdTax() {
        return prdTax;
    }

    public void setPrdTax(String prdTax) {
        this.prdTax = prdTax;
    }

    public String getPrdSpecial() {
        return prdSpecial;
    }

    public void setPrdSpecial(String prdSpecial) {
        this.prdSpecial = prdSpecial;
    }

    public String getPrdFeatured() {
        return prdFeatured;
    }

    public void setPrdFeatured(String prdFeatured) {
        this.prdFeatured = prdFeatured;
    }

    /**
     * Returns null for items built by either constructor until setPrdWishlist has been called.
     */
    public String getPrdWishlist() {
        return prdWishlist;
    }

    public void setPrdWishlist(String prdWishlist) {
        this.prdWishlist = prdWishlist;
    }

    /**
     * Ignores its argument and reports every pair as equal. Collections.sort is stable, so it then
     * keeps the existing order.
     */
    @Override
    public int compareTo(BProductItem productItem) {
        return 0;
    }
}
