/*
 * Carries one product line of an order as four strings set and read through plain getters and
 * setters. OrderPrdItemAdapter turns each instance into one row showing the name, image, price,
 * quantity and line total.
 */
package com.talvaza.jkmart.user.history.order.adapter;

import java.io.Serializable;

public class InvOrdDetItem implements Serializable {

    /**
     * Price and quantity stay as text. The adapter parses both with Double.parseDouble, so null or
     * non-numeric values throw during binding.
     */
    public String invOrdDetPrdId,invOrdDetPrdName,invOrdDetPrdQty,invOrdDetPrdPrice;

    public String getInvOrdDetPrdId() {
        return invOrdDetPrdId;
    }

    public void setInvOrdDetPrdId(String invOrdDetPrdId) {
        this.invOrdDetPrdId = invOrdDetPrdId;
    }

    public String getInvOrdDetPrdName() {
        return invOrdDetPrdName;
    }

    public void setInvOrdDetPrdName(String invOrdDetPrdName) {
        this.invOrdDetPrdName = invOrdDetPrdName;
    }

    public String getInvOrdDetPrdQty() {
        return invOrdDetPrdQty;
    }

    public void setInvOrdDetPrdQty(String invOrdDetPrdQty) {
        this.invOrdDetPrdQty = invOrdDetPrdQty;
    }

    public String getInvOrdDetPrdPrice() {
        return invOrdDetPrdPrice;
    }

    public void setInvOrdDetPrdPrice(String invOrdDetPrdPrice) {
        this.invOrdDetPrdPrice = invOrdDetPrdPrice;
    }
}
