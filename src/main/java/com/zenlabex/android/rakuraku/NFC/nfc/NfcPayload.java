/*
 * Holds a kind, an index and its own copy of length bytes taken from a source array.
 */
package com.zenlabex.android.rakuraku.NFC.nfc;

class NfcPayload {
	public NfcPayload(int kind, int length, int index, int offset, byte[] array) {
		this.kind = kind;
		this.length = length;
		this.index = index;
		this.data = new byte[this.length];
		// Copies array[offset] through array[offset + length - 1]; for example, offset 4 and
		// length 3 copy indexes 4 to 6, and a shorter array throws.
		for (int cnt = 0; cnt < this.data.length; cnt++) {
			data[cnt] = array[cnt + offset];
		}
	}
	int kind;
	int length;
	int index;
	byte[] data;
}
