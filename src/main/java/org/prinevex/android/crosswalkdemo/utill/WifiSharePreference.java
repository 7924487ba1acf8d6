/*
 * Stores a WiFi printer's IP and port as strings in SharedPreferences, committing each value
 * synchronously as soon as it is set; a key that was never written reads back as an empty string.
 */
package org.prinevex.android.crosswalkdemo.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiSharePreference {

    private Context context = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    private static final String WIFI_CONFIG = "wifi_config";

    private static final String WIFI_IP = "wifi_IP";
    private static final String WIFI_PORT = "wifi_port";

    public WifiSharePreference(Context context) {
        this.context = context;
        // The file is opened under the literal name "WIFI_CONFIG"; changing that name would lose
        // the values already saved.
        this.sharedPreferences = context.getSharedPreferences("WIFI_CONFIG", Context.MODE_WORLD_READABLE);
        this.editor = sharedPreferences.edit();
    }

    public String getIP() {
        return sharedPreferences.getString(WIFI_IP, "");
    }

    public void setIP(String ip) {
        editor.putString(WIFI_IP, ip);
        editor.commit();
    }

    public String getPort() {
        return sharedPreferences.getString(WIFI_PORT, "");
    }

    public void setPort(String port) {
        editor.putString(WIFI_PORT, port);
        editor.commit();
    }
}
