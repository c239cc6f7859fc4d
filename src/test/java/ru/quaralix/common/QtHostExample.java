/*
 * Sets up what a device would report (phone-state permission, a device id, memory figures and a
 * logs folder), then calls each helper in turn and prints its answer to standard output. The
 * printer calls share the open state that TozedPrinterHelper keeps, and the saved receipt is
 * reprinted from the file that the earlier print wrote. Reboot and power off come last.
 */
package ru.quaralix.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.quaralix.cachboxtouch.TozedPrinterHelper;

/**
 * Example, not a test: plays the app's Qt side, calling each helper once the way it would through
 * JNI, with the application context as its activity, and prints what each gave back. What reaches
 * the printer's and the Qt side's stand-ins shows in the log lines (tags Printer and QtSide).
 * Run: mvn -B test -Dtest=QtHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class QtHostExample {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log to standard output, so the Printer and QtSide lines appear
        // between the printed answers.
        ShadowLog.stream = System.out;
        Application ctx = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();

        // what the device itself would report
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2 GiB total and 700L << 20 is 700 MiB free, which the two memory helpers are
        // expected to echo.
        memory.totalMem = 2L << 30;
        memory.availMem = 700L << 20;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        File logs = new File(storage, "quaralix/logs");
        // addLogString writes only into an existing folder, so the folder is made first.
        logs.mkdirs();
        GhLogger.addLogString("example", "shift opened");
        System.out.println("log: " + Files.readAllLines(new File(logs, "log_java_example.txt").toPath()));

        System.out.println("printer status: " + TozedPrinterHelper.getPrinterStatus2(""));
        System.out.println("printer version: " + TozedPrinterHelper.getPrinterVersion(""));

        TozedPrinterHelper.printStringWithBlank("Receipt No. 1\nTotal: 100.00");
        // printStringWithBlank saves the rendered receipt here; its size is 62 bytes plus 48 bytes
        // per row.
        File check = new File(storage, "DCIM/100ANDRO/lastPrindedCheck.bmp");
        System.out.println("receipt printed, saved as " + check + ": " + check.length() + " bytes");

        byte[] qr = TozedPrinterHelper.createQrCode("https://example.org/receipt/1", 120, 120, 11);
        // The first 8 bytes are the width and height as big-endian ints.
        System.out.println("QR code: header " + Arrays.toString(Arrays.copyOf(qr, 8)) + ", " + qr.length + " bytes");

        TozedPrinterHelper.printBMP(Files.readAllBytes(check.toPath()));
        System.out.println("saved receipt printed again");

        System.out.println("uptime: " + QtSysUtils.uptime() + " ms");
        System.out.println("memory: " + QtSysUtils.getAvailableSystemMemory(ctx) + " of "
                + QtSysUtils.getTotalSystemMemory(ctx) + " bytes free");
        System.out.println("IMEI: " + QtSysUtils.getIMEI(ctx));
        // The month is passed 1-based, as QtSysUtilsTest checks.
        System.out.println("set clock: " + QtSysUtils.setDateTime(ctx, 2026, 12, 16, 10, 20, 30));

        SettingsHelper.showSettingsPage("wifi", ctx);
        // showSettingsPage returns nothing and starts an activity, so the started intent is read
        // from the shadow application.
        System.out.println("wifi settings: " + shadowOf(ctx).getNextStartedActivity());

        QtSysUtils.reboot(ctx);
        // The shadow PowerManager counts reboot requests rather than rebooting.
        System.out.println("reboots asked: "
                + shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
        QtSysUtils.poweroff(ctx);
        // Power off is requested through a started activity, read back the same way as the
        // settings intent.
        System.out.println("power off: " + shadowOf(ctx).getNextStartedActivity());
    }
}
