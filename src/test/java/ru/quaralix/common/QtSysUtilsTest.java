/*
 * Checks QtSysUtils against Robolectric shadows: reboot through the power manager, power off
 * through a shutdown intent, uptime from the system clock, memory from the activity manager, the
 * IMEI from the telephony manager, and clock setting through the alarm service. For the clock,
 * withAlarmService builds a context whose alarm manager is wired to a recording proxy. The test
 * then sees the exact milliseconds passed down, or it can remove the service to force a failure.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IAlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class QtSysUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The clock times the alarm service was asked to set, as the device's service would see them. */
    private final List<Long> timesSet = new ArrayList<>();

    /** A context whose alarm service records the times it is asked to set, or that has none. */
    private Context withAlarmService(boolean present) {
        // A dynamic proxy implements the service interface: setTime records its argument and
        // answers true, and every other method answers null.
        IAlarmManager service = (IAlarmManager) Proxy.newProxyInstance(IAlarmManager.class.getClassLoader(),
                new Class<?>[] {IAlarmManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setTime")) {
                        timesSet.add((Long) args[0]);
                        return true;
                    }
                    return null;
                });
        // AlarmManager has no public constructor, so it is built by reflection around the proxy.
        AlarmManager alarms = ReflectionHelpers.callConstructor(AlarmManager.class,
                ClassParameter.from(IAlarmManager.class, service), ClassParameter.from(Context.class, app));
        return new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                // Only the alarm service is replaced, either by the recording manager or by null;
                // every other service still comes from the application.
                return Context.ALARM_SERVICE.equals(name) ? (present ? alarms : null) : super.getSystemService(name);
            }
        };
    }

    @Test
    public void rebootAsksThePowerManager() {
        QtSysUtils.reboot(app);

        // One call should yield exactly one reboot request.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    @Test
    public void poweroffStartsTheShutdownRequestWithoutConfirmation() {
        QtSysUtils.poweroff(app);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", intent.getAction());
        // The default is true, so the check fails if the extra is missing as well as if it is
        // true.
        assertFalse(intent.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and no
        // other flag is expected.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void uptimeCountsMillisecondsSinceBoot() {
        long before = QtSysUtils.uptime();
        // Moving the shadow clock 5 s forward must raise uptime by exactly 5000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        assertEquals(5000, QtSysUtils.uptime() - before);
    }

    @Test
    public void memoryIsWhatTheDeviceReports() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 2L << 30;
        info.availMem = 700L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        assertEquals(2L << 30, QtSysUtils.getTotalSystemMemory(app));
        assertEquals(700L << 20, QtSysUtils.getAvailableSystemMemory(app));
    }

    @Test
    public void setDateTimeSetsTheClock() {
        Context ctx = withAlarmService(true);
        // The millisecond overload should pass its value through unchanged, as checked on
        // timesSet.get(0).
        QtSysUtils.setDateTime(ctx, 1765880000000L);
        assertTrue(QtSysUtils.setDateTime(ctx, 2026, 12, 16, 10, 20, 30));

        Calendar expected = Calendar.getInstance();
        // Calendar months are 0-based, so DECEMBER matches the 12 passed to setDateTime.
        expected.set(2026, Calendar.DECEMBER, 16, 10, 20, 30);
        assertEquals(2, timesSet.size());
        assertEquals(1765880000000L, (long) timesSet.get(0));
        // the month is 1-based; milliseconds keep the current value
        assertEquals(expected.getTimeInMillis() / 1000, timesSet.get(1) / 1000);
    }

    @Test
    public void setDateTimeAnswersFalseOnFailure() {
        // With no alarm service, the call is expected to answer false rather than throw.
        assertFalse(QtSysUtils.setDateTime(withAlarmService(false), 2026, 12, 16, 10, 20, 30));
    }

    @Test
    public void getImeiIsThePhonesDeviceId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        assertEquals("356938035643809", QtSysUtils.getIMEI(app));
    }
}
