/*
 * Holds one order's summary for the order history list: thirteen string fields plus the list of
 * TLItem entries that feed the order's status timeline. OrderItemAdapter reads the fields to fill
 * one card and hands the whole object to OrderDetails as an Intent extra, which relies on it being
 * Serializable. For that to succeed at run time, the list object and every TLItem in it must be
 * serializable too.
 */
package com.talvaza.jkmart.user.history.order.adapter;

import com.talvaza.jkmart.user.history.track.timeline.TLItem;

import java.io.Serializable;
import java.util.List;

public class OrderItem implements Serializable {

    /**
     * Amounts are kept as text. The adapter parses ordTAmount with Double.parseDouble and calls
     * methods on ordStatus and ordDate without null checks. It also expects ordDate as yyyy-MM-dd
     * HH:mm:ss, so those three must be set before binding.
     */
    private String ordId, ordShipId, ordTAmount, ordTTaxAmount, ordShippingAmount, ordDate, ordStatus, coupenDiscAmt, coupenCode, casbackDiscAmt, coupenDiscType, coupenValue,coupenMaxAmt;

    /**
     * Passed unchanged to a TLAdapter for the card's horizontal timeline.
     */
    private List<TLItem> mTArrayList;

    public String getCoupenMaxAmt() {
        return coupenMaxAmt;
    }

    public void setCoupenMaxAmt(String coupenMaxAmt) {
        this.coupenMaxAmt = coupenMaxAmt;
    }

    public String getCasbackDiscAmt() {
        return casbackDiscAmt;
    }

    public void setCasbackDiscAmt(String casbackDiscAmt) {
        this.casbackDiscAmt = casbackDiscAmt;
    }

    public String getCoupenDiscType() {
        return coupenDiscType;
    }

    public void setCoupenDiscType(String coupenDiscType) {
        this.coupenDiscType = coupenDiscType;
    }

    public String getCoupenValue() {
        return coupenValue;
    }

    public void setCoupenValue(String coupenValue) {
        this.coupenValue = coupenValue;
    }

    public String getOrdId() {
        return ordId;
    }

    public void setOrdId(String ordId) {
        this.ordId = ordId;
    }

    public String getOrdShipId() {
        return ordShipId;
    }

    public void setOrdShipId(String ordShipId) {
        this.ordShipId = ordShipId;
    }

    public String getOrdTAmount() {
        return ordTAmount;
    }

    public void setOrdTAmount(String ordTAmount) {
        this.ordTAmount = ordTAmount;
    }

    public String getOrdTTaxAmount() {
        return ordTTaxAmount;
    }

    public void setOrdTTaxAmount(String ordTTaxAmount) {
        this.ordTTaxAmount = ordTTaxAmount;
    }

    public String getOrdShippingAmount() {
        return ordShippingAmount;
    }

    public void setOrdShippingAmount(String ordShippingAmount) {
        this.ordShippingAmount = ordShippingAmount;
    }

    public String getOrdDate() {
        return ordDate;
    }

    public void setOrdDate(String ordDate) {
        this.ordDate = ordDate;
    }

    public String getOrdStatus() {
        return ordStatus;
    }

    public void setOrdStatus(String ordStatus) {
        this.ordStatus = ordStatus;
    }

    public String getCoupenDiscAmt() {
        return coupenDiscAmt;
    }

    public void setCoupenDiscAmt(String coupenDiscAmt) {
        this.coupenDiscAmt = coupenDiscAmt;
    }

    public String getCoupenCode() {
        return coupenCode;
    }

    public void setCoupenCode(String coupenCode) {
        this.coupenCode = coupenCode;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this order's
     * timeline.
     */
    public List<TLItem> getmTArrayList() {
        return mTArrayList;
    }

    public void setmTArrayList(List<TLItem> mTArrayList) {
        this.mTArrayList = mTArrayList;
    }
}
