package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class WifiScanResult extends JsonableModel
{
    /***********************************************
     * Constants
     ***********************************************/

    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_SSID = "sid";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_BSSID = "bid";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_LEVEL = "lv";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_FREQUENCY = "fr";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_CONNECTED = "con";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_TIMESTAMP = "ap_ts";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_AUTHENTICATION_ENABLED = "auth";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String KEY_CAPABILITIES = "cp";

    /**
     * find() matches anywhere in the capabilities text: "[WPA2-PSK-CCMP][ESS]" counts as secured,
     * while "[ESS]" does not.
     */
    static final Pattern WEP_OR_WPA_PATTERN = Pattern.compile("(WPA)|(WEP)");

    /***********************************************
     * Private
     ***********************************************/

    @JsonField(key = KEY_SSID)
    private String ssid;

    @JsonField(key = KEY_BSSID)
    private String bssid;

    @JsonField(key = KEY_CAPABILITIES)
    private String capabilities;

    @JsonField(key = KEY_LEVEL)
    private int level;

    @JsonField(key = KEY_FREQUENCY)
    private int frequency;

    @JsonField(key = KEY_CONNECTED)
    private boolean connected;

    /**
     * Null when unknown. Only the ScanResult constructor sets it, and only on API 17 and above.
     */
    @JsonField(key = KEY_TIMESTAMP)
    protected Long timestamp;

    @JsonField(key = KEY_AUTHENTICATION_ENABLED)
    private boolean authenticationEnabled;

    /***********************************************
     * Init Methods
     ***********************************************/

    public WifiScanResult()
    {
    }

    @SuppressLint("ObsoleteSdkInt")
    public WifiScanResult(ScanResult scanResult)
    {
        this(scanResult.SSID, scanResult.BSSID, scanResult.capabilities, scanResult.level, scanResult.frequency);

        // ScanResult.timestamp is available only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.timestamp = convertTimestamp(scanResult.timestamp);
        }
    }

    public WifiScanResult(String ssid, String bssid, String capabilities, int level, int frequency)
    {
        this.ssid = ssid;
        // Lowercased with Locale.US so the result does not depend on the device locale.
        // Differently cased addresses then match in equals and hashCode.
        this.bssid = (bssid != null) ? bssid.toLowerCase(Locale.US) : bssid;
        this.capabilities = capabilities;
        this.level = level;
        this.frequency = frequency;

        // Derived once from capabilities; null capabilities gives false.
        this.authenticationEnabled = isSecured(capabilities, WEP_OR_WPA_PATTERN);
    }


    /***********************************************
     * Getters
     ***********************************************/

    public String getSsid()
    {
        return ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean isConnected()
    {
        return connected;
    }

    /**
     * No constructor sets connected, so it stays false until this is called. It takes part in
     * equals and hashCode.
     */
    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public boolean hasTimestamp()
    {
        return (timestamp != null);
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public boolean isAuthenticationEnabled()
    {
        return authenticationEnabled;
    }

    /***********************************************
     * hashCode() and equals()
     ***********************************************/

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiScanResult that = (WifiScanResult) o;

        if (level != that.level) return false;
        if (frequency != that.frequency) return false;
        if (connected != that.connected) return false;
        if (authenticationEnabled != that.authenticationEnabled) return false;
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        if (capabilities != null ? !capabilities.equals(that.capabilities) : that.capabilities != null)
            return false;
        return !(timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null);

    }

    @Override
    public int hashCode()
    {
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (authenticationEnabled ? 1 : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "NetworkScanResult{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", level=" + level +
                ", frequency=" + frequency +
                ", connected=" + connected +
                ", timestamp=" + timestamp +
                ", authenticationEnabled=" + authenticationEnabled +
                '}';
    }

    /***********************************************
     * Helper methods
     ***********************************************/

    // Converts a scan timestamp in microseconds since boot to wall-clock milliseconds
    private long convertTimestamp(long timestamp)
    {
        long sysTime = System.currentTimeMillis();
        long bootTime = SystemClock.elapsedRealtime();
        // This is the wall-clock time of boot. Example: now 1,000,000 ms with 400,000 ms since
        // boot gives boot at 600,000. A scan at 350,000,000 µs then becomes 350,000 + 600,000 =
        // 950,000 ms.
        long updateTime = sysTime - bootTime;

        return TimeUnit.MICROSECONDS.toMillis(timestamp) + updateTime;
    }

    public static boolean isSecured(String capabilities, Pattern pattern)
    {
        // Null capabilities counts as not secured.
        if (capabilities == null)
            return false;

        return pattern.matcher(capabilities).find();
    }
}
