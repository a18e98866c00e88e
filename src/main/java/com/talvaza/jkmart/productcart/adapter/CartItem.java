/*
 * Value holder for one cart line, carrying twelve string fields that describe a product in the
 * cart. Implementing Serializable lets it be put into an Intent extra or a Bundle.
 */
package com.talvaza.jkmart.productcart.adapter;

import java.io.Serializable;

public class CartItem implements Serializable {
    /**
     * Every value, including cartPrdQuan, cartPrdPrice, cartPrdDPrice and cartPrdTax, is a String,
     * so callers must parse them before doing arithmetic. The fields are public, so direct writes
     * and the setters change the same state.
     */
    public String cartPrdId,cartPrdAttrId,cartPrdIamge,cartPrdBName,cartPrdType,cartPrdWght,cartPrdName,cartPrdStock,cartPrdQuan,cartPrdPrice,cartPrdDPrice,cartPrdTax;

    /**
     * The argument order differs from the field declaration order: type comes before name, image
     * after name, and stock before weight. Positional calls must therefore follow this signature,
     * not the field list.
     */
    public CartItem(String cartPrdId, String cartPrdAttrId, String cartPrdType, String cartPrdName, String cartPrdIamge, String cartPrdBName, String cartPrdStock, String cartPrdWght, String cartPrdQuan, String cartPrdPrice, String cartPrdDPrice,String cartPrdTax) {
        this.cartPrdId = cartPrdId;
        this.cartPrdAttrId = cartPrdAttrId;
        this.cartPrdType = cartPrdType;
        this.cartPrdName = cartPrdName;
        this.cartPrdIamge = cartPrdIamge;
        this.cartPrdBName = cartPrdBName;
        this.cartPrdStock = cartPrdStock;
        this.cartPrdWght = cartPrdWght;
        this.cartPrdQuan = cartPrdQuan;
        this.cartPrdPrice = cartPrdPrice;
        this.cartPrdDPrice = cartPrdDPrice;
        this.cartPrdTax = cartPrdTax;
    }

    /**
     * Each getter and setter below reads or replaces a single field with no checks, so null or
     * non-numeric strings pass through unchanged.
     */
    public String getCartPrdId() {
        return cartPrdId;
    }

    public void setCartPrdId(String cartPrdId) {
        this.cartPrdId = cartPrdId;
    }

    public String getCartPrdAttrId() {
        return cartPrdAttrId;
    }

    public void setCartPrdAttrId(String cartPrdAttrId) {
        this.cartPrdAttrId = cartPrdAttrId;
    }

    public String getCartPrdType() {
        return cartPrdType;
    }

    public void setCartPrdType(String cartPrdType) {
        this.cartPrdType = cartPrdType;
    }

    public String getCartPrdName() {
        return cartPrdName;
    }

    public void setCartPrdName(String cartPrdName) {
        this.cartPrdName = cartPrdName;
    }

    public String getCartPrdIamge() {
        return cartPrdIamge;
    }

    public void setCartPrdIamge(String cartPrdIamge) {
        this.cartPrdIamge = cartPrdIamge;
    }

    public String getCartPrdBName() {
        return cartPrdBName;
    }

    public void setCartPrdBName(String cartPrdBName) {
        this.cartPrdBName = cartPrdBName;
    }

    public String getCartPrdStock() {
        return cartPrdStock;
    }

    public void setCartPrdStock(String cartPrdStock) {
        this.cartPrdStock = cartPrdStock;
    }

    public String getCartPrdWght() {
        return cartPrdWght;
    }

    public void setCartPrdWght(String cartPrdWght) {
        this.cartPrdWght = cartPrdWght;
    }

    public String getCartPrdQuan() {
        return cartPrdQuan;
    }

    public void setCartPrdQuan(String cartPrdQuan) {
        this.cartPrdQuan = cartPrdQuan;
    }

    public String getCartPrdPrice() {
        return cartPrdPrice;
    }

    public void setCartPrdPrice(String cartPrdPrice) {
        this.cartPrdPrice = cartPrdPrice;
    }

    public String getCartPrdDPrice() {
        return cartPrdDPrice;
    }

    public void setCartPrdDPrice(String cartPrdDPrice) {
        this.cartPrdDPrice = cartPrdDPrice;
    }

    public String getCartPrdTax() {
        return cartPrdTax;
    }

    public void setCartPrdTax(String cartPrdTax) {
        this.cartPrdTax = cartPrdTax;
    }
}
