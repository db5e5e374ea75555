/*
 * Public-field record pairing tipo, ativado and tokenid with date, trial-flag, intro-offer-flag
 * and transaction values; @Keep keeps its members from being removed or renamed by code shrinking,
 * so reflective mapping sees the declared names.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import android.support.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class UserApostolicaIOS {

    public String tipo;
    public boolean ativado;
    public String tokenid;

    public long expirationDateMs;
    public boolean is_in_intro_offer_period;
    public boolean is_trial_period;
    public long original_purchase_date_ms;
    /**
     * Transaction and line-item identifiers are stored as long, so only numeric ids fit them.
     */
    public long original_transaction_id;
    public long purchase_date_ms;
    public long transaction_id;
    public long web_order_line_item_id;

    /**
     * Empty constructor for reflective creation.
     */
    public UserApostolicaIOS() {
    }

    /**
     * Arguments follow field declaration order, with the three shared fields first.
     */
    public UserApostolicaIOS(String tipo, boolean ativado, String tokenid,
                             long expirationDateMs, boolean is_in_intro_offer_period,
                             boolean is_trial_period, long original_purchase_date_ms,
                             long original_transaction_id, long purchase_date_ms,
                             long transaction_id, long web_order_line_item_id) {
        this.tipo = tipo;
        this.ativado = ativado;
        this.tokenid = tokenid;

        this.expirationDateMs = expirationDateMs;
        this.is_in_intro_offer_period = is_in_intro_offer_period;
        this.is_trial_period = is_trial_period;
        this.original_purchase_date_ms = original_purchase_date_ms;
        this.original_transaction_id = original_transaction_id;
        this.purchase_date_ms = purchase_date_ms;
        this.transaction_id = transaction_id;
        this.web_order_line_item_id = web_order_line_item_id;
    }
}
