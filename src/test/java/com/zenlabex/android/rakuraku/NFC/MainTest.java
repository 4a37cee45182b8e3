/*
 * Each test builds a fresh Main after Device.setUp resets the static flags, then plays each child
 * screen as the runtime would: take the recorded start request, build that activity from its
 * intent, and feed its result back with receiveResult. touch turns KEY=VALUE strings into one NDEF
 * message of Text records with language "ja", the form NfcReadActivity decodes. readCard touches
 * the complete CARD and expects Main to start WifiActivity next.
 */
package com.zenlabex.android.rakuraku.NFC;

import static com.zenlabex.android.rakuraku.NFC.Device.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.zenlabex.android.rakuraku.NFC.hgw.HgwActivity;
import com.zenlabex.android.rakuraku.NFC.nfc.NfcReadActivity;
import com.zenlabex.android.rakuraku.NFC.wifi.WifiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start and card reading, through Main.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Complete for NET_COUNT=1: machine, version and the three keys of network 1.
     */
    private static final String[] CARD = {"MACHINE=WR-TEST", "VERSION=1", "NET_COUNT=1",
            "SSID1=Home-A", "TYPE1=WPA2", "PASS1=passphrase1"};

    private Main main;

    @Before
    public void setUp() {
        Device.setUp();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The card touched: one NDEF message of Text records. */
    static Intent touch(String... entries) {
        NdefRecord[] records = new NdefRecord[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // createTextRecord writes the status byte and language code that readRecord skips
            // over.
            records[i] = NdefRecord.createTextRecord("ja", entries[i]);
        }
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(records)});
    }

    /** Takes the screen Main started, checks it, and returns it. */
    private ShadowActivity.IntentForResult started(Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // getNextStartedActivityForResult takes the request off the list, so each call checks the
        // next screen Main started.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private ActivityController<NfcReadActivity> readScreen() {
        return Robolectric.buildActivity(NfcReadActivity.class, started(NfcReadActivity.class).intent).setup();
    }

    private void handBack(Activity screen, Intent request) {
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private Intent readCard() {
        ShadowActivity.IntentForResult read = started(NfcReadActivity.class);
        // The card is touched right after setup, long before the 30 s wait ends.
        NfcReadActivity reader = Robolectric.buildActivity(NfcReadActivity.class, read.intent).setup()
                .newIntent(touch(CARD)).get();
        handBack(reader, read.intent);
        return started(WifiActivity.class).intent;
    }

    @Test
    public void appStartsOnTheReadScreen() {
        NfcReadActivity reader = readScreen().get();
        assertFalse(reader.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void completeCardLeadsToWifiSetupWithItsEntries() {
        Intent wifi = readCard();
        assertEquals("WR-TEST", wifi.getStringExtra("MACHINE"));
        assertEquals("1", wifi.getStringExtra("VERSION"));
        assertEquals(1, wifi.getIntExtra("NET_COUNT", 0));
        assertEquals("Home-A", wifi.getStringExtra("SSID1"));
        assertEquals("WPA2", wifi.getStringExtra("TYPE1"));
        assertEquals("passphrase1", wifi.getStringExtra("PASS1"));
        // Main cleared the flag just before starting WifiActivity.
        assertFalse(Main.wifiSettingFlag);
    }

    @Test
    public void incompleteCardShowsTheDialogAndStartsNothing() {
        // NET_COUNT=2 with only network 1's keys makes checkTagStatus return -1.
        NfcReadActivity reader = readScreen().newIntent(touch("MACHINE=WR-TEST", "VERSION=1", "NET_COUNT=2",
                "SSID1=Home-A", "TYPE1=WPA2", "PASS1=passphrase1")).get();
        // Waits up to 5 s for the incomplete-card dialog, then presses OK.
        Device.press(R.string.msg_nfc_incomplete, AlertDialog.BUTTON_POSITIVE, 5);
        assertFalse(reader.isFinishing());
        // Still the RESULT_CANCELED set in onCreate, since no complete read happened.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
    }

    @Test
    public void readWaitEndingWithNoCardEndsTheApp() {
        ShadowActivity.IntentForResult read = started(NfcReadActivity.class);
        NfcReadActivity reader = Robolectric.buildActivity(NfcReadActivity.class, read.intent).setup().get();
        // No card is touched: the real 30 s timer fires, and its posted task runs only because
        // runUntil keeps idling the main looper, so this test takes over 30 s.
        runUntil(reader::isFinishing, 60);
        handBack(reader, read.intent);
        // Main got RESULT_CANCELED from the reader and finished instead of starting Wi-Fi.
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void retryOnTheWifiScreenReadsACardAgain() {
        Intent wifi = readCard();
        WifiActivity wifiScreen = Robolectric.buildActivity(WifiActivity.class, wifi).setup().get();
        // The retry button ends the Wi-Fi screen with a result other than OK.
        wifiScreen.findViewById(R.id.data_retry).performClick();
        handBack(wifiScreen, wifi);
        // Main sets this flag on any Wi-Fi result before choosing the next step.
        assertTrue(Main.wifiSettingFlag);
        // readScreen asserts that the next screen Main started is the reader again.
        readScreen();
    }

    @Test
    public void wifiDoneStartsTheInternetSetup() {
        Intent wifi = readCard();
        // A null intent is enough, since Main's REQUEST_WIFI branch looks only at the result code.
        shadowOf(main).receiveResult(wifi, Activity.RESULT_OK, null);
        started(HgwActivity.class);
        assertFalse(Main.hgwCancelFlag);
    }
}
