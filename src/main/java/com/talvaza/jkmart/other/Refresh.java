package com.talvaza.jkmart.other;

/**
 * Implemented by screens that rebind their list and badges after a cart or wish-list change.
 */
public interface Refresh {
    void onCartRefresh();

    void onWishListRefresh();
}
