/*
 * Reads up to two Wi-Fi network descriptions (SSID, type, password) from the launching Intent,
 * shows them on screen, and on request turns them into saved Wi-Fi profiles and tries to connect.
 * onCreate fills priorityNetworks, lays out the screen and registers a WifiStateReceiver. The set
 * button leads, after airplane-mode and location-permission checks, to startConfiguration, which
 * starts ConfigRunnable on a worker thread. That thread runs runProfileFlow: a forward pass
 * creates each profile (setNetwork, saveNetwork, applyEntry, the add*Network builders,
 * addNetwork), then a reverse pass enables, scans for and connects to each until one succeeds.
 * Much of the state is static (configInProgress, lastError, lastNetworkId, dialogs, timers) and is
 * shared by the UI thread, the worker thread and timer tasks.
 */
package com.zenlabex.android.rakuraku.NFC.wifi;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlabex.android.rakuraku.NFC.Main;
import com.zenlabex.android.rakuraku.NFC.R;
import com.zenlabex.android.rakuraku.NFC.util.NetworkUtils;
import com.zenlabex.android.rakuraku.NFC.util.NfcMessageHolder;
import com.zenlabex.android.rakuraku.NFC.util.ScreenScale;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class WifiActivity extends Activity {
    /**
     * Matches only a whole string of exactly 64 hex digits. addWpaNetwork stores such a key as
     * given and passes any other key through WifiKeyCodec.encode.
     */
    private static final Pattern HEX_KEY_PATTERN = Pattern.compile("[0-9A-Fa-f]{64}");
    /**
     * Set when the airplane-mode alert is shown. ConfigRunnable then waits an extra 3 s and clears
     * it.
     */
    public static boolean airplaneAlerted = false;
    /**
     * Guard checked by startConfiguration so only one ConfigRunnable is started at a time. It is
     * static, so onCreate resets it for a new instance, and showConfigError clears it so the set
     * button works again.
     */
    public static boolean configInProgress = false;
    static String currentSsid = "";
    /**
     * Holds the value applyEntry returned for the last saved entry: a network id, or -1 on
     * failure.
     */
    static int lastResult;
    /**
     * Written by the worker-thread steps (addNetwork, connectNetwork, isSettingCancelled,
     * runProfileFlow) and reset to E_NO_ERROR at the start of each ConfigRunnable run.
     * runProfileFlow reads it to turn an encryption failure into E_ROOTER_WIFI_OFF.
     */
    static ErrorCode lastError;
    /**
     * Timer that scanForSsid arms for 10 s with a ScanTimeoutTask. scanForSsid cancels it when the
     * SSID is found.
     */
    static Timer scanTimer;
    /**
     * Help URL chosen by showConfigError for the current error. OpenBrowserListener opens it.
     */
    static String errorUrl;
    /**
     * Taken from the Intent when the tag asks for a newer app version. JumpUrlListener only logs
     * it.
     */
    static String updateUrl;
    /**
     * Indeterminate, non-cancelable dialog shown by startConfiguration. onDestroy dismisses it if
     * it still exists.
     */
    static ProgressDialog progressDialog;
    /**
     * Ends the busy loop in scanForSsid. It is volatile so that a write made by another thread is
     * seen by that polling loop.
     */
    static volatile boolean scanFound;
    static Thread configThread;
    static boolean firstConfig;
    /**
     * Set by showConnectResult. From then on onKeyDown does not handle the back key, so back
     * neither finishes the activity nor reaches super.
     */
    static boolean connectionFinished = false;

    /**
     * Class of a WEP key, worked out from its length alone by getWepType. WEP_152 also covers
     * every length that is not listed there.
     */
    enum WepType {
        WEP_64,
        WEP_128,
        WEP_152
    }

    /**
     * Layout proportions used by setupLayout. Each is a numerator over 210 when applied to the
     * short side and over 297 when applied to the long side.
     */
    final int confTopRatio = 74;
    final int setWidthRatio = 106;
    final int setHeightRatio = 26;
    final int dataXRatio = 150;
    final int dataHeightRatio = 170;
    final int dataYRatio = 92;
    final int retryTopRatio = 254;
    final int retryLeftRatio = 15;
    final int retryWidthRatio = 88;
    final int retryHeightRatio = 22;
    static boolean pendingWifi = false;
    /**
     * Networks in the order they are created. onCreate fills it, and the order differs for known
     * routers. runProfileFlow creates profiles from index 0 upward and tries connections from the
     * last index down.
     */
    ArrayList<PriorityNetwork> priorityNetworks = new ArrayList<>();
    private final int initialPriority = 1;
    private final DialogInterface.OnClickListener dismissListener;
    private final int configDelay = 500;
    ArrayList<Object> pendingEntries = new ArrayList<>();
    /**
     * Receives the empty message 0 that ConfigRunnable sends on each of its exits.
     */
    Handler handler;
    /**
     * Reused for both the foreground wait and the delayed finish. Each use replaces the previous
     * Timer reference.
     */
    Timer waitTimer;
    /**
     * Alert built by showConfigError, SetClickListener or the update check. It is left here for
     * the ForegroundWaitTask started by waitForForeground.
     */
    AlertDialog dialog;
    // ================================================================================
    // members
    // ================================================================================
    private String machineName;
    private int version;
    private int netCount;
    private int retryCount;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private WifiManager wifiManager;
    private WifiStateReceiver wifiReceiver;
    private IntentFilter receiverFilter;
    /**
     * Tracks whether wifiReceiver is registered, so it is unregistered at most once.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean receiverRegistered;
    /**
     * Id of the task reported by getRunningTasks(1), refreshed in onCreate and onResume.
     */
    int taskId = 0;
    private Button setButton;
    private Button retryButton;
    private Button infoButton;
    /**
     * Static id of the profile this activity last added, or -1. abortSetup removes that profile,
     * and addNetwork sets it back to -1 when enabling fails.
     */
    private static int lastNetworkId = -1;

    // ================================================================================
    // constructors
    // ================================================================================

    public WifiActivity() {
        // Both helpers receive this instance. dismissListener is final, so it has to be assigned
        // here.
        handler = new ConfigResultHandler(this);
        waitTimer = null;
        dismissListener = new InfoDismissListener(this);
    }

    // ================================================================================
    // private methods
    // ================================================================================
    private int abortSetup(final int reason) {
        wifiManager.disconnect();

        // lastNetworkId is static and holds -1 until a profile is added and after a failure, so
        // only a profile added by this activity gets removed.
        if (lastNetworkId >= 0) {
            wifiManager.removeNetwork(lastNetworkId);
            lastNetworkId = -1;

        }

        // Once the receiver is unregistered here, onResume registers it again the next time the
        // activity resumes.
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }

        return -1;
    }

    /**
     * Overload that passes disableOthers as true, so enabling the new profile disables every other
     * saved network.
     */
    private int addNetwork(final WifiConfiguration config) {
        return addNetwork(config, true);
    }

    /**
     * Saves config as a profile and enables it, and returns the network id, or -1 with lastError
     * set to E_ETC_ERROR. If no profile with the same SSID string exists, it adds one. Otherwise
     * it first deletes the old one and then adds. In both cases it waits until the profile shows
     * up in the configured list before enabling it. The lookups compare the exact string in
     * config.SSID, which is the form WifiKeyCodec.encode produced.
     */
    private int addNetwork(final WifiConfiguration config,
                           final boolean disableOthers) {
        try {
            // Pause of 1 s on the worker thread before the existing profiles are read.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        final WifiConfiguration previousConfig = getConfiguration(config.SSID);
        // Poll interval in milliseconds for the profile-appearance loops below.
        long delay = 10;

        if (previousConfig == null) {
            Log.d(getString(R.string.log_tag), "Creating new network");
            lastNetworkId = wifiManager.addNetwork(config);
            Log.d(getString(R.string.log_tag), "Inserted/Modified network " + lastNetworkId);

            // WifiManager.addNetwork returns -1 when the profile is rejected.
            if (lastNetworkId < 0) {
                lastError = ErrorCode.E_ETC_ERROR;
                return -1;
            }

            // The configuration is saved before polling, and the result of updateNetwork is not
            // checked.
            wifiManager.saveConfiguration();
            wifiManager.updateNetwork(config);

            // Profile Check
            long timeCount = 0;
            long startTime = System.currentTimeMillis();
            // previousConfig is null in this branch, so the loop always polls at least once. It
            // ends when the new profile is listed or after 5000 ms. For example, if the profile
            // appears after 30 ms, about four 10 ms polls run.
            WifiConfiguration existProfile = previousConfig;
            long timeoutTime = 5000;
            while (existProfile == null) {
                timeCount = System.currentTimeMillis() - startTime;
                if (timeCount > timeoutTime) {
                    Log.d(getString(R.string.log_tag), "Profile creater wait Timeout!! (" + timeCount + ")");
                    break;
                }
                Log.d(getString(R.string.log_tag), "Profile creater wait(" + timeCount + ")");
                existProfile = getConfiguration(config.SSID);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // With disableOthers true, every other saved network is disabled. runProfileFlow
            // re-enables them all at the end through enableAllProfiles.
            if (wifiManager
                    .enableNetwork(lastNetworkId, disableOthers) == false) {
                lastNetworkId = -1;
                lastError = ErrorCode.E_ETC_ERROR;
                return -1;
            }

        } else {
            Log.d(getString(R.string.log_tag),
                    "Removing network " + previousConfig.networkId);
            // Removes the old profile and waits up to 5000 ms, polling every 10 ms. If the wait
            // times out, the add below still runs.
            deleteProfile(config.SSID, 5000, 10);
            lastNetworkId = wifiManager.addNetwork(config);
            Log.d(getString(R.string.log_tag), "Inserted/Modified network " + lastNetworkId);

            if (lastNetworkId < 0) {
                lastError = ErrorCode.E_ETC_ERROR;
                return -1;
            }

            wifiManager.saveConfiguration();
            wifiManager.updateNetwork(config);

            // Profile Check
            long timeCount = 0;
            long startTime = System.currentTimeMillis();
            // If the profile is still missing after the 5000 ms wait, existProfile stays null and
            // the id addNetwork returned is enabled instead, as in the branch above.
            WifiConfiguration existProfile = getConfiguration(config.SSID);
            long timeoutTime = 5000;
            while (existProfile == null) {
                timeCount = System.currentTimeMillis() - startTime;
                if (timeCount > timeoutTime) {
                    Log.d(getString(R.string.log_tag), "Profile creater2 wait Timeout!! (" + timeCount + ")");
                    break;
                }
                Log.d(getString(R.string.log_tag), "Profile creater2 wait(" + timeCount + ")");
                existProfile = getConfiguration(config.SSID);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (wifiManager
                    .enableNetwork(existProfile == null ? lastNetworkId : existProfile.networkId, disableOthers) == false) {
                lastNetworkId = -1;
                lastError = ErrorCode.E_ETC_ERROR;
                Log.d(getString(R.string.log_tag), "Profile enable Error(" + config.SSID + ")");
                return -1;
            }
        }

        // Success resets the counter that incrementRetry advances.
        retryCount = 0;
        Log.d(getString(R.string.log_tag), "Created Profile (" + config.SSID + ")");

        // Returns the id from WifiManager.addNetwork, even when the profile that was enabled was
        // found by SSID under another id.
        return lastNetworkId;
    }

    /**
     * Checks the entry, then hands it to the builder for its type. The checks run in this order:
     * SSID present, type not INVALID, key present unless the network is open. Each builder ends in
     * addNetwork, so the result is a network id or -1.
     */
    private int applyEntry(final WifiNetworkEntry entry) {
        if (entry.getSsid() == null || entry.getSsid().length() == 0) {
            // abortSetup also disconnects and removes the profile added last, and it returns -1.
            return abortSetup(R.string.wifi_ssid_missing);
        }

        if (entry.getType() == NetworkType.NETWORK_INVALID) {
            return abortSetup(R.string.wifi_type_incorrect);
        }

        // A missing or empty key ends the setup with -1 and sets no lastError, except for an open
        // network, which has no key.
        if (entry.getType() != NetworkType.NETWORK_NOPASS && (entry.getKey() == null || entry.getKey().length() == 0)
                || entry.getType() == null) {
            return -1;
        }

        if (entry.getType() == NetworkType.NETWORK_NOPASS) {
            return addOpenNetwork(entry);
        } else if (entry.getType() == NetworkType.NETWORK_WPA) {
            return addWpaNetwork(entry);
        } else {
            return addWepNetwork(entry);
        }
    }

    /**
     * Classifies by length only. 5 or 13 characters give WEP_64, 10 or 26 give WEP_128, and any
     * other length gives WEP_152. For example, a 26-character key is WEP_128 and a 16-character
     * key is WEP_152.
     */
    private WepType getWepType(String wepkey) {
        boolean b_wep64 = wepkey.length() == 5 || wepkey.length() == 13;
        if (b_wep64) {
            return WepType.WEP_64;
        }
        boolean b_wep128 = wepkey.length() == 10 || wepkey.length() == 26;
        if (b_wep128) {
            return WepType.WEP_128;
        }
        return WepType.WEP_152;
    }

    /**
     * Sizes the buttons and the data area as fractions of the display, and publishes the text and
     * positions through static fields of DrawWifiData. Widths and heights are in pixels.
     */
    private void setupLayout(int p_dpi, int p_width, int p_height) {
        int wTemp;
        Log.d(getString(R.string.log_tag), "width = " + p_width);
        Log.d(getString(R.string.log_tag), "height = " + p_height);
        Log.d(getString(R.string.log_tag), "DPI = " + p_dpi);

        // Landscapeの場合は逆転
        if (p_width > p_height) {
            wTemp = p_width;
            p_width = p_height;
            p_height = wTemp;
        }
        // The layout must be set before the findViewById calls below.
        this.setContentView(R.layout.wifi_data);
        // 文字サイズ、高さ
        float textSize =
                (float) ScreenScale.getTextDimension(p_dpi, getResources())
                        / Settings.System.getFloat(getContentResolver(),
                        Settings.System.FONT_SCALE, 1.0f);
        textSize = textSize * (float) ScreenScale.scaleForWidth(p_dpi);
        DrawWifiData.textSize = textSize;

        LinearLayout confLayout = (LinearLayout) findViewById(R.id.lay_conf);

        // Integer arithmetic multiplies before dividing to keep precision. On a 1080x1920 screen:
        // height 1920*26/297 = 168, width 1080*106/210 = 545, top 1920*74/297 = 478, and left
        // (1080-545)/2 = 267, which centres the button.
        int setBtnHeight = p_height * setHeightRatio / 297;
        int setBtnWidth = p_width * setWidthRatio / 210;
        int setBtnTop = p_height * confTopRatio / 297;
        int setBtnLeft = (p_width - setBtnWidth) / 2;

        setButton = (Button) findViewById(R.id.data_set);
        setButton.setWidth(setBtnWidth);
        setButton.setHeight(setBtnHeight);
        confLayout.setPadding(setBtnLeft, setBtnTop, setBtnLeft, 0);


        LinearLayout retryLayout = (LinearLayout) findViewById(R.id.lay_retry);
        // For 1080x1920: width 1080*88/210 = 452, left 1080*15/210 = 77, top 1920*254/297 = 1642.
        // The right padding, 1080-77-452 = 551, fills the rest of the width.
        int retryBtnHeight = p_height * retryHeightRatio / 297;
        int retryBtnWidth = p_width * retryWidthRatio / 210;
        int retryBtnTop = p_height * retryTopRatio / 297;
        int retryBtnLeft = p_width * retryLeftRatio / 210;


        retryButton = (Button) findViewById(R.id.data_retry);
        retryButton.setWidth(retryBtnWidth);
        retryButton.setHeight(retryBtnHeight);
        retryLayout.setPadding(retryBtnLeft, retryBtnTop, p_width -
                retryBtnLeft - retryBtnWidth, 0);

        // For a width of 1080: rowHeight = 1080*170/210 = 874, and rowTop = (1080-874)/2 = 103.
        int rowHeight = p_width * dataHeightRatio / 210;
        DrawWifiData.rowHeight = rowHeight;
        DrawWifiData.titleX = p_height * dataYRatio / 297;
        DrawWifiData.rowTop = (p_width - rowHeight) / 2;
        DrawWifiData.valueX = p_height * dataXRatio / 297;

        DrawWifiData.netCount = netCount;

        DrawWifiData.nameLabel = getString(R.string.WIFI_SETTING_DATA_NAME);
        DrawWifiData.machineName = machineName;

        DrawWifiData.ssidLabel1 = getString(R.string.WIFI_SETTING_DATA_SSID)
                + "1: ";
        // Needs at least one entry in priorityNetworks. With netCount 0 the list is empty and
        // get(0) throws IndexOutOfBoundsException.
        DrawWifiData.ssid1 = priorityNetworks.get(0).ssid;

        DrawWifiData.modeLabel1 = getString(R.string.WIFI_SETTING_DATA_MODE)
                + "1: ";
        // Only the exact string "NOPASS" is shown as the localized open label. Any other type
        // string is shown as it is.
        DrawWifiData.type1 = priorityNetworks.get(0).type.equals("NOPASS") ? getString(R.string.networktype_open) :
                priorityNetworks.get(0).type;

        DrawWifiData.keyLabel1 = getString(R.string.WIFI_SETTING_DATA_KEY)
                + "1: ";
        DrawWifiData.key1 = priorityNetworks.get(0).password;

        DrawWifiData.ssidLabel2 = getString(R.string.WIFI_SETTING_DATA_SSID)
                + "2: ";

        DrawWifiData.modeLabel2 = getString(R.string.WIFI_SETTING_DATA_MODE)
                + "2: ";


        DrawWifiData.keyLabel2 = getString(R.string.WIFI_SETTING_DATA_KEY)
                + "2: ";


        // With a single network, the second row shows dashes in all three fields.
        if (netCount < 2) {
            DrawWifiData.ssid2 = "-";


            DrawWifiData.type2 = "-";

            DrawWifiData.key2 = "-";


        } else {
            DrawWifiData.ssid2 = priorityNetworks.get(1).ssid;


            DrawWifiData.type2 = priorityNetworks.get(1).type.equals("NOPASS") ? getString(R.string.networktype_open) :
                    priorityNetworks.get(1).type;

            DrawWifiData.key2 = priorityNetworks.get(1).password;
        }

        // Info Button
        infoButton = (Button) this.findViewById(R.id.Info_Button);

        InfoClickListener infoClickListener = new InfoClickListener();
        infoButton.setOnClickListener(infoClickListener);
    }

    /**
     * A null key becomes an empty string, so applyEntry's empty-key rule decides. The 1 s pause
     * runs on the worker thread after each profile attempt.
     */
    private void saveNetwork(final String ssid, final String key,
                             final NetworkType type, int identity) {
        WifiNetworkEntry entry = null;

        if (key == null) {
            entry = new WifiNetworkEntry(ssid, "", type, identity);
        } else {
            entry = new WifiNetworkEntry(ssid, key, type, identity);
        }
        lastResult = applyEntry(entry);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the type text through parseNetworkType and always passes 1 as the identity
     * argument.
     */
    private void setNetwork(String ssid, String type, String pass) {
        Log.d(getString(R.string.log_tag), "call setNetwork");

        saveNetwork(ssid, pass, parseNetworkType(type), 1);
    }

    /**
     * Removes the profile whose SSID string equals profileName exactly, so callers pass the quoted
     * form. It returns true if no such profile exists or if it disappears within timeoutMs. It
     * returns false on timeout or interrupt. The first check after removal runs at once, and later
     * checks follow each pollIntervalMs sleep.
     */
    private boolean deleteProfile(String profileName, int timeoutMs,
                                  int pollIntervalMs) {
        WifiConfiguration existProfile = getConfiguration(profileName);

        if (existProfile == null) {
            Log.d(getString(R.string.log_tag), "[delete_profiledata] " + profileName + " Not found!");
            return true;
        }

        wifiManager.removeNetwork(existProfile.networkId);
        wifiManager.saveConfiguration();

        long timeCount = 0;
        long startTime = System.currentTimeMillis();
        long timeoutTime = timeoutMs;
        while (existProfile != null) {
            timeCount = System.currentTimeMillis() - startTime;
            if (timeCount > timeoutTime) {
                Log.d(getString(R.string.log_tag), "Profile Removing wait Timeout!! (" + timeCount + ")");
                return false;
            }
            Log.d(getString(R.string.log_tag), "Profile Removing wait(" + timeCount + ")");
            existProfile = getConfiguration(profileName);
            try {
                Thread.sleep(pollIntervalMs);
            } catch (InterruptedException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears all five bit sets so that only the bits the caller sets later apply. hiddenSSID true
     * makes the supplicant probe for the SSID directly, so networks that do not broadcast it can
     * still be found.
     */
    private WifiConfiguration createConfiguration(final WifiNetworkEntry entry) {
        final WifiConfiguration config = new WifiConfiguration();

        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        config.SSID = WifiKeyCodec.encode(entry.getSsid());
        config.hiddenSSID = true;

        return config;
    }

    private int addOpenNetwork(final WifiNetworkEntry entry) {
        final WifiConfiguration config = createConfiguration(entry);

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        return addNetwork(config);
    }

    /**
     * A key of a WEP_152 length is rejected with E_WEP152_ERROR before any profile is touched.
     */
    private int addWepNetwork(final WifiNetworkEntry entry) {
        final WifiConfiguration config = createConfiguration(entry);
        String wepkey = entry.getKey();

        WepType wept = getWepType(wepkey);
        if (wept == WepType.WEP_152) {
            lastError = ErrorCode.E_WEP152_ERROR;
            return -1;
        }

        // The key index starts at 1, while wepKeys has four slots starting at 0. Key index 1
        // therefore fills wepKeys[0], and only values 1 to 4 fit.
        final int index = entry.getKeyIndex() - 1;

        if (WifiKeyCodec.isHex(wepkey)) {
            config.wepKeys[index] = wepkey;
        } else {
            config.wepKeys[index] = WifiKeyCodec.encode(wepkey);
        }

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Transmit-key slot, kept equal to the slot filled above.
        config.wepTxKeyIndex = index;

        return addNetwork(config);
    }

    /**
     * Sends NFC tags to this activity through pendingIntent while it is in the foreground.
     * onResume calls this, and onPause disables it.
     */
    private void enableNfcDispatch() {
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters,
                null);
    }

    /**
     * Wraps the name in double quotes to match the quoted SSID form of the saved profiles. It
     * enables every match with disableOthers false and saves the configuration once at the end.
     */
    private void enableProfile(String profileName) {
        String escapeProfileName = "\"" + profileName + "\"";
        final List<WifiConfiguration> configs = this.wifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            if (escapeProfileName.equals(config.SSID)) {
                if (wifiManager.enableNetwork(config.networkId, false)) {
                    Log.d(getString(R.string.log_tag), "Profile enable (" + config.SSID + " = true )");
                } else {
                    Log.d(getString(R.string.log_tag), "Profile enable (" + config.SSID + " = false )");
                }
            }
        }
        this.wifiManager.saveConfiguration();
    }

    /**
     * Sets both the WPA and RSN protocols and both the TKIP and CCMP group ciphers, so one PSK
     * profile accepts WPA and WPA2 access points. A 64-hex key is the raw PSK itself.
     */
    private int addWpaNetwork(final WifiNetworkEntry entry) {
        final WifiConfiguration config = createConfiguration(entry);
        String wpaKey = entry.getKey();

        final boolean isKeyHex = HEX_KEY_PATTERN.matcher(wpaKey).matches();

        if (isKeyHex) {
            config.preSharedKey = wpaKey;
        } else {
            config.preSharedKey = WifiKeyCodec.encode(wpaKey);
        }

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedKeyManagement
                .set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        return addNetwork(config);
    }

    final String getConnectedSsid() {
        String ssid = NetworkUtils.getCurrentSsid(getApplicationContext());
        Log.d(getString(R.string.log_tag), "getConnectSSID [" + ssid + "]");
        return ssid;
    }

    /**
     * Waits 2 s, then reads the current scan results twice and reports whether any entry has
     * exactly this SSID. ScanResult.SSID carries no quotes, so the bare name is expected.
     */
    private boolean checkScanResults(String SSID) {
        boolean foundFlag = false;

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<ScanResult> scanResultLists = this.wifiManager.getScanResults();

        Log.d(getString(R.string.log_tag), "scanResultLists = " + scanResultLists.size());
        for (ScanResult scanResultList : scanResultLists) {
            Log.d(getString(R.string.log_tag), "scanResultList[" + scanResultList.SSID + "]");
            if (scanResultList.SSID.equals(SSID)) {
                foundFlag = true;
                break;
            }
        }

        scanResultLists = this.wifiManager.getScanResults();

        Log.d(getString(R.string.log_tag), "scanResultLists = " + scanResultLists.size());
        for (ScanResult scanResultList : scanResultLists) {
            Log.d(getString(R.string.log_tag), "scanResultList[" + scanResultList.SSID + "]");
            if (scanResultList.SSID.equals(SSID)) {
                foundFlag = true;
                break;
            }
        }

        return foundFlag;
    }

    /**
     * Returns the first saved profile whose SSID string equals networkName exactly, or null.
     */
    private WifiConfiguration getConfiguration(final String networkName) {
        final List<WifiConfiguration> configs = wifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            Log.d(getString(R.string.log_tag), "find Profile [" + config.SSID + "]");
            if (config.SSID.equals(networkName)) {
                Log.d(getString(R.string.log_tag), "findNetworkInExistingConfig existConfig_ssid = " + config.SSID);
                return config;
            }
        }
        return null;
    }

    /**
     * Polls for up to 10000 ms until Wi-Fi is connected to this SSID. Each isWifiConnected call
     * blocks for 3 s, so checks start at about 0, 3, 6 and 9 s before the timeout, which means at
     * most four. Success sets E_NO_ERROR. A timeout sets E_ENCRYPT_ERROR. A set cancel flag
     * returns false and leaves lastError unchanged.
     */
    private boolean connectNetwork(final String networkName) {
        Log.d(getString(R.string.log_tag), "call connectNetwork [" + networkName + "]");
        boolean b_connect = false;

        ErrorCode err = ErrorCode.E_NO_ERROR;

        if (wifiManager == null) {
            err = ErrorCode.E_ETC_ERROR;
            lastError = err;
            return false;
        }

        long timeCount = 0;
        long startTime = System.currentTimeMillis();
        long timeoutTime = 10000;

        Log.d(getString(R.string.log_tag), "Wi-Fi Connected check Start");

        String escapeName = "\"" + networkName + "\"";

        while (true) {
            timeCount = System.currentTimeMillis() - startTime;
            if (timeCount > timeoutTime) {
                break;
            }
            if (Main.wifiSettingFlag) {
                return false;
            }
            b_connect = isWifiConnected(getApplicationContext());
            // Both the quoted and the bare form of the name count as a match.
            if ((b_connect && (escapeName.equals(getConnectedSsid()) || networkName.equals(getConnectedSsid())))) {
                Log.d(getString(R.string.log_tag), "Wi-Fi Connected!!! [" + getConnectedSsid() + "]");
                err = ErrorCode.E_NO_ERROR;
                lastError = err;
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d(getString(R.string.log_tag), "Wi-Fi disConnected!!! [" + networkName + "]");
        err = ErrorCode.E_ENCRYPT_ERROR;
        lastError = err;
        return false;

    }

    /**
     * Enables every saved network with disableOthers false and saves once. This undoes the
     * disabling done by addNetwork.
     */
    private void enableAllProfiles() {
        final List<WifiConfiguration> configs = this.wifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            if (wifiManager.enableNetwork(config.networkId, false)) {
                Log.d(getString(R.string.log_tag), "Profile enable (" + config.SSID + " = true )");
            } else {
                Log.d(getString(R.string.log_tag), "Profile enable (" + config.SSID + " = false )");
            }
        }
        this.wifiManager.saveConfiguration();
    }

    /**
     * Starts a scan and a 10 s timeout, then loops over getScanResults without sleeping until the
     * bare SSID appears or scanFound becomes true. It returns true only when the SSID was seen.
     */
    private boolean scanForSsid(String targetSsid) {
        boolean foundFlag = false;

        scanTimer = new Timer();
        scanFound = false;
        scanTimer.schedule(new ScanTimeoutTask(this), TimeUnit.SECONDS.toMillis(10));
        this.wifiManager.startScan();
        while (!scanFound && !foundFlag) {
            List<ScanResult> scanResultLists = this.wifiManager.getScanResults();
            for (ScanResult scanResultList : scanResultLists) {
                if (scanResultList.SSID.equals(targetSsid)) {
                    Log.d(getString(R.string.log_tag), "scanResultList[" + scanResultList.SSID + "]");
                    scanFound = true;
                    scanTimer.cancel();
                    foundFlag = true;
                    break;
                }
            }
        }
        return foundFlag;
    }

    /**
     * Only the first three characters decide the type. "WPA2" gives NETWORK_WPA, "WEP" gives
     * NETWORK_WEP, "NOPASS" gives NETWORK_NOPASS, and "OPEN" gives NETWORK_INVALID. A string
     * shorter than 3 characters makes substring throw.
     */
    private NetworkType parseNetworkType(final String type) {
        String tmpType = type.substring(0, 3);
        if (tmpType.equals("WPA")) {
            return NetworkType.NETWORK_WPA;
        } else if (tmpType.equals("WEP")) {
            return NetworkType.NETWORK_WEP;
        } else if (tmpType.equals("NOP")) {
            return NetworkType.NETWORK_NOPASS;
        } else {
            return NetworkType.NETWORK_INVALID;
        }
    }

    /**
     * Scan results need location permission from API 23 on. startConfiguration runs directly if
     * the permission is already granted; after a grant, onRequestPermissionsResult starts it.
     */
    private void requestLocationPermission() {
        String requestString = Manifest.permission.ACCESS_COARSE_LOCATION;
        int ret = ContextCompat.checkSelfPermission(getApplicationContext(), requestString);

        // PERMISSION_GRANTED is 0. Request code 101 is the one onRequestPermissionsResult checks
        // for.
        if (ret != 0) {
            Log.d(getString(R.string.log_tag), "permission NG");
            ActivityCompat.requestPermissions(WifiActivity.this, new String[]{requestString}, 101);
        } else {
            Log.d(getString(R.string.log_tag), "permission OK");
            startConfiguration();
        }

    }

    /**
     * Runs on the worker thread. With A at index 0 and B at index 1: A and B are created in that
     * order, then B is tried before A, and the first successful connection ends the second loop.
     */
    private void runProfileFlow() {
        int i;

        // scanning
        Log.d(getString(R.string.log_tag), "profile flow start");

        // This pass only creates the profiles. Connecting happens in the reverse loop below, so a
        // cancel here leaves any profiles already created in place; the reverse loop then stops
        // at once.
        for (i = 0; i < netCount; i++) {

            // Wi-Fi Set Cancel Flag Check
            if (isSettingCancelled()) {
                break;
            }

            // The scan check's result is not used, but the call adds a 2 s pause before each
            // profile is created.
            checkScanResults(priorityNetworks.get(i).ssid);

            Log.d(getString(R.string.log_tag), "Creat profile start [" + priorityNetworks.get(i).ssid + "][" + priorityNetworks.get(i).type + "][****]");

            // Wi-Fi Set Cancel Flag Check
            if (isSettingCancelled()) {
                break;
            }

            setNetwork(priorityNetworks.get(i).ssid, priorityNetworks.get(i).type, priorityNetworks.get(i).password);
        }

        boolean scanResult = false;
        boolean result = false;

        for (i = netCount - 1; i >= 0; i--) {

            // Wi-Fi Set Cancel Flag Check
            if (isSettingCancelled()) {
                break;
            }

            // The profile is enabled before the scan so that connectNetwork can pick it up.
            enableProfile(priorityNetworks.get(i).ssid);

            // SSID Search
            scanResult = scanForSsid(priorityNetworks.get(i).ssid);

            // Wi-Fi Set Cancel Flag Check
            if (isSettingCancelled()) {
                break;
            }

            result = connectNetwork(priorityNetworks.get(i).ssid);

            if (result) {
                break;
            } else {
                // not found in the scan: the router's Wi-Fi is treated as off
                if (scanResult == false && lastError == ErrorCode.E_ENCRYPT_ERROR) {
                    lastError = ErrorCode.E_ROOTER_WIFI_OFF;
                }
                // A failed network's profile is removed using the quoted SSID form, so it does not
                // stay among the saved networks.
                deleteProfile("\"" + priorityNetworks.get(i).ssid + "\"", 5000,
                        10);
            }
        }
        // Every saved profile is re-enabled afterwards, after a cancel too, because enableNetwork
        // with disableOthers true in addNetwork disabled all the other networks.
        enableAllProfiles();
    }

    /**
     * Starts a non-daemon timer that runs ForegroundWaitTask at once and then every 100 ms.
     * Callers store the alert in dialog before calling.
     */
    private void waitForForeground() {
        Log.d(getString(R.string.log_tag), "[WifiActivity]wait_foreground");
        waitTimer = new Timer(false);
        waitTimer.schedule(new ForegroundWaitTask(this), 0, 100);
    }

    // ================================================================================
    // public methods
    // ================================================================================
    public void startConfiguration() {
        try {
            Log.d(getString(R.string.log_tag), "ConfigClick Sleep Time:" + configDelay);
            Thread.sleep(configDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (wifiManager != null) {
            Log.d(getString(R.string.log_tag), "wifiManager:" + wifiManager + " wifiReceiver:" + wifiReceiver);
            if (!configInProgress) {
                Log.d(getString(R.string.log_tag), "NowConfig");
                // configInProgress is set on the UI thread before the worker starts, so a second
                // call arriving before the worker runs is refused.
                WifiActivity.configInProgress = true;
                firstConfig = false;
                progressDialog = new ProgressDialog(WifiActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("設定中...");
                progressDialog.show();
                configThread = new Thread(new ConfigRunnable());
                configThread.start();
            }
        }
    }

    /**
     * Maps the error code to a message and a help URL. E_ETC_ERROR, E_NO_ERROR and any other code
     * without a case fall to the default. The dialog is only built here and handed to
     * waitForForeground.
     */
    public void showConfigError(ErrorCode err) {
        String errorMsg = "";
        String url = "";
        String positivelabel = getString(R.string.button_open_browser);
        String neutrallabel = getString(R.string.button_cancel);

        configInProgress = false;

        Log.d(getString(R.string.log_tag), "configErr --- ");

        switch (err) {
            case E_WEP_ERROR:
                Log.d(getString(R.string.log_tag), "E_WEP_ERROR");
                errorMsg = getString(R.string.wifi_error_wep);
                url = getString(R.string.wifi_error_wep_url);
                break;
            case E_WEP152_ERROR:
                Log.d(getString(R.string.log_tag), "E_WEP152_ERROR");
                errorMsg = getString(R.string.wifi_error_wep152);
                url = getString(R.string.wifi_error_wep152_url);
                break;
            case E_ROOTER_WIFI_OFF:
                Log.d(getString(R.string.log_tag), "E_ROOTER_WIFI_OFF");
                errorMsg = getString(R.string.wifi_error_rooter);
                url = getString(R.string.wifi_error_rooter_url);
                break;
            case E_CHILD_WIFI_OFF:
                Log.d(getString(R.string.log_tag), "E_CHILD_WIFI_OFF");
                errorMsg = getString(R.string.wifi_error_child);
                url = getString(R.string.wifi_error_child_url);
                break;
            case E_ENCRYPT_ERROR:
                Log.d(getString(R.string.log_tag), "E_ENCRYPT_ERROR");
                errorMsg = getString(R.string.wifi_error_encrypt);
                url = getString(R.string.wifi_error_encrypt_url);
                break;
            default:
                Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
                errorMsg = getString(R.string.wifi_error_etc);
                url = getString(R.string.wifi_error_etc_url);
        }
        errorUrl = url;

        Log.d(getString(R.string.log_tag), "configErr --- ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(errorMsg);
        builder.setPositiveButton(positivelabel, new OpenBrowserListener());
        builder.setNegativeButton(neutrallabel,
                new ConfigCancelListener(this));
        builder.setCancelable(false);
        Log.d(getString(R.string.log_tag), "####################### wait End(Wifi)");
        Log.d(getString(R.string.log_tag), "wait End(Wifi)");
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        waitForForeground();
    }

    /**
     * Disables both buttons, shows the result as a centred toast, and finishes with RESULT_OK
     * after 2 s through FinishTask. RESULT_OK is used whether or not the connection succeeded.
     */
    public void showConnectResult(boolean connectFlag) {
        connectionFinished = true;

        setButton.setEnabled(false);
        retryButton.setEnabled(false);

        long finishWaitTime = 2;

        FinishTask task = new FinishTask();
        // Daemon timer, so it does not keep the process alive.
        waitTimer = new Timer(true);
        String msg = "";
        if (connectFlag) {
            msg = getString(R.string.connect_success);
        } else {
            msg = getString(R.string.connect_failed);
        }
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        waitTimer.schedule(task, TimeUnit.SECONDS.toMillis(finishWaitTime));
    }

    /**
     * This blocks the calling thread for 3 s and reports false while the Wi-Fi state is still
     * CONNECTING. It must not run on the UI thread.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String msg;

        while (true) {
            // Uses the first network info of type TYPE_WIFI, or the entry at index 0 when none is
            // of that type. The type check below then rejects a non-Wi-Fi entry. The while loop
            // runs only once, because every path breaks or returns.
            NetworkInfo[] networkInfoAllList = cm.getAllNetworkInfo();

            int index;
            for (index = 0; index < networkInfoAllList.length; index++) {
                if (networkInfoAllList[index].getType() == ConnectivityManager.TYPE_WIFI) {
                    break;
                }
            }
            if (index >= networkInfoAllList.length) {
                index = 0;
            }
            NetworkInfo wifiNetwork = networkInfoAllList[index];

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (wifiNetwork != null && wifiNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // When isConnected is false but the state is still CONNECTED, the code falls
                // through and returns true.
                if (!wifiNetwork.isConnected()) {
                    NetworkInfo.State currentState = wifiNetwork.getState();
                    if (currentState != NetworkInfo.State.CONNECTED) {
                        // still connecting: not connected yet, so connectNetwork polls again
                        if (currentState == NetworkInfo.State.CONNECTING) {
                            msg = "isConnected: WIFI NETWORK CONNECTING";
                            break;
                        }
                        msg = "isConnected: WIFI NETWORK NO CONNECT";
                        break;
                    }
                }
                Log.d(getString(R.string.log_tag), "isConnected: WIFI NETWORK CONNECTED.");
                return true;
            }
            msg = "isConnected: NO WIFI TYPE";
            break;
        }

        Log.d(getString(R.string.log_tag), msg);
        return false;
    }

    // ================================================================================
    // package-local methods
    // ================================================================================
    void incrementRetry() {
        retryCount++;
        if (retryCount > 3) {
            retryCount = 0;
            abortSetup(R.string.wifi_connect_failed);
        }
    }

    /**
     * Reads the cancel flag in Main. When the flag is set, lastError is reset to E_NO_ERROR, so a
     * cancelled run reports no error code.
     */
    private boolean isSettingCancelled() {
        if (Main.wifiSettingFlag) {

            Log.d("rakuraku", "[WifiActivity] Wi-Fi Setting Cansel");

            lastError = ErrorCode.E_NO_ERROR;
        }

        return Main.wifiSettingFlag;
    }

    public enum NetworkType {
        NETWORK_WEP,
        NETWORK_WPA,
        NETWORK_NOPASS,
        NETWORK_INVALID
    }

    public enum ErrorCode {
        E_NO_ERROR,
        E_ROOTER_WIFI_OFF,
        E_CHILD_WIFI_OFF,
        E_ENCRYPT_ERROR,
        E_ETC_ERROR,
        E_WEP_ERROR,
        E_WEP152_ERROR
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown. onPause clears the flag and onResume
        // sets it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final NfcManager nfcManager = (NfcManager) WifiActivity.this
                .getSystemService(Context.NFC_SERVICE);
        nfcAdapter = nfcManager.getDefaultAdapter();

        NfcMessageHolder.updateTopTaskId((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        // With FLAG_ACTIVITY_SINGLE_TOP, a dispatched tag reaches this running instance through
        // onNewIntent instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                WifiActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // At most one task is returned, so taskId ends up as that task's id.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (taskInfoList != null) {
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // 親アプリのタスクIDを取得
                taskId = taskInfo.id;
            }
        }

        Log.d(getString(R.string.log_tag), "WifiActivity onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every way of finishing except FinishTask reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();

            return;
        }

        this.wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        machineName = intent.getStringExtra(getString(R.string.NAME_MACHINE));
        netCount = intent.getIntExtra(getString(R.string.NAME_NET_COUNT), 0);
        // The version extra must be a decimal string. A missing or non-numeric value makes
        // parseInt throw.
        version = Integer
                .parseInt(intent.getStringExtra(getString(R.string.NAME_VERSION)));
        // Only two networks are used. For example, a tag that declares 3 is cut to 2.
        if (netCount > 2) {
            netCount = 2;
        }

        pendingEntries.clear();
        priorityNetworks.clear();

        // Extra keys are the base name plus the index, such as the SSID key followed by "1". For a
        // known router with netCount 2 the list becomes [entry 2, entry 1]; otherwise it is [entry
        // 1, entry 2]. The order sets both the display rows and the order of connection attempts.
        if (NetworkUtils.isKnownRouter(machineName)) {
            for (int i = netCount; i >= 1; i--) {
                priorityNetworks.add(new PriorityNetwork(intent
                        .getStringExtra(getString(R.string.NAME_SSID) + i), intent
                        .getStringExtra(getString(R.string.NAME_TYPE) + i), intent
                        .getStringExtra(getString(R.string.NAME_PASS) + i)));
            }
        } else {
            for (int i = 1; i <= netCount; i++) {
                priorityNetworks.add(new PriorityNetwork(intent
                        .getStringExtra(getString(R.string.NAME_SSID) + i), intent
                        .getStringExtra(getString(R.string.NAME_TYPE) + i), intent
                        .getStringExtra(getString(R.string.NAME_PASS) + i)));
            }
        }

        Log.d(getString(R.string.log_tag), "WifiActivity MACHINE:" + machineName);
        Log.d(getString(R.string.log_tag), "WifiActivity VERSION:" + version);

        for (int i = 0; i < netCount; i++) {
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_SSID:" + priorityNetworks.get(i).ssid);
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_TYPE:" + priorityNetworks.get(i).type);
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_PASS:****");
        }

        // Window features must be requested before setContentView, which setupLayout calls further
        // down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウト初期化

        int p_width;
        int p_height;

        Display display;
        display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        p_width = size.x;
        p_height = size.y;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        setupLayout(metrics.densityDpi, p_width, p_height);

        /* 各種オブジェクト設定 */
        retryButton = (Button) findViewById(R.id.data_retry);
        setButton = (Button) findViewById(R.id.data_set);

        /* アプリケーションバージョンのチェック */
        final int currentVersion = Integer
                .parseInt(getString(R.string.app_version));
        // A tag that requires a newer app version queues an update dialog. The rest of onCreate
        // still runs.
        if (version > currentVersion) {
            String positivelabel = getString(R.string.button_open_browser);
            String neutrallabel = getString(R.string.button_cancel);
            updateUrl = intent.getStringExtra(getString(R.string.NAME_URIDATA));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.app_update_msg));
            builder.setPositiveButton(positivelabel, new JumpUrlListener());
            builder.setNegativeButton(neutrallabel, new UpdateCancelListener(this));
            builder.setCancelable(false);
            Log.d(getString(R.string.log_tag), "wait End(Wifi)");
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            waitForForeground();
        }

        /* Wifi状態など変化時に発動するReceiverの設定 */
        this.wifiReceiver = new WifiStateReceiver(this.wifiManager, this);
        this.receiverFilter = new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.receiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.receiverFilter
                .addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        this.receiverFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.receiverFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(this.wifiReceiver, this.receiverFilter);
        receiverRegistered = true;
        // The flag is static and may still be true from an earlier instance, so it is cleared for
        // this one.
        configInProgress = false;
        retryButton.setOnClickListener(new RetryClickListener());
        setButton.setOnClickListener(new SetClickListener());
    }

    @Override
    protected void onDestroy() {

        Log.d(getString(R.string.log_tag), "[WifiActivity] onDestroy");

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        // onPause or abortSetup may already have unregistered the receiver, so it is unregistered
        // only when the flag says it is registered.
        if (this.wifiReceiver != null) {
            if (receiverRegistered) {
                unregisterReceiver(this.wifiReceiver);
                receiverRegistered = false;
            }
            this.wifiReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            // Back sets RESULT_CANCELED, pauses 100 ms on the UI thread, and finishes, unless the
            // connect result is already being shown.
            case KeyEvent.KEYCODE_BACK:
                if (connectionFinished) {
                    return false;
                }

                setResult(RESULT_CANCELED);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, msg);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Log.d(getString(R.string.log_tag), "[WifiActivity] Get NFC");
    }

    @Override
    public void onPause() {
        Log.d(getString(R.string.log_tag), "[WifiActivity] onPause");
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Foreground dispatch has to be disabled before the activity leaves the foreground. The
        // receiver is also unregistered while paused, and onResume registers both again.
        nfcAdapter.disableForegroundDispatch(this);

        if (receiverRegistered) {
            unregisterReceiver(this.wifiReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Assumes a single permission was requested; a cancelled request gives empty arrays and
        // is ignored.
        if (requestCode == 101 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("rakuraku", permissions[0] + " Yes");
                startConfiguration();
            } else {
                Log.d("rakuraku", permissions[0] + " No");
                moveTaskToBack(true);
                finish();
                String toastMessage = getString(R.string.permission_error_exit);
                Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (taskInfoList != null) {
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // 親アプリのタスクIDを取得
                taskId = taskInfo.id;
            }
        }
        // Re-enabled on every resume, paired with the disable in onPause.
        enableNfcDispatch();
        if (this.wifiReceiver != null) {
            if (this.receiverFilter != null) {
                if (!receiverRegistered) {
                    registerReceiver(this.wifiReceiver, this.receiverFilter);
                    receiverRegistered = true;
                }
            }
        }

        // Diagnostic only: logs each running process whose name contains the given substring.
        List<ActivityManager.RunningAppProcessInfo> progList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : progList) {
            if (info.processName.indexOf("rakuraku") != -1) {
                Log.d(getString(R.string.log_tag), "Process [" + info.pid + "]" + info.processName);
            }
        }
    }

    /**
     * Shows the app version in a dialog whose OK button uses the shared dismissListener.
     */
    public class InfoClickListener implements View.OnClickListener {
        public void onClick(final View view) {
            StringBuilder msg = new StringBuilder("Version");
            msg.append(getString(R.string.about_version));
            AlertDialog.Builder builder = new AlertDialog.Builder(WifiActivity.this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(msg.toString());
            builder.setPositiveButton("OK", dismissListener);
            builder.show();
        }
    }



    /**
     * Reads the airplane-mode setting, defaulting to 0. In airplane mode it queues an alert whose
     * OK listener receives this listener. Otherwise it goes straight on to continueSetup.
     */
    public class SetClickListener implements View.OnClickListener {

        public void onClick(View view) {

            // Check Airplane Mode
            int air_mode = Settings.System.getInt(WifiActivity.this.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
            if (air_mode == 1) {
                airplaneAlerted = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(WifiActivity.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.msg_plane_mode_alert));
                builder.setPositiveButton("OK",
                        new AirplaneOkListener(this));
                builder.setCancelable(false);
                Log.d(getString(R.string.log_tag), "wait End(Wifi)");
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                waitForForeground();
            } else {
                continueSetup();
            }
        }

        /**
         * From API 23 on, the location-permission step comes first. Earlier versions start
         * configuration directly.
         */
        void continueSetup() {
            if(android.os.Build.VERSION.SDK_INT>=23){
                // Androidバージョン6以上の場合の処理
                requestLocationPermission();
            } else {
                // Androidバージョン6未満の場合の処理

                startConfiguration();
            }
        }
    }

    public class RetryClickListener implements View.OnClickListener {

        /**
         * Ends the activity with RESULT_CANCELED after a 100 ms pause. No configuration is undone.
         */
        public void onClick(View view) {
            setResult(RESULT_CANCELED);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            finish();
        }
    }

	/**
	 * Worker body started by startConfiguration. It checks for cancel before and after each wait,
	 * resets lastError, checks whether Wi-Fi is on, and then runs runProfileFlow. Every exit,
	 * cancels included, sends message 0 to handler, so completion is always reported.
	 */
	public class ConfigRunnable implements Runnable {
		public void run() {
			WifiActivity.configInProgress = true;

			if (isSettingCancelled()) {
				handler.sendEmptyMessage(0);

				return;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isSettingCancelled()) {
				handler.sendEmptyMessage(0);

				return;
			}
			lastError = ErrorCode.E_NO_ERROR;

			if (airplaneAlerted) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				airplaneAlerted = false;
			}

			// Wi-Fi Set Cancel Flag Check
			if (isSettingCancelled()) {
				handler.sendEmptyMessage(0);

				return;
			}

			// With Wi-Fi off, no profile is touched and the run ends with E_CHILD_WIFI_OFF.
			boolean wifiEnabled = WifiActivity.this.wifiManager.isWifiEnabled();

			if (wifiEnabled == false) {
				lastError = ErrorCode.E_CHILD_WIFI_OFF;
			} else {

				// Starts a scan so that results exist before runProfileFlow reads them.
				boolean b_scan = WifiActivity.this.wifiManager.startScan();
				Log.d(getString(R.string.log_tag), "b_scan = " + b_scan);

				runProfileFlow();
			}

			handler.sendEmptyMessage(0);
		}
	}

    public class JumpUrlListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            Log.d(getString(R.string.log_tag), "JumpURL = " + WifiActivity.updateUrl);
            // Opens the fixed URI_DEFINE address rather than updateUrl.
            Uri uri = Uri.parse(getString(R.string.URI_DEFINE));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    public class FinishTask extends TimerTask {
        public FinishTask() {

        }

        /**
         * Runs on the timer thread. Cancelling its own timer ends that thread after this run. It
         * then sets RESULT_OK and finishes the activity.
         */
        public void run() {
            WifiActivity.this.waitTimer.cancel();
            Log.d(getString(R.string.log_tag), "Connected WifiActivity finish()");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            WifiActivity.this.setResult(RESULT_OK);
            WifiActivity.this.finish();
        }
    }

    public class OpenBrowserListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Opens the help URL that showConfigError stored for the last error.
            Uri uri = Uri.parse(errorUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }
}
