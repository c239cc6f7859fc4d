/*
 * Opens a system settings screen, or another app, picked by a short string key, then starts it as
 * a new task.
 */
package ru.quaralix.common;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SettingsHelper {

    private static SettingsHelper m_instance;

    public SettingsHelper() {
        m_instance = this;
    }


    public static void showSettingsPage(String stsFlag, Context ctx ) {

        Intent intent = null;

        // Each key is tested in turn and a later match would replace intent; an unrecognised key
        // leaves it null, so nothing starts.
        if (stsFlag.equals("appStore")) {
            // The launch intent is null when that package is not installed, so the extra is added
            // only after the check.
            intent = ctx.getPackageManager().getLaunchIntentForPackage("org.fdroid.fdroid");
            if (intent != null) {
                intent.putExtra("extraTab", true);
            }
        }

        if (stsFlag.equals("date")) {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }

        if (stsFlag.equals("wifi")) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }

        if (stsFlag.equals("eth")) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }

        if (stsFlag.equals("mobileData")) {

            intent = new Intent(Settings.ACTION_SETTINGS);
            // The explicit class sends this intent to the data usage screen of the settings app
            // instead of the general page.
            intent.setClassName("com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity");
        }

        if (stsFlag.equals("gsm")) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }

        if (stsFlag.equals("hkb")) { }

        if(intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }


}
