/*
 * Checks that GhLogger.addLogString appends one line per call to quaralix/logs/log_java_<tag>.txt
 * under external storage, each line a time with milliseconds, a colon and the text. It also checks
 * that nothing is written when that folder is absent.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GhLoggerTest {

    private final File logs = new File(Environment.getExternalStorageDirectory(), "quaralix/logs");

    @Test
    public void addLogStringAppendsTimestampedLines() throws Exception {
        // mkdirs answers false if the folder already exists, so this also asserts that the test
        // starts without it.
        assertTrue(logs.mkdirs());
        GhLogger.addLogString("kkm", "shift opened");
        GhLogger.addLogString("kkm", "receipt 1 printed");

        List<String> lines = Files.readAllLines(new File(logs, "log_java_kkm.txt").toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: shift opened"));
        assertTrue(lines.get(1), lines.get(1).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: receipt 1 printed"));
    }

    @Test
    public void addLogStringWritesNothingWithoutTheLogsFolder() {
        GhLogger.addLogString("kkm", "lost");

        // The folder still does not exist, so the logger did not create it.
        assertFalse(logs.exists());
    }
}
