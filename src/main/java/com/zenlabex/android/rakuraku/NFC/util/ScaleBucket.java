/*
 * Pairs a minimum screen width in pixels with the scale factor used from that width upward.
 */
package com.zenlabex.android.rakuraku.NFC.util;

class ScaleBucket {
    int widthThreshold;
    double scale;
    
    ScaleBucket(int width, double scale) {
        this.widthThreshold = width;
        this.scale = scale;
    } 
}
