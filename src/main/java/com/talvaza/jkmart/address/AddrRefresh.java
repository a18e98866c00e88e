/*
 * Callback the address adapter fires after storing a newly picked address.
 */
package com.talvaza.jkmart.address;

public interface AddrRefresh {
    void onAddressRefresh();
}
