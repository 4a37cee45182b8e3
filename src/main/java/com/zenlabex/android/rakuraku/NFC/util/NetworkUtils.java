/*
 * Static Wi-Fi and reachability helpers built on WifiManager, ConnectivityManager and DNS lookups.
 * Reachability is judged by resolving an outside host name and requiring a non-empty address that
 * differs from the address returned for the router host name, so a resolver that answers every
 * name with the router's own address counts as offline. checkInternet makes one check with a
 * single retry, while waitForInternet polls for about a minute. Both re-check Main.mainSettingFlag
 * and Main.hgwCancelFlag between slow steps and return false as soon as either is set.
 * preferredSsid is shared static state set and read through setPreferredSsid.
 */
package com.zenlabex.android.rakuraku.NFC.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenlabex.android.rakuraku.NFC.Main;
import com.zenlabex.android.rakuraku.NFC.hgw.HgwActivity;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {
	static String preferredSsid = "";	//SSID(""で初期化)
	public static boolean checkEnabled = true;
	
	/**
	 * Matched exactly and case-sensitively by isKnownRouter.
	 */
	private static final List<String> knownRouters = Arrays.asList("AtermWG2600HP3"); //チェック対象のルータ機種
	
     /**
      * Enables the saved network whose SSID equals ssid wrapped in double quotes, without forcing
      * a reconnect, and saves the configuration. Returns false when no saved entry matches,
      * including when the list is null; otherwise it returns the result of enableNetwork. Unlike
      * connectToSsid, an entry stored without quotes is not matched.
      */
     public static boolean enableConfiguredNetwork(Context context, String ssid) {

     	WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
         boolean ret = false;
         WifiConfiguration config = null;
     	String quotedSsid;
         quotedSsid = String.format("\"%s\"",  ssid);

         // 設定情報をスキャン
     	 List<WifiConfiguration> list = wfm.getConfiguredNetworks();
     	 // The list is null while Wi-Fi is off.
     	 for( WifiConfiguration conf : list == null ? Collections.<WifiConfiguration>emptyList() : list ) {
     	     if (conf.SSID.equals(quotedSsid)) {
     	    	 config = conf;
     	         break;
     	     }
     	 }

         // 設定が見つかった場合、その設定を有効にする
         if( config != null ) {

         	 // 定義済み設定を有効にする
         	 // 第2引数が true の場合、当該設定で再接続する
         	 // 第2引数が false の場合、当該設定は有効になるが、実際の接続は既定の設定のまま
             ret = wfm.enableNetwork(config.networkId, false );
             wfm.saveConfiguration(); // 設定を保存する
         }

         // 結果を返す
         return ret;
     }
	public static boolean checkInternet(Context context){
		Log.d("Rakuraku", "checkInternet Start");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(Main.mainSettingFlag || Main.hgwCancelFlag){
        	if(Main.mainSettingFlag)
        		Log.d("Rakuraku", "checkInternet Cansel Return[bMainCanselFlg]");
        	if(Main.hgwCancelFlag)
        		Log.d("Rakuraku", "checkInternet  Cansel Return [bHgwCanselFlg]");
        	return false;
        }
        if (connectivityManager.getActiveNetworkInfo()!=null ) {
            if (connectivityManager.getActiveNetworkInfo().isConnected()) {
                try{
                	String ip_aterm = resolveHostAddress("router.example");
                    Log.d("Rakuraku", "router.example [" + ip_aterm + "]");
                	String ip_ntp = resolveHostAddress("ntp.jst.mfeed.ad.jp");
                	Log.d("Rakuraku", "ntp.jst.mfeed.ad.jp [" + ip_ntp + "]");
                    // Flags are re-checked after the lookups because each lookup can block; a set
                    // flag ends the check with false.
                    if(Main.mainSettingFlag || Main.hgwCancelFlag){
                    	Log.d("Rakuraku", "[NetworkManager]checkInternet Cansel");
                    	return false;
                    }
                	if(ip_ntp.length() == 0 || ip_ntp.equals(ip_aterm))
                	{
                		// もう一度だけ、２秒後に再チェック
                		Thread.sleep(2000);
                		Log.d("Rakuraku", "Wait 2s");
                    	ip_aterm = resolveHostAddress("router.example");
                        Log.d("Rakuraku", "Retry router.example [" + ip_aterm + "]");
                    	ip_ntp = resolveHostAddress("ntp.jst.mfeed.ad.jp");
                    	Log.d("Rakuraku", "ntp.jst.mfeed.ad.jp [" + ip_ntp + "]");
                	}
                    if(Main.mainSettingFlag || Main.hgwCancelFlag){
                    	Log.d("Rakuraku", "[NetworkManager]checkInternet Cansel");
                    	return false;
                    }

                	if(ip_ntp.length() == 0 || ip_ntp.equals(ip_aterm))
                		return false;
                    
                    return true;
                }catch (Exception e){
                    return false;
                }
            }
        }
        return false;
	}

	public static String resolveHostAddress(String host){
		String addrInfo;
        try {
    		InetAddress addr = InetAddress.getByName(host);
    		addrInfo = addr.toString().split("/")[1];
        } catch (Exception e) {
        	addrInfo = "";
        }

        return addrInfo;
	}

	/**
	 * Polls for up to about 61 s until an outside host is reachable. A first phase resolves a host
	 * name made unique with the current time, so no earlier answer for it exists. That phase ends
	 * after a 3 s wait once the answer differs from the router host's address. The second phase
	 * tries the update host and then the NTP host, returning true as soon as either passes the
	 * same non-empty-and-different test. Each pass ends with a 2 s sleep bracketed by flag checks.
	 */
	public static boolean waitForInternet(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(Main.mainSettingFlag || Main.hgwCancelFlag){
        	Log.d("Rakuraku", "[NetworkManager]checkInternet Cansel");
            return false;
        }
        
        if (connectivityManager.getActiveNetworkInfo()!=null ) {
            if (!connectivityManager.getActiveNetworkInfo().isConnected())
            {
            	// A network that is present but not connected ends the wait at once instead of
            	// polling.
            	return(false);
            }

            try{ 
                String ip_aterm;
                String ip_ntp;
	    		long elapsedSec = 0;
	    		long startTime;
	    		startTime = System.currentTimeMillis(); 
	    		
	    		
	    		boolean bFirst = true;

	    		// elapsedSec is whole seconds from integer division, so the loop still runs at
	    		// 60999 ms (60 s) and stops once 61 s have passed.
	    		while((elapsedSec=((System.currentTimeMillis() - startTime)/1000)) <= 60)
	    		{
	            	if(Main.mainSettingFlag || Main.hgwCancelFlag){
	            		Log.d("Rakuraku", "[NetworkManager]checkInternet bMainCanselFlg or bHgwCanselFlg true cansel");
	                    return false;
	            	}
	            	
	            	if(bFirst){
	            		ip_aterm = resolveHostAddress("router.example");
	    				String uniqueHost = "update_" + System.currentTimeMillis() + ".example";
	    				ip_ntp = resolveHostAddress(uniqueHost);
	    				Log.d("Rakuraku", "DummyTry! " + uniqueHost + "[" + ip_ntp + "] aterm[" + ip_aterm + "]");
	    				// Until the unique name's result differs from the router host's result
	    				// (both empty counts as equal), bFirst stays true and this phase repeats
	    				// after the 2 s sleep.
	    				if(!ip_ntp.equals(ip_aterm)){
	                        Log.d("Rakuraku", "DummyTry OK!!! " + uniqueHost + "[" + ip_ntp + "] --> Wait 3s");
	    					Thread.sleep(3000);
	    					bFirst = false;
	    				}
	                    if(Main.mainSettingFlag || Main.hgwCancelFlag){
	                    	Log.d("Rakuraku", "[NetworkManager]checkInternet Cansel");
	                        return false;
	                    }
	                    if(Main.mainSettingFlag || Main.hgwCancelFlag){
	                    	Log.d("Rakuraku", "[NetworkManager]checkInternet Cansel");
	                        return false;
	                    }
	            	}else{
	                    ip_aterm = resolveHostAddress("router.example");
	                    ip_ntp = resolveHostAddress("update.example");
	                    Log.d("Rakuraku", "aterm[" + ip_aterm + "] firmware[" + ip_ntp + "]");
	                    if(ip_ntp.length() != 0 && !ip_ntp.equals(ip_aterm))
	                        return true;
		        		// The time limit is checked again here because the first pair of lookups
		        		// can take long enough to pass 60 s.
		        		if((elapsedSec=((System.currentTimeMillis() - startTime)/1000)) > 60)
		        			{
				                return false;
		        			}

	                    ip_aterm = resolveHostAddress("router.example");
	                    ip_ntp = resolveHostAddress("ntp.jst.mfeed.ad.jp");
	                    Log.d("Rakuraku", "aterm[" + ip_aterm + "] ntp.jst[" + ip_ntp + "]");
	                    // An empty or router-matching answer falls through to the sleep and
	                    // another pass.
	                    if(ip_ntp.length() == 0 || ip_ntp.equals(ip_aterm)){
		    					// まだ外部に到達できないため再試行する
		    				}else{
		                    return true;
		    				}

	            	}

	                    if(Main.mainSettingFlag || Main.hgwCancelFlag){
	                    	Log.d("Rakuraku", "[NetworkManager]checkInternet Cansel");
	                        return false;
	                    }
	        		Thread.sleep(2000);

	                    if(Main.mainSettingFlag || Main.hgwCancelFlag){
	                    	Log.d("Rakuraku", "[NetworkManager]checkInternet Cansel");
	                        return false;
	                    }
	    		}

            }catch (Exception e){
                return false;
            }
        }
        return false;
	}

	
	/**
	 * Starts a connection to the saved network for ssid unless the current SSID already matches.
	 * The current SSID is normalised to the quoted form and compared with the quoted target, while
	 * a saved entry may match in quoted or bare form. Returns true when already connected. Returns
	 * false, with HgwActivity.ssidChanging cleared, when no saved entry exists. Otherwise it
	 * returns the result of enableNetwork with reconnection requested, after saving the
	 * configuration.
	 */
	public static boolean connectToSsid(Context context, String ssid) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		// SSID比較
		String currentSsid = ""; 
		// 現在接続しているSSIDを取得
		WifiInfo wifiInfo = wifiManager.getConnectionInfo() ;
		// When getConnectionInfo returns null, currentSsid stays empty and never equals the quoted
		// target, so a saved entry is always looked up.
		if (wifiInfo != null) {
			// getSSID() may already include quotes; only a bare name is wrapped.
			currentSsid = wifiInfo.getSSID().startsWith("\"") ? wifiInfo.getSSID() : String.format("\"%s\"", wifiInfo.getSSID());
		}
		
		// 接続したい SSID
		String quotedSsid = String.format("\"%s\"", ssid);
		
        boolean ret = true;

        // SSID が異なる場合、接続を試みる
        if( !currentSsid.equals(quotedSsid) ) {

            // 設定済みネットワークから探す
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            WifiConfiguration config = null;
            // The list is null while Wi-Fi is off.
            for( WifiConfiguration conf : list == null ? Collections.<WifiConfiguration>emptyList() : list ) {
                if( conf.SSID.equals(quotedSsid) || conf.SSID.equals(ssid)) {
                	config = conf;
                    break;
                }
            }

            // 未設定の場合は失敗を返す
            if( config != null ) {

            	// 定義済み設定を有効にする
            	// 第2引数が true の場合、当該設定で再接続する
            	// 第2引数が false の場合、当該設定は有効になるが、実際の接続は既定の設定のまま
                ret = wifiManager.enableNetwork(config.networkId, true );
    			Log.d("Rakuraku", "[connect SSID]Set Enable [" + config.SSID + "]");
                wifiManager.saveConfiguration(); // 設定を保存する
            } else {
    			Log.d("Rakuraku", "[connect SSID]Not config get");
    			HgwActivity.ssidChanging = false;
                ret = false;
            }
        }else{
			Log.d("Rakuraku", "[connect SSID]Connected!");
        }

        return ret;
	}
	
    /**
     * Returns true when SSID exactly equals an entry in knownRouters; null gives false because
     * equals(null) is false.
     */
    public static boolean isKnownRouter(String SSID){
    	boolean ret_value = false;
        try{
        	for(String router : knownRouters){
        		if(router.equals(SSID)){
        			ret_value = true;
        			break;
        		}
        	}
        }catch (Exception e){
            Log.d("isRebootTimeLongMachine",e.toString());
        }

        return ret_value;
    }


	/**
	 * ローカルIPアドレスを返します
	 * @param context コンテキスト
	 * @return IPアドレス
	 */
    public static int getIpAddress(Context context) {
    	// Returns the IPv4 address as WifiInfo packs it into an int; no conversion to dotted form
    	// is done here.
    	WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	return wifiInfo.getIpAddress();
    }
	
	/**
	 * SSIDを格納します.
	 * 空文字列が渡された時はGETの意味となります.
	 * @param ssid 格納するSSID
	 * @return 格納されているSSID
	 */
	public static String setPreferredSsid(String ssid){
		// An empty argument leaves the stored value unchanged, so setPreferredSsid("") acts as a
		// getter; for example, after setPreferredSsid("home"), setPreferredSsid("") returns
		// "home". A null argument throws.
		if(!ssid.equals(""))	preferredSsid = ssid;
		return preferredSsid;
	}
	/**
	 * SSIDを返します.
	 * @param context　コンテキスト
	 * @return String  SSID
	 */
	public static String getCurrentSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE) ;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo() ;
		// Returned as WifiInfo reports it, possibly wrapped in quotes, unlike the normalised form
		// compared in connectToSsid.
		return wifiInfo.getSSID() ;
	}
		
	/**
	 * サプリカントステートを検査します.
	 * @param context コンテキスト
	 * @return 接続中または接続済みの場合true
	 */
	public static boolean isSupplicantConnected(Context context){
		// Counts only ASSOCIATING, ASSOCIATED and COMPLETED as connected. Handshake, scanning and
		// idle states give false, and states not listed return false through default without being
		// logged.
		boolean analyzeReturn = false;
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE) ;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo() ;
		
        SupplicantState state = wifiInfo.getSupplicantState();
        String stateName = "";
        
        switch (state) {
        case ASSOCIATED:
            stateName = "ASSOCIATED";
            analyzeReturn = true;
            break;
        case ASSOCIATING:
            stateName = "ASSOCIATING";
            analyzeReturn = true;
            break;
        case COMPLETED:
            stateName = "COMPLETED";
            analyzeReturn = true;
            break;
        case DISCONNECTED:
            stateName = "DISCONNECTED";
            break;
        case DORMANT:
            stateName = "DORMANT";
            break;
        case FOUR_WAY_HANDSHAKE:
            stateName = "FOUR_WAY_HANDSHAKE";
            break;
        case GROUP_HANDSHAKE:
            stateName = "GROUP_HANDSHAKE";
            break;
        case INACTIVE:
            stateName = "INACTIVE";
            break;
        case INVALID:
            stateName = "INVALID";
            break;
        case SCANNING:
            stateName = "SCANNING";
            break;
        case UNINITIALIZED:
            stateName = "UNINITIALIZED";
            break;
        default:
            return false;
        }
        
		Log.v("SupplicantState", stateName);
		return analyzeReturn;
	}
}
