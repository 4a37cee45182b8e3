/*
 * onDraw reads only static fields, so every instance draws the same data and the fields must be
 * set before the view is drawn. Seven rows, the machine name and then SSID, mode and key for two
 * networks, are spread evenly over rowHeight, each a label at titleX and a value at valueX.
 */
package com.zenlabex.android.rakuraku.NFC.wifi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the card's data that WifiActivity.setupLayout puts in the static fields. The canvas is
 * turned so the text runs along the long side: x from titleX and valueX, rows from rowTop.
 */
public class DrawWifiData extends View {
    static float textSize;
    static int rowHeight;
    static int rowTop;
    static int titleX;
    static int valueX;
    static int netCount;
    static String nameLabel;
    static String machineName;
    static String ssidLabel1;
    static String ssid1;
    static String modeLabel1;
    static String type1;
    static String keyLabel1;
    static String key1;
    static String ssidLabel2;
    static String ssid2;
    static String modeLabel2;
    static String type2;
    static String keyLabel2;
    static String key2;

    public DrawWifiData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);

        String[][] rows = {
                {nameLabel, machineName},
                {ssidLabel1, ssid1}, {modeLabel1, type1}, {keyLabel1, key1},
                {ssidLabel2, ssid2}, {modeLabel2, type2}, {keyLabel2, key2}};
        // Example: rowHeight 700 gives a pitch of 100, so baselines fall at rowTop+100 through
        // rowTop+700, the first row below rowTop rather than on it.
        int pitch = rowHeight / rows.length;

        canvas.save();
        // Rotating by -90 and then translating by minus the height maps x to distance up from the
        // bottom edge and y to distance in from the left edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        for (int i = 0; i < rows.length; i++) {
            int y = rowTop + pitch * (i + 1);
            canvas.drawText(rows[i][0], titleX, y, paint);
            canvas.drawText(rows[i][1], valueX, y, paint);
        }
        // Undoes the rotation and translation for anything drawn after this view.
        canvas.restore();
    }
}
