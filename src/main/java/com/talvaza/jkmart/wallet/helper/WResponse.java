/*
 * Callbacks for wallet outcomes; GlobalWClass calls walletASMResponse after a successful status
 * post.
 */
package com.talvaza.jkmart.wallet.helper;

public interface WResponse {
    void walletASMResponse();
    void walletPFOrder(String orderId,String orderStatus);
}
