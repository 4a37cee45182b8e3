package com.zenlabex.android.rakuraku.NFC.util;

import android.content.res.Resources;

import com.zenlabex.android.rakuraku.NFC.R;

/**
 * Maps a screen width in pixels to a scale factor by looking it up in a table of width thresholds.
 */
public class ScreenScale {
    public static ScaleBucket[] scaleTable = {
        // Need to be ordered max to min
        new ScaleBucket(480, 0.6),
        new ScaleBucket(320, 1.5),
        new ScaleBucket(240, 1.0),
        new ScaleBucket(213, 1.3),
        new ScaleBucket(120, 0.7),
        new ScaleBucket(0, 1.0),
    };
    public static double scaleForWidth(int widthPixels) {     
        // Widths at or above the first threshold take the first bucket;
        // otherwise the bucket whose range contains the width is used
        for (int i = 1; i < scaleTable.length; i++) {
            // Widths at or above 480 return 0.6 on the first pass, e.g. 720 gives 0.6; this check
            // does not depend on i.
            if ((scaleTable[0].widthThreshold <= widthPixels)) {
                return scaleTable[0].scale;
            }
            // Find the bucket between the previous threshold and this one
            if ((scaleTable[i - 1].widthThreshold > widthPixels) && (scaleTable[i].widthThreshold <= widthPixels)) {
                return scaleTable[i].scale;
            }
        }
        // -- default scale
        return 1.0;
    }

    /**
     * Widths above 240 get the larger text dimension; 240 itself gets the normal one.
     */
    public static double getTextDimension(int widthPixels, Resources resource) {
        if ( widthPixels > 240) {
            return resource.getDimension(R.dimen.dim_sp_text_xhigh);
        } else {
            return resource.getDimension(R.dimen.dim_sp_text);
        }
    }
}
