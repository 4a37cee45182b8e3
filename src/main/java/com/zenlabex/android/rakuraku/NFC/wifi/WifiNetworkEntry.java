package com.zenlabex.android.rakuraku.NFC.wifi;

/**
 * A network to be saved as a Wi-Fi profile. The key index is 1-based.
 */
class WifiNetworkEntry {
    /**
     * Values are kept as given, with no null, empty or range check, so callers must pass the key
     * index already 1-based.
     */
    WifiNetworkEntry(String ssid, String key, WifiActivity.NetworkType type, int keyIndex) {
        this.ssid = ssid;
        this.key = key;
        this.type = type;
        this.keyIndex = keyIndex;
    }

    private final String ssid;
    private final String key;
    private final WifiActivity.NetworkType type;
    private final int keyIndex;

    String getSsid() {
        return ssid;
    }

    String getKey() {
        return key;
    }

    WifiActivity.NetworkType getType() {
        return type;
    }

    int getKeyIndex() {
        return keyIndex;
    }
}
