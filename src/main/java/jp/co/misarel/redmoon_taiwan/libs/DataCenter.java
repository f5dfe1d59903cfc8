/*
 * Gathers a snapshot of device, locale, network and install details into a map when constructed,
 * and sends that map through CipherPost. CipherPost encrypts the map and posts it in the
 * background to one of the data_center endpoints. The map is filled only in the constructor, so a
 * later send reposts values as they were then, including network type and gateway. Several entries
 * come from UInfoSingleton, which should be initialised first, otherwise those entries hold its
 * initial values. The static helpers each read one value from the platform and are also usable on
 * their own.
 */
package jp.co.misarel.redmoon_taiwan.libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import jp.co.brisarex.android.libs.SystemUtils;

public class DataCenter {
    /**
     * Default target of send(); the request_log URLs append one path segment to it.
     */
    public static final String URL = "http://api.example/data_center";
    public static final String REQUEST_LOG_LOADED_URL = URL + "/request_log_loaded";
    public static final String REQUEST_LOG_FIRST_OPEN_URL = URL + "/request_log_first_open";
    public static final String REQUEST_LOG_ONLINE_URL = URL + "/request_log_online";
    /**
     * Keys become JSON member names in the encrypted payload, so renaming one changes what the
     * server receives.
     */
    private Map<String, Object> mMap = null;
    Context mContext;

    public DataCenter(Context ctx) {
        mContext = ctx;
        mMap = new HashMap<String, Object>();
        mMap.put("time_zone", timeZone());
        mMap.put("location", locale());
        mMap.put("gameversion", gameVersion(ctx));
        mMap.put("store", store());
        mMap.put("udid", deviceId(ctx));
        mMap.put("clienttype", clientType());
        mMap.put("clientversion", clientVersion());
        // When built from UInfoSingleton.createInstallKey, this is the install ID generated just
        // before.
        mMap.put("install_key", UInfoSingleton.getInstance().getInstallId());
        // Holds the default gateway read from the routing table, not the device's own address, and
        // is null when no default route is found or reading fails.
        mMap.put("ip", getDefaultGateway());
        mMap.put("mac", macaddress(ctx));
        mMap.put("lang", language());
        mMap.put("carrier", carrier(ctx));
        mMap.put("src", UInfoSingleton.getInstance().getCallingPackageName());
        mMap.put("installreferrer", UInfoSingleton.getInstance().getInstallReferrer());
        mMap.put("networktype", networkType(ctx));
        // Derived from the su check made in UInfoSingleton.initialize.
        mMap.put("equipment", UInfoSingleton.getInstance().getCracked() ? "crack" : "nocrack");
    }

    public void send() {
        send(URL);
    }

    public void send(String url) {
        // Returns at once; the post and encryption happen on a background thread and the outcome
        // is discarded.
        new CipherPost(mContext, url, mMap).execute();
    }

    /**
     * Always formats in Asia/Shanghai time regardless of device zone, as yyyyMMddHHmmss; an
     * instant of 09:30:00 UTC ends in 173000 because that zone is UTC+8.
     */
    public static String time() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        sdf.setTimeZone(tz);
        return sdf.format(cal.getTime());
    }

    public static int timeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Uses the raw offset, so daylight saving is ignored, and integer division truncates
        // toward zero: +5:30 gives 5 and -3:30 gives -3.
        return tz.getRawOffset() / (1000 * 60 * 60);
    }

    public static String locale() {
        // Only the country code of the default locale, which can be empty if the locale has none.
        return Locale.getDefault().getCountry();
    }

    public static String language() {
        return Locale.getDefault().getLanguage();
    }

    public static String store() {
        return "googlePlay";
    }

    public static String macaddress(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public static int ipaddress(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getIpAddress();
    }

    public static String networkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only a connected active network is classified; any other type, such as Ethernet, and a
        // missing or disconnected network all yield an empty string.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        }
        return "";
    }

    public static String gameVersion(Context ctx) {
        return SystemUtils.getMyVer(ctx);
    }

    public static String clientVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String clientType() {
        return android.os.Build.MODEL;
    }

    public static String deviceId(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the READ_PHONE_STATE permission and can return null on devices without telephony.
        return tm.getDeviceId();
    }

    /**
     * Runs cat on /proc/net/route and converts the gateway column of the first row whose
     * destination is 00000000. Returns null when no such row exists or an IOException occurs.
     */
    public static String getDefaultGateway() {
        Runtime runtime = Runtime.getRuntime();

        Process netstat = null;
        try {
            netstat = runtime.exec("cat /proc/net/route");

            BufferedReader out = new BufferedReader(new InputStreamReader(
                    netstat.getInputStream()));

            String nextline = null;
            while ((nextline = out.readLine()) != null) {
                // デフォルトルート (宛先 00000000) の行からゲートウェイを取り出す
                if (nextline.matches("^\\w+\\s+00000000.*")) {
                    StringTokenizer st = new StringTokenizer(nextline);
                    // Skips the interface and destination tokens; the third token is the gateway
                    // in hex.
                    st.nextToken();
                    st.nextToken();

                    String rtnIp = st.nextToken();

                    return hexIpToDecIp(rtnIp);
                }
            }
        } catch (IOException ex) {
        } finally {
            if (netstat != null) {
                // Running in finally means the process is also destroyed on the early return from
                // inside the loop.
                netstat.destroy();
            }
        }
        return null;
    }

    /**
     * Expects exactly eight hex digits with the least significant byte first, as the kernel writes
     * them, so the octets are reversed: 0101A8C0 gives 192.168.1.1. A shorter string throws
     * StringIndexOutOfBoundsException and non-hex text throws NumberFormatException, neither
     * caught by getDefaultGateway.
     */
    public static String hexIpToDecIp(String hexIp) {
        String octet1 = hexIp.substring(0,2);
        String octet2 = hexIp.substring(2,4);
        String octet3 = hexIp.substring(4,6);
        String octet4 = hexIp.substring(6,8);
        int dec1 = Integer.parseInt(octet1,16);
        int dec2 = Integer.parseInt(octet2,16);
        int dec3 = Integer.parseInt(octet3,16);
        int dec4 = Integer.parseInt(octet4,16);
        return dec4 + "." + dec3 + "." + dec2 + "." + dec1;
    }

    public static String carrier(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator name of the SIM, which is empty when unavailable.
        return tm.getSimOperatorName();
    }
}
