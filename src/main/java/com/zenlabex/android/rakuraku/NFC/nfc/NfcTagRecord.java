/*
 * Keeps a record's text together with two raw bytes: a type byte and a flags byte.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

class NfcTagRecord {
    String text;
    byte typeByte;
    byte flagsByte;

    NfcTagRecord(String text, byte typeByte, byte flagsByte) {
        this.text = text;
        this.typeByte = typeByte;
        this.flagsByte = flagsByte;
    }
}
