package com.zenlabex.android.rakuraku.NFC.wifi;

/**
 * One network read from the settings card, in the order it is tried.
 */
class PriorityNetwork {
    /**
     * Stores the card's texts as given, without checking them.
     */
    PriorityNetwork(String ssid, String type, String password) {
        this.ssid = ssid;
        this.type = type;
        this.password = password;
    }

    final String ssid;
    final String type;
    final String password;
}
