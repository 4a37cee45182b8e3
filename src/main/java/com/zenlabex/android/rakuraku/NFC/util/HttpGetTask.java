/*
 * Runs one HTTP GET on whatever thread executes it and keeps only the status code, in a static
 * field shared by every instance, so the value read afterwards belongs to whichever task finished
 * last; the response body is never read.
 */
package com.zenlabex.android.rakuraku.NFC.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask implements Runnable{
    /**
     * Set from the response, or forced to 404 on any IOException, so a network failure and a real
     * 404 give the same value.
     */
    public static int lastResponseCode;
    private String url;
    private Boolean followRedirects;

    public HttpGetTask(String url, Boolean followRedirects){
        this.url = url;
        this.followRedirects = followRedirects;
    }
 
    private void fetch(){
        Log.d("rakuraku", "GetHttpTask");
        HttpURLConnection con = null;
        try {
            URL urlObj = new URL(this.url);
            con = (HttpURLConnection) urlObj.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setInstanceFollowRedirects(followRedirects);
            con.connect();
            lastResponseCode = con.getResponseCode();
            Log.d("rakuraku", "get responce");
        } catch (IOException e) {
            lastResponseCode = 404;
            Log.d("rakuraku", "Error Execute");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
 
    @Override
    public void run() {
        this.fetch();
    }
}
