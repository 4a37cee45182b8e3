package com.zenlabex.android.rakuraku.NFC.wifi;

import java.util.regex.Pattern;

/**
 * The forms the framework stores SSIDs and keys in.
 */
class WifiKeyCodec {
    /**
     * Ten or twenty-six hex digits are the 40-bit and 104-bit WEP key lengths. For example,
     * "0123456789" matches, but a five-character ASCII key does not.
     */
    private static final Pattern HEX_WEP_KEY_PATTERN = Pattern.compile("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}");

    /**
     * SSIDs, passphrases and ASCII WEP keys are stored in double quotes.
     */
    static String encode(String value) {
        return "\"" + value + "\"";
    }

    /**
     * A WEP key of 10 or 26 hex digits is stored as it is.
     */
    static boolean isHex(String wepKey) {
        return HEX_WEP_KEY_PATTERN.matcher(wepKey).matches();
    }
}
