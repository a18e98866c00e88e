/*
 * Holds one coupon as plain String fields, filled by CouponActivity from one JSON object of the
 * coupon response and read by CoupanAdapter when it binds a row and when it reports a tap. With
 * only String fields it serializes as a whole.
 */
package com.talvaza.jkmart.coupon;

import java.io.Serializable;

public class CoupanItem implements Serializable {

    private String id;
    private String chead;
    private String ccode;
    private String cdetails;
    private String ctype;
    private String cvalue;
    private String cstartDate;
    /**
     * Empty means no end date, and the adapter then skips the date test; otherwise it is parsed as
     * yyyy-MM-dd and compared with today.
     */
    private String cendDate;
    /**
     * The string "1", in any case, makes the adapter show the coupon as Expired.
     */
    private String cforceClose;
    private String cmaxUsers;
    private String cappliedOn;
    /**
     * Filled from the upto key; CouponActivity rejects the coupon when this exceeds the order
     * total, treating an empty value as 0.
     */
    private String cupto;
    /**
     * Filled from the response's already key; "1" marks the coupon as used, and the adapter shows
     * it as Expired.
     */
    private String applied;
    /**
     * Filled from the get_upto key; CouponActivity uses it as a whole-number cap on the discount
     * unless it is empty or the text null.
     */
    private String cminimum;

    public String getCminimum() {
        return cminimum;
    }

    public void setCminimum(String cminimum) {
        this.cminimum = cminimum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChead() {
        return chead;
    }

    public void setChead(String chead) {
        this.chead = chead;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getCdetails() {
        return cdetails;
    }

    public void setCdetails(String cdetails) {
        this.cdetails = cdetails;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getCvalue() {
        return cvalue;
    }

    public void setCvalue(String cvalue) {
        this.cvalue = cvalue;
    }

    public String getCstartDate() {
        return cstartDate;
    }

    public void setCstartDate(String cstartDate) {
        this.cstartDate = cstartDate;
    }

    public String getCendDate() {
        return cendDate;
    }

    public void setCendDate(String cendDate) {
        this.cendDate = cendDate;
    }

    public String getCforceClose() {
        return cforceClose;
    }

    public void setCforceClose(String cforceClose) {
        this.cforceClose = cforceClose;
    }

    public String getCmaxUsers() {
        return cmaxUsers;
    }

    public void setCmaxUsers(String cmaxUsers) {
        this.cmaxUsers = cmaxUsers;
    }

    public String getCupto() {
        return cupto;
    }

    public void setCupto(String cupto) {
        this.cupto = cupto;
    }

    public String getCappliedOn() {
        return cappliedOn;
    }

    public void setCappliedOn(String cappliedOn) {
        this.cappliedOn = cappliedOn;
    }

    public String getApplied() {
        return applied;
    }

    public void setApplied(String applied) {
        this.applied = applied;
    }
}
