/*
 * Public-field record of order, package, product, time, state, token and renewal values plus tipo,
 * ativado and tokenid; @Keep stops code shrinking from removing or renaming members, so reflective
 * mapping sees the declared field names.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import android.support.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class UserApostolica {

    public String orderId;
    public String packageName;
    public String productId;

    public long purchaseTime;
    public int purchaseState;

    public String purchaseToken;
    public boolean autoRenewing;

    public String tipo;
    public boolean ativado;
    public String tokenid;

    /**
     * No-argument constructor for reflective creation before fields are filled.
     */
    public UserApostolica() {
    }

    /**
     * Arguments follow field declaration order.
     */
    public UserApostolica(String orderId, String packageName, String productId, long purchaseTime, int purchaseState, String purchaseToken, boolean autoRenewing, String tipo, boolean ativado, String tokenid) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
        this.tipo = tipo;
        this.ativado = ativado;
        this.tokenid = tokenid;
    }
}
