/*
 * Holds one filter option: the label shown in a checkbox and two string values. The fragments fill
 * these as a lower and upper bound, for example "51" and "200" for the "Rs 50 to Rs 200" row. The
 * adapters copy both values into preferences when the row is tapped.
 */
package com.talvaza.jkmart.product.category.filter.adapter;

import java.io.Serializable;

public class FPDPItem implements Serializable, Comparable<FPDPItem>{

    private String filText;
    private String filValue_1;
    private String filValue_2;

    public FPDPItem() {

    }

    public FPDPItem(String filText, String filValue_1, String filValue_2) {
        this.filText = filText;
        this.filValue_1 = filValue_1;
        this.filValue_2 = filValue_2;
    }

    public String getFilText() {
        return filText;
    }

    public void setFilText(String filText) {
        this.filText = filText;
    }

    public String getFilValue_1() {
        return filValue_1;
    }

    public void setFilValue_1(String filValue_1) {
        this.filValue_1 = filValue_1;
    }

    public String getFilValue_2() {
        return filValue_2;
    }

    public void setFilValue_2(String filValue_2) {
        this.filValue_2 = filValue_2;
    }

    @Override
    public int compareTo(FPDPItem item) {
        return 0;
    }
}
