/*
 * Checks the input rules of three router-setup screens under Robolectric: the admin password, the
 * PPPoE account and the LAN address. Each case opens a fresh activity, fills its fields and clicks
 * OK through submit. It then expects either the refusal dialog for one message with no OK result,
 * or RESULT_OK with the typed values in the result extras. Opening a new activity for every case
 * keeps one refused submit from affecting the next.
 */
package com.zenlabex.android.rakuraku.NFC.hgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenlabex.android.rakuraku.NFC.Device;
import com.zenlabex.android.rakuraku.NFC.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the router setup's input screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InputScreensTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * setup() runs create, start and resume, so the views exist and clicks reach their listeners
     * before get() returns the activity.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Fills the fields, presses OK and tells the dialog shown, if any. */
    private static void submit(Activity activity, int[] fields, String... values) {
        // Fields and values pair by index, so values needs at least as many entries as fields and
        // extra values are ignored; each id must name an EditText or the cast fails.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.button_ok).performClick();
    }

    private static void assertRefused(Activity activity, int messageId) {
        assertNotNull(activity.getString(messageId), Device.dialog(messageId));
        // An activity that never called setResult also reports RESULT_CANCELED, so this only
        // proves that no OK result was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void adminPasswordMustBeGivenTwiceAlikeAndAtMost64Characters() {
        Intent intent = new Intent().putExtra("topmsg", "").putExtra("msgmsg", "").putExtra("commmsg", "64");
        int[] fields = {R.id.editPasswd, R.id.editPasswdConf};

        AdminPasswdActivity empty = open(AdminPasswdActivity.class, intent);
        submit(empty, fields, "", "");
        assertRefused(empty, R.string.msg_pass_input_error);

        // new char[65] holds 65 '\0' characters, and the replace turns them into 65 'a's, one past
        // 64.
        String tooLong = new String(new char[65]).replace('\0', 'a');
        AdminPasswdActivity over = open(AdminPasswdActivity.class, intent);
        submit(over, fields, tooLong, tooLong);
        assertRefused(over, R.string.pwd_pass_error);

        AdminPasswdActivity mismatch = open(AdminPasswdActivity.class, intent);
        submit(mismatch, fields, "secret1", "secret2");
        assertRefused(mismatch, R.string.msg_pass_check_error);

        // Dropping one character leaves 64 'a's, the longest password this case expects the screen
        // to accept.
        String longest = tooLong.substring(1);
        AdminPasswdActivity accepted = open(AdminPasswdActivity.class, intent);
        submit(accepted, fields, longest, longest);
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertEquals(longest, shadowOf(accepted).getResultIntent().getStringExtra("newPasswd"));
    }

    @Test
    public void pppoeAccountNeedsBothFields() {
        int[] fields = {R.id.editPPPoEId, R.id.editPPPoEPasswd};
        PPPoEActivity empty = open(PPPoEActivity.class, new Intent());
        submit(empty, fields, "user@isp", "");
        assertRefused(empty, R.string.msg_id_pass_input_error);

        PPPoEActivity accepted = open(PPPoEActivity.class, new Intent());
        submit(accepted, fields, "user@isp", "isp-pass");
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertEquals("user@isp", shadowOf(accepted).getResultIntent().getStringExtra("pppoeId"));
        assertEquals("isp-pass", shadowOf(accepted).getResultIntent().getStringExtra("pppoePasswd"));
    }

    @Test
    public void lanAddressAndMaskMustBeInRange() {
        Intent intent = new Intent().putExtra("ipaddress", "192.168.0.1/24").putExtra("candidate", "172.16.0.1/24");
        int[] fields = {R.id.editIpAddr, R.id.editIpMask};

        SetIpActivity badAddress = open(SetIpActivity.class, intent);
        submit(badAddress, fields, "224.0.0.1", "24");
        assertRefused(badAddress, R.string.msg_ip_set_err);

        SetIpActivity badMask = open(SetIpActivity.class, intent);
        // A /31 is refused here while /30 is accepted below, so for this address the screen's
        // limit falls between the two.
        submit(badMask, fields, "172.16.0.1", "31");
        assertRefused(badMask, R.string.msg_ip_set_err);

        SetIpActivity accepted = open(SetIpActivity.class, intent);
        // Before any input, the list shows the candidate extra rather than the current ipaddress
        // extra.
        assertEquals("172.16.0.1/24",
                ((android.widget.TextView) accepted.findViewById(R.id.textViewIpList)).getText().toString());
        submit(accepted, fields, "172.16.0.1", "30");
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertEquals("172.16.0.1", shadowOf(accepted).getResultIntent().getStringExtra("ipAddress"));
        // The prefix comes back as its own string extra, without the slash.
        assertEquals("30", shadowOf(accepted).getResultIntent().getStringExtra("ipMask"));
    }
}
