package com.talvaza.jkmart.address;

/**
 * One saved shipping address as returned by view_shipping.php.
 */
public class AddrItem {

    private String addrId;
    private String addrName;
    private String addrCommNumber;
    private String addrLine_1;
    private String addrLine_2;
    private String addrLandmark;
    private String addrCity;
    private String addrState;
    private String addrCountry;
    private String addrPincode;

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getAddrCommNumber() {
        return addrCommNumber;
    }

    public void setAddrCommNumber(String addrCommNumber) {
        this.addrCommNumber = addrCommNumber;
    }

    public String getAddrLine_1() {
        return addrLine_1;
    }

    public void setAddrLine_1(String addrLine_1) {
        this.addrLine_1 = addrLine_1;
    }

    public String getAddrLine_2() {
        return addrLine_2;
    }

    public void setAddrLine_2(String addrLine_2) {
        this.addrLine_2 = addrLine_2;
    }

    public String getAddrLandmark() {
        return addrLandmark;
    }

    public void setAddrLandmark(String addrLandmark) {
        this.addrLandmark = addrLandmark;
    }

    public String getAddrCity() {
        return addrCity;
    }

    public void setAddrCity(String addrCity) {
        this.addrCity = addrCity;
    }

    public String getAddrState() {
        return addrState;
    }

    public void setAddrState(String addrState) {
        this.addrState = addrState;
    }

    public void setAddrCountry(String addrCountry) {
        this.addrCountry = addrCountry;
    }

    public String getAddrPincode() {
        return addrPincode;
    }

    public void setAddrPincode(String addrPincode) {
        this.addrPincode = addrPincode;
    }
}
