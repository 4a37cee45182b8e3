/*
 * Holds one key string paired with one value string as mutable package fields.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

class NfcKeyValue {
	public NfcKeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
	String key;
	String value;
}
