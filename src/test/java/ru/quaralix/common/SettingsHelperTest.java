/*
 * Checks which activity SettingsHelper.showSettingsPage starts for each flag by reading the next
 * started intent from the shadow application. Known flags map to Settings actions, or to an
 * explicit settings component for mobile data. Other flags start nothing, and the app store flag
 * starts the store's launcher activity only when the package manager resolves one.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This is null when the call started no activity, which the tests for other flags rely on.
     */
    private Intent opened(String flag) {
        SettingsHelper.showSettingsPage(flag, app);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachFlagOpensItsSettingsPage() {
        assertEquals(Settings.ACTION_DATE_SETTINGS, opened("date").getAction());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, opened("wifi").getAction());
        // eth gets the general settings page.
        assertEquals(Settings.ACTION_SETTINGS, opened("eth").getAction());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, opened("gsm").getAction());
        Intent mobileData = opened("mobileData");
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", mobileData.getComponent().getClassName());
        // The flag must be exactly FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
        // from the application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, mobileData.getFlags());
    }

    @Test
    public void otherFlagsOpenNothing() {
        assertNull(opened("hkb"));
        assertNull(opened("bluetooth"));
        // the app store opens only when it is installed
        assertNull(opened("appStore"));
    }

    @Test
    public void appStoreOpensTheInstalledStore() {
        ComponentName store = new ComponentName("org.fdroid.fdroid", "org.fdroid.fdroid.MainActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers the store activity with a MAIN/LAUNCHER filter so that the package manager can
        // resolve a launch intent for it.
        pm.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(store, launcher);

        Intent intent = opened("appStore");
        assertEquals(store, intent.getComponent());
        // The launch intent must carry extraTab set to true.
        assertTrue(intent.getBooleanExtra("extraTab", false));
    }
}
