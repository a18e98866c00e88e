/*
 * Holds one product's catalog record entirely as strings: identifiers, category and brand names,
 * five image slots, stock, weight, descriptive text, pricing and marker values. Values arrive
 * either through the 28-argument constructor or field by field through setters, and leave through
 * the matching getters; nothing is parsed, validated or derived. Serializable allows an instance
 * to be stored in an Intent or Bundle extra. Comparable lets lists of items be passed to sorting
 * calls, although every comparison ties.
 */
package com.talvaza.jkmart.product.adapter;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or renaming a field changes it, and instances serialized before that change no longer
 * deserialize.
 */
public class CProductItem implements Serializable, Comparable<CProductItem> {
    /**
     * Every value is a String, including numeric ones such as stock, weight, price and tax, so
     * callers must parse them and handle null or non-numeric text themselves.
     */
    private String prdId,
            prdSkuId,
            prdCategoryId,
            prdSubCategoryId,
            prdChildCategoryId,
            prdBrandId,
            prdName,
            prdType,
            prdCategoryName,
            prdSubCategoryName,
            prdChildCategoryName,
            prdBrandName,
            prdImage_1,
            prdImage_2,
            prdImage_3,
            prdImage_4,
            prdImage_5,
            prdStock,
            prdWeight,
            prdDescription,
            prdHealthBenefits,
            prdHowtoUse,
            prdSpecification,
            prdPrice,
            prdDiscountPrice,
            prdTax,
            prdSpecial,
            prdFeatured,
            prdWishlist;

    /**
     * Leaves all 29 fields null; callers fill only the ones they need through setters.
     */
    public CProductItem() {
    }

    /**
     * Arguments are positional and all Strings, so swapping two still compiles. For example, the
     * 24th is prdPrice and the 25th is prdDiscountPrice, and exchanging them silently stores each
     * value in the other field. prdWishlist has no parameter and stays null until setPrdWishlist
     * is called.
     */
    public CProductItem(String prdId, String prdSkuId, String prdCategoryId, String prdSubCategoryId,
                        String prdChildCategoryId, String prdBrandId, String prdName,
                        String prdType, String prdCategoryName, String prdSubCategoryName,
                        String prdChildCategoryName, String prdBrandName, String prdImage_1, String prdImage_2,
                        String prdImage_3, String prdImage_4, String prdImage_5, String prdStock,
                        String prdWeight, String prdDescription, String prdHealthBenefits, String prdHowtoUse,
                        String prdSpecification, String prdPrice, String prdDiscountPrice, String prdTax,
                        String prdSpecial, String prdFeatured) {
        this.prdId = prdId;
        this.prdSkuId = prdSkuId;
        this.prdCategoryId = prdCategoryId;
        this.prdSubCategoryId = prdSubCategoryId;
        this.prdChildCategoryId = prdChildCategoryId;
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
     * The getters and setters below read and write the fields directly, with no checks; a setter
     * given null stores null.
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

    /**
     * The five image slots are independent, and each holds whatever the caller supplied, or null
     * if it was never set.
     */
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

    /**
     * Stock is kept as text; nothing here parses it or compares it with zero.
     */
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

    /**
     * Price and discount price are separate strings with no rule linking them, and this class does
     * not check whether the discount is lower than the price.
     */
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

    /**
     * Tax is kept exactly as supplied; this class applies no rate or rounding.
     */
    public String getPrdTax() {
        return prdTax;
    }

    public void setPrdTax(String prdTax) {
        this.prdTax = prdTax;
    }

    /**
     * The special and featured markers are stored as text, not booleans, so their meaning depends
     * on the values the caller supplies.
     */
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
     * Only this getter and setter touch prdWishlist; neither constructor sets it, so it is null on
     * a new item until setPrdWishlist runs.
     */
    public String getPrdWishlist() {
        return prdWishlist;
    }

    public void setPrdWishlist(String prdWishlist) {
        this.prdWishlist = prdWishlist;
    }

    /**
     * Returns 0 for every pair, so all items rank equal. A stable sort such as Collections.sort or
     * List.sort therefore keeps them in their existing order.
     */
    @Override
    public int compareTo(@NonNull CProductItem cProductItem) {
        return 0;
    }
}
