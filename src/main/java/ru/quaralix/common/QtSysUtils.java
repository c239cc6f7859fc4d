/*
 * Static helpers that reach Android system services through a passed Context: reboot and shutdown,
 * uptime, memory figures, setting the clock and reading the device identifier. Each method looks
 * up its service on every call and shares no state. reboot, poweroff and the field-based
 * setDateTime catch their exceptions, while the other methods let them reach the caller.
 */
package ru.quaralix.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

class QtSysUtils
{

    public static void reboot(Context ctx) {

        try {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // A null reason requests a plain reboot; if the call is refused, the exception is
            // printed and the method returns.
            pm.reboot(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void poweroff(Context ctx) {

        try {
            Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            // Setting the confirm extra to false asks for shutdown without a confirmation dialog.
            intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            // NEW_TASK is needed because ctx may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static long uptime() {
        // Milliseconds since boot, including time spent in deep sleep.
        return SystemClock.elapsedRealtime();
    }

    public static long getTotalSystemMemory(Context ctx) {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static long getAvailableSystemMemory(Context ctx) {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }


    public static void setDateTime( Context ctx, long datetime ) {

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // datetime is wall-clock milliseconds since the epoch, passed through unchanged.
        am.setTime(datetime);
    }



public static boolean setDateTime( Context ctx,
                                   int year, int month, int day,
                                   int hour, int min, int sec ) {

    boolean ret = false;
        try {

            // Calendar months are zero-based
            month -= 1;
            Calendar c = Calendar.getInstance();
            // Fields are read in the default time zone, so month 1 here is already 0, meaning
            // January, and the milliseconds field keeps its current value.
            c.set(year,month,day,hour,min,sec);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // ret becomes true only if setTime returns without throwing.
            am.setTime(c.getTimeInMillis());
            ret = true;

        } catch (Exception e) {
            Log.e("GH_LOG", e.toString());
        }

        return ret;
}


public static String getIMEI(Context ctx ) {

        TelephonyManager mngr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return mngr.getDeviceId();
}

}
