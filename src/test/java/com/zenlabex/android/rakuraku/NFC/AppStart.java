/*
 * Drives the screens by hand: Robolectric only records startActivityForResult, so the run takes
 * each recorded intent, builds that screen from it, and hands the screen's result code and intent
 * back to Main with receiveResult. The card's lines come from stubs/card.txt, one Text record per
 * line, built by MainTest.touch. save draws the whole decor view into a bitmap, writes it as a
 * PNG, then walks the view tree printing each visible TextView's text, or its hint in brackets
 * when the text is empty.
 */
package com.zenlabex.android.rakuraku.NFC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlabex.android.rakuraku.NFC.nfc.NfcReadActivity;
import com.zenlabex.android.rakuraku.NFC.wifi.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start run (README): Main under Robolectric with the host's part only. The device has NFC,
 * the app's task is on top and the sample card stubs/card.txt is touched once. Each screen reached
 * is saved to target/screens/ and its texts are printed. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        Device.setUp();
        // setup runs Main through onResume, so onCreate has already asked for the reader.
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        ShadowActivity.IntentForResult read = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<NfcReadActivity> reader = Robolectric.buildActivity(NfcReadActivity.class, read.intent).setup();
        save("1-card-reading", reader.get());
        // newIntent delivers the touch through onNewIntent, as foreground dispatch would.
        reader.newIntent(MainTest.touch(Files.readAllLines(Paths.get("stubs/card.txt")).toArray(new String[0])));
        // A complete card gives RESULT_OK with the entries, and Main then starts WifiActivity.
        shadowOf(main).receiveResult(read.intent, shadowOf(reader.get()).getResultCode(),
                shadowOf(reader.get()).getResultIntent());

        // Null when the card was incomplete, since Main started nothing more.
        ShadowActivity.IntentForResult wifi = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("card read: " + wifi.intent.getExtras());
        save("2-wifi-setup", Robolectric.buildActivity(WifiActivity.class, wifi.intent).setup().get());
    }

    private static void save(String name, Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + " saved to " + file);
        printTexts(view);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            System.out.println("  " + (text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
