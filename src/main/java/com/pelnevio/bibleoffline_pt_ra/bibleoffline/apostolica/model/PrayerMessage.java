/*
 * Public-field record mapped to and from Firebase Realtime Database; the annotation makes the
 * mapper skip stored keys that have no matching field.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class PrayerMessage {

    public String oracao;
    public long data;
    public String emailfrom;
    public String nome;
    public boolean lida;
    public String tokenid;
    public boolean notificacao;

    public PrayerMessage() {
    }

    /**
     * Parameter order differs from field order: data comes fourth, after nome.
     */
    public PrayerMessage(String oracao, String emailfrom, String nome, long data, boolean lida, String tokenid, boolean notificacao) {
        this.oracao = oracao;
        this.data = data;
        this.emailfrom = emailfrom;
        this.nome = nome;
        this.lida = lida;
        this.tokenid = tokenid;
        this.notificacao = notificacao;
    }
}
