/*
 * Plain holder for one wallet transaction. The ten strings are filled through setters from the
 * JSON keys "id", "trans_id", "type", "title", "subject", "description", "t_type", "amount",
 * "date" and "status", and WItemAdapter reads them back through the getters. No value is checked
 * or converted here; parsing of amount and date happens in the adapter.
 */
package com.talvaza.jkmart.wallet.adapter;

import java.io.Serializable;

public class WItem implements Serializable {
    /**
     * The fields are public, so they can also be read or written directly. wtTType ("cr" or "dr")
     * and wtStatus ("success" or another value) decide how the adapter signs and colors the
     * amount.
     */
    public String wtId, wtTransId, wtType, wtTitle, wtSubject, wtDesc, wtTType, wtAmt, wtDate, wtStatus;

    public String getWtId() {
        return wtId;
    }

    public void setWtId(String wtId) {
        this.wtId = wtId;
    }

    public String getWtTransId() {
        return wtTransId;
    }

    public void setWtTransId(String wtTransId) {
        this.wtTransId = wtTransId;
    }

    public String getWtType() {
        return wtType;
    }

    public void setWtType(String wtType) {
        this.wtType = wtType;
    }

    public String getWtTitle() {
        return wtTitle;
    }

    public void setWtTitle(String wtTitle) {
        this.wtTitle = wtTitle;
    }

    public String getWtSubject() {
        return wtSubject;
    }

    public void setWtSubject(String wtSubject) {
        this.wtSubject = wtSubject;
    }

    public String getWtDesc() {
        return wtDesc;
    }

    public void setWtDesc(String wtDesc) {
        this.wtDesc = wtDesc;
    }

    public String getWtTType() {
        return wtTType;
    }

    public void setWtTType(String wtTType) {
        this.wtTType = wtTType;
    }

    public String getWtAmt() {
        return wtAmt;
    }

    public void setWtAmt(String wtAmt) {
        this.wtAmt = wtAmt;
    }

    public String getWtDate() {
        return wtDate;
    }

    public void setWtDate(String wtDate) {
        this.wtDate = wtDate;
    }

    public String getWtStatus() {
        return wtStatus;
    }

    public void setWtStatus(String wtStatus) {
        this.wtStatus = wtStatus;
    }
}
