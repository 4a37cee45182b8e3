/*
 * Each test starts HgwActivity against a RouterStandIn set up with a system mode, LAN and WAN
 * addresses and an ISP account, then follows the dialogs and child screens the activity brings up.
 * child waits for the next screen HgwActivity starts, checks its class, fills the given EditTexts
 * in order, presses its OK button and returns its result to HgwActivity, handing back the start
 * intent so tests can check its extras. Timeouts are long because the activity's work runs on real
 * threads and timers that runUntil lets proceed. tearDown sets Main.hgwCancelFlag to ask any run
 * still going to stop.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import static com.zenlabex.android.rakuraku.NFC.Device.press;
import static com.zenlabex.android.rakuraku.NFC.Device.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenlabex.android.rakuraku.NFC.Device;
import com.zenlabex.android.rakuraku.NFC.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import router.RouterStandIn;

/**
 * The router's internet setup, as Main starts HgwActivity, against the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HgwActivityTest {
    private RouterStandIn router;
    private ActivityController<HgwActivity> controller;
    private HgwActivity hgw;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        // Device.setUp in the next test clears the flag again.
        com.zenlabex.android.rakuraku.NFC.Main.hgwCancelFlag = true;
        if (router != null) {
            router.stop();
        }
    }

    private void start(RouterStandIn standIn) throws Exception {
        // With null no router is started, so nothing answers the activity.
        router = standIn == null ? null : standIn.start();
        controller = Robolectric.buildActivity(HgwActivity.class).setup();
        hgw = controller.get();
    }

    /** Waits for the child screen HgwActivity starts, runs it with the given input, hands its result back. */
    private Intent child(Class<? extends Activity> screen, int[] fields, String... values) {
        ShadowActivity shadow = shadowOf(hgw);
        // peek leaves the request in place; the get on the next line takes it.
        runUntil(() -> shadow.peekNextStartedActivityForResult() != null, 30);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        // values needs at least as many entries as fields, matched by position.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.button_ok).performClick();
        shadow.receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return started.intent;
    }

    private void newAdminPassword(String password) {
        Intent intent = child(AdminPasswdActivity.class, new int[]{R.id.editPasswd, R.id.editPasswdConf}, password, password);
        // topmsg tells which mode the password screen opened in; here it is the input of a new
        // password.
        assertEquals(hgw.getString(R.string.pwd_view_pass_input), intent.getStringExtra("topmsg"));
    }

    @Test
    public void freshRouterInPppoeModeGetsPasswordAndAccountAndFinishes() throws Exception {
        // A router in PPPoE mode with a public WAN address and an ISP account.
        start(new RouterStandIn(RouterStandIn.PPPOE_MODE, "192.168.10.1/24", "203.0.113.5/24", "user@isp", "isp-pass"));
        newAdminPassword("secret1");
        // OK on the dialog asking for the ISP ID and password leads to PPPoEActivity.
        press(R.string.msg_input_net_id_pass, AlertDialog.BUTTON_POSITIVE, 30);
        child(PPPoEActivity.class, new int[]{R.id.editPPPoEId, R.id.editPPPoEPasswd}, "user@isp", "isp-pass");
        runUntil(() -> Device.dialog(R.string.msg_net_set_fin) != null, 60);

        assertEquals("secret1", router.adminPassword);
        assertEquals("user@isp", router.pppoeUser);
        // The router must record exactly two saves over this run.
        assertEquals(2, router.saveCount);
    }

    @Test
    public void localRouterWithPrivateWanFinishesWithNatCaution() throws Exception {
        start(new RouterStandIn(RouterStandIn.LOCAL_ROUTER_MODE, "192.168.10.1/24", "192.168.0.20/24", "", ""));
        newAdminPassword("secret1");
        runUntil(() -> Device.dialog(R.string.msg_internet_setting_finish_caution) != null, 60);
        // No mode change is expected on this path.
        assertEquals(RouterStandIn.LOCAL_ROUTER_MODE, router.systemMode);
    }

    @Test
    public void routerWithoutWanAddressChangesToPppoeModeAndFinishes() throws Exception {
        // An empty WAN address, with the ISP account the PPPoE screen is later given.
        start(new RouterStandIn(RouterStandIn.LOCAL_ROUTER_MODE, "192.168.50.1/24", "", "saburo@isp.example", "ss-5"));
        newAdminPassword("secret1");
        press(R.string.msg_pppoe_mode_chg, AlertDialog.BUTTON_POSITIVE, 60);
        child(PPPoEActivity.class, new int[]{R.id.editPPPoEId, R.id.editPPPoEPasswd}, "saburo@isp.example", "ss-5");
        // After the mode change the router must restart, confirmed through this dialog.
        press(R.string.msg_aterm_restart, AlertDialog.BUTTON_POSITIVE, 30);
        runUntil(() -> Device.dialog(R.string.msg_net_set_fin) != null, 120);

        // The router ends up in PPPoE mode with the account entered on the PPPoE screen.
        assertEquals(RouterStandIn.PPPOE_MODE, router.systemMode);
        assertEquals("saburo@isp.example", router.pppoeUser);
    }

    @Test
    public void backDuringTheWanAddressWaitStopsTheRun() throws Exception {
        start(new RouterStandIn(RouterStandIn.LOCAL_ROUTER_MODE, "192.168.50.1/24", "", "saburo@isp.example", "ss-5"));
        newAdminPassword("secret1");
        // A non-null retryRunnable shows the activity is waiting on the WAN address.
        runUntil(() -> hgw.retryRunnable != null, 60);
        hgw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Pause, stop and destroy follow the back press as the runtime would.
        controller.pause().stop().destroy();
        // Lets 35 s of real time pass so any pending retry would have fired; the mode-change
        // dialog must still not appear.
        long end = System.currentTimeMillis() + 35000;
        runUntil(() -> System.currentTimeMillis() > end, 40);
        assertNull(Device.dialog(R.string.msg_pppoe_mode_chg));
    }

    @Test
    public void overlappingSubnetsMoveTheLanAndRestart() throws Exception {
        start(new RouterStandIn(RouterStandIn.LOCAL_ROUTER_MODE, "192.168.0.1/24", "192.168.0.20/24", "", "",
                "NEED_REBOOT"));
        newAdminPassword("secret1");
        press(R.string.msg_ip_competing, AlertDialog.BUTTON_POSITIVE, 30);
        Intent setIp = child(SetIpActivity.class, new int[]{R.id.editIpAddr, R.id.editIpMask}, "192.168.11.1", "24");
        assertEquals("192.168.11.1/24", setIp.getStringExtra("candidate"));
        press(R.string.msg_aterm_restart, AlertDialog.BUTTON_POSITIVE, 30);
        runUntil(() -> Device.dialog(R.string.msg_internet_setting_finish_caution) != null, 120);

        assertEquals("192.168.11.1/24", router.lanIp);
        // The router ends up on the new LAN address after exactly one reboot.
        assertEquals(1, router.rebootCount);
    }

    @Test
    public void routerWithPasswordIsInitialisedAndGetsANewPassword() throws Exception {
        RouterStandIn standIn = new RouterStandIn(RouterStandIn.PPPOE_MODE, "192.168.10.1/24", "203.0.113.5/24", "", "");
        // An admin password already set makes the activity offer to initialise the router first.
        standIn.adminPassword = "oldpass";
        start(standIn);
        press(R.string.msg_rooter_init, AlertDialog.BUTTON_POSITIVE, 30);
        // Only one field is filled: in auth mode the screen checks the current password.
        Intent auth = child(AdminPasswdActivity.class, new int[]{R.id.editPasswd}, "oldpass");
        assertEquals(hgw.getString(R.string.pwd_view_pass_auth), auth.getStringExtra("topmsg"));

        ShadowActivity shadow = shadowOf(hgw);
        // After initialising, the activity opens the password screen again to set a new password.
        runUntil(() -> shadow.peekNextStartedActivityForResult() != null, 120);
        assertEquals(hgw.getString(R.string.pwd_view_pass_input),
                shadow.peekNextStartedActivityForResult().intent.getStringExtra("topmsg"));
        assertEquals(1, router.initializeCount);
        // Initialising cleared the router's admin password.
        assertNull(router.adminPassword);
    }

    @Test
    public void deviceThatIsNotARouterClosesTheScreen() throws Exception {
        // With no router answering, the activity shows its not-a-router dialog and finishes once
        // OK is pressed.
        start(null);
        press(R.string.msg_not_aterm, AlertDialog.BUTTON_POSITIVE, 30);
        assertTrue(hgw.isFinishing());
    }
}
