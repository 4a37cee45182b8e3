/*
 * Drives WifiActivity under Robolectric with intents built from card extras, while shadowed
 * WifiManager scan results, connection info and ConnectivityManager network info play the phone's
 * side. Most tests press the set button, then wait with runUntil until the activity finishes or an
 * expected dialog appears. They then check the result code, the latest toast, the saved network
 * profiles or the intent a dialog button started. Tests read static state directly: the
 * DrawWifiData fields, WifiActivity.configInProgress and WifiActivity.progressDialog.
 * Main.wifiSettingFlag is static too and is set back to true after each test.
 */
package com.zenlabex.android.rakuraku.NFC.wifi;

import static com.zenlabex.android.rakuraku.NFC.Device.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.zenlabex.android.rakuraku.NFC.Device;
import com.zenlabex.android.rakuraku.NFC.Main;
import com.zenlabex.android.rakuraku.NFC.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi setup from the card's networks, as Main starts WifiActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    private Application app;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        app = Device.setUp();
        // Granted before any activity opens, so checkSelfPermission for coarse location reports
        // PERMISSION_GRANTED throughout each test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        wifiManager = app.getSystemService(WifiManager.class);
    }

    @After
    public void tearDown() {
        Main.wifiSettingFlag = true;
    }

    /** The extras Main hands on from a card: MACHINE, VERSION, NET_COUNT, then SSIDn, TYPEn, PASSn. */
    private static Intent card(String machine, String version, String... networks) {
        // NET_COUNT uses integer division, so networks must come in whole triples. Six strings
        // give 2, while four strings would give 1 and make the loop below read past the array's
        // end.
        Intent intent = new Intent().putExtra("MACHINE", machine).putExtra("VERSION", version)
                .putExtra("NET_COUNT", networks.length / 3);
        for (int i = 0; i < networks.length; i += 3) {
            // Networks are numbered from 1: i = 0 gives SSID1, TYPE1 and PASS1, and i = 3 gives
            // SSID2.
            int n = i / 3 + 1;
            intent.putExtra("SSID" + n, networks[i]).putExtra("TYPE" + n, networks[i + 1]).putExtra("PASS" + n, networks[i + 2]);
        }
        return intent;
    }

    private static WifiActivity open(Intent card) {
        return Robolectric.buildActivity(WifiActivity.class, card).setup().get();
    }

    /** The device's part: these networks are in range and the phone is connected to the given one. */
    private void inRangeAndConnectedTo(String connected, String... ssids) {
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Every network gets the same BSSID, an empty capability string, a -50 dBm level and
            // 2412 MHz, so only the SSID tells the results apart.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412));
        }
        shadowOf(wifiManager).setScanResults(results);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(connected);
        shadowOf(wifiManager).setConnectionInfo(info);
        // Reports the Wi-Fi network as available and CONNECTED; one test below replaces this with
        // CONNECTING.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    private WifiConfiguration profile(String ssid) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            // Configured SSIDs carry surrounding double quotes, so the plain name is quoted before
            // the comparison. The first match is returned, or null when no profile has that name.
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    private static void pressSet(WifiActivity activity) {
        activity.findViewById(R.id.data_set).performClick();
    }

    @Test
    public void dataScreenShowsTheCardsMachineAndNetworks() {
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "WPA2", "passphrase1", "Guest", "NOPASS", ""));
        assertEquals("WR-TEST", DrawWifiData.machineName);
        assertEquals("Home-A", DrawWifiData.ssid1);
        assertEquals("WPA2", DrawWifiData.type1);
        assertEquals("Guest", DrawWifiData.ssid2);
        // The raw NOPASS type is shown as the localized open-network string.
        assertEquals(activity.getString(R.string.networktype_open), DrawWifiData.type2);
    }

    @Test
    public void setAddsTheProfilesConnectsAndClosesWithOk() {
        inRangeAndConnectedTo("Home-B", "Home-A", "Home-B");
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "WPA2", "passphrase1", "Home-B", "WEP", "0123456789"));
        pressSet(activity);
        // runUntil repeats the check, bounded by 60, until the activity is finishing.
        runUntil(activity::isFinishing, 60);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.connect_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // An 11-character ASCII passphrase is stored in quotes and a 10-hex-digit WEP key is
        // stored bare, matching WifiConfiguration's convention that ASCII keys are quoted and hex
        // keys are not.
        assertEquals("\"passphrase1\"", profile("Home-A").preSharedKey);
        assertEquals("0123456789", profile("Home-B").wepKeys[0]);
    }

    @Test
    public void setWithThePhonesWifiOffOffersTheHelpPage() {
        wifiManager.setWifiEnabled(false);
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "WPA2", "passphrase1"));
        pressSet(activity);
        // Presses the positive button of the dialog with the wifi_error_child message, bounded by
        // 30. The next started activity must then be a VIEW intent for the wifi_error_child_url
        // string.
        Device.press(R.string.wifi_error_child, AlertDialog.BUTTON_POSITIVE, 30);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.wifi_error_child_url), browser.getDataString());
    }

    @Test
    public void networkNotInRangeOffersTheRoutersWifiHelpAndLeavesNoProfile() {
        // An empty scan list means the card's network is not in range, and no profile for it may
        // remain afterwards.
        shadowOf(wifiManager).setScanResults(new ArrayList<>());
        WifiActivity activity = open(card("WR-TEST", "1", "Office-5G", "WPA2-PSK", "k3y-phrase-01"));
        pressSet(activity);
        runUntil(() -> Device.dialog(R.string.wifi_error_rooter) != null, 60);
        assertNull(profile("Office-5G"));
    }

    @Test
    public void openNetworkIsAddedWithoutAKeyAndConnects() {
        inRangeAndConnectedTo("Guest", "Guest");
        WifiActivity activity = open(card("WR-TEST", "1", "Guest", "NOPASS", ""));
        pressSet(activity);
        runUntil(activity::isFinishing, 60);
        assertEquals(activity.getString(R.string.connect_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(profile("Guest").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void connectionThatStaysConnectingEndsWithTheKeyErrorHelp() {
        inRangeAndConnectedTo("Home-A", "Home-A");
        // This must come after inRangeAndConnectedTo, so that CONNECTING replaces the CONNECTED
        // info that helper set. The test then expects the key-error dialog and no remaining
        // profile.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTING));
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "WPA2", "wrong-key-1"));
        pressSet(activity);
        runUntil(() -> Device.dialog(R.string.wifi_error_encrypt) != null, 60);
        assertNull(profile("Home-A"));
    }

    @Test
    public void newerCardShowsTheUpdateNoticeAndSetupGoesOn() {
        WifiActivity activity = open(card("WR-TEST", "2", "Home-A", "WPA2", "passphrase1"));
        // Version 2, where the other tests use 1, brings up the update notice. Its negative button
        // dismisses it, and pressing set starts the setup at once without waiting.
        Device.press(R.string.app_update_msg, AlertDialog.BUTTON_NEGATIVE, 30);
        pressSet(activity);
        assertTrue(WifiActivity.configInProgress);
        assertTrue(WifiActivity.progressDialog.isShowing());
    }

    @Test
    public void airplaneModeShowsTheNoticeBeforeTheSetup() {
        // Airplane mode is on before the screen opens, so pressing set first shows the notice
        // instead of starting the setup.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "WPA2", "passphrase1"));
        pressSet(activity);
        assertFalse(WifiActivity.configInProgress);
        Device.press(R.string.msg_plane_mode_alert, AlertDialog.BUTTON_POSITIVE, 30);
        // Configuration starts only after the notice's positive button is pressed.
        assertTrue(WifiActivity.configInProgress);
        assertTrue(WifiActivity.progressDialog.isShowing());
    }

    @Test
    public void retryClosesTheScreenAsCancelled() {
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "WPA2", "passphrase1"));
        activity.findViewById(R.id.data_retry).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void typeAndKeyFormsDecideTheProfilesSecurity() {
        String hexKey = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        inRangeAndConnectedTo("Home-B", "Home-A", "Home-B");
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "WPA2-PSK", hexKey, "Home-B", "WEP", "abcdefghijklm"));
        pressSet(activity);
        runUntil(activity::isFinishing, 60);
        // A 64-hex-digit PSK is stored bare and marked WPA_PSK, while the 13-character ASCII WEP
        // key is stored in quotes.
        assertEquals(hexKey, profile("Home-A").preSharedKey);
        assertTrue(profile("Home-A").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals("\"abcdefghijklm\"", profile("Home-B").wepKeys[0]);
    }

    @Test
    public void unknownTypeAndWep152KeyAddNoProfile() {
        inRangeAndConnectedTo("Home-B", "Home-A", "Home-B");
        // The unknown type XYZ and the 8-character WEP key each add no profile. With none added
        // the activity still finishes, and the latest toast is connect_failed.
        WifiActivity activity = open(card("WR-TEST", "1", "Home-A", "XYZ", "passphrase1", "Home-B", "WEP", "abcdefgh"));
        pressSet(activity);
        runUntil(activity::isFinishing, 60);
        assertNull(profile("Home-A"));
        assertNull(profile("Home-B"));
        assertEquals(activity.getString(R.string.connect_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownRoutersCardIsReadInReverse() {
        // For this machine name the networks come out in reverse order: the card's second network
        // is drawn as the first.
        open(card("AtermWG2600HP3", "1", "Home-A", "WPA2", "passphrase1", "Home-B", "WPA2", "passphrase2"));
        assertEquals("Home-B", DrawWifiData.ssid1);
        assertEquals("Home-A", DrawWifiData.ssid2);
    }
}
