/*
 * Serializable holder for one line of four strings (key, quantity, price and amount), filled
 * through the constructor or the setters, so it can be put into an Intent or Bundle; SItemAdapter
 * shows each field in its own text view.
 */
package com.talvaza.jkmart.user.history.invoice.adapter;

import java.io.Serializable;

public class SItem implements Serializable {
    private String sKey,sQty, sPrice, sAmount;

    public String getsKey() {
        return sKey;
    }

    public String getsQty() {
        return sQty;
    }

    public String getsPrice() {
        return sPrice;
    }

    public String getsAmount() {
        return sAmount;
    }

    /**
     * Leaves all four fields null until the setters are called.
     */
    public SItem()
    {

    }
    public SItem(String sKey,String sQty, String sPrice, String sAmount)
    {
        this.sKey = sKey;
        this.sQty = sQty;
        this.sPrice = sPrice;
        this.sAmount = sAmount;

    }

    public void setsKey(String sKey) {
        this.sKey = sKey;
    }

    public void setsQty(String sQty) {
        this.sQty = sQty;
    }

    public void setsPrice(String sPrice) {
        this.sPrice = sPrice;
    }

    public void setsAmount(String sAmount) {
        this.sAmount = sAmount;
    }
}
