/*
 * Runs TozedPrinterHelper under Robolectric and checks it by reading back what the Printer class
 * logged under the tag Printer, along with the BMP file it saves and the QR bytes it returns. Each
 * test compares the ordered list of logged printer calls with an expected list built from OPEN and
 * BLANK, so an extra, missing or reordered call fails. The printer stays open between helper
 * calls, so the @Before step closes it and clears the log before every test.
 */
package ru.quaralix.cachboxtouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TozedPrinterHelperTest {

    /**
     * Printer logs "print " followed by its text, so this is the line for a print of 100 spaces; a
     * print with the blank flag set is expected to end with it and then closePrinter.
     */
    private static final String BLANK = "print " + " ".repeat(100);
    /**
     * Port 4 with an empty path and param, which leave the two trailing spaces, then
     * initialPrinter and chroma 40.
     */
    private static final List<String> OPEN = Arrays.asList("openPrinter 4  ", "initialPrinter", "setChroma 40");

    /** What reached the Printer stand-in, in order. */
    private static List<String> printerCalls() {
        List<String> calls = new ArrayList<>();
        // ShadowLog keeps log calls in order, so these messages are the printer calls in the order
        // they were made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Printer")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static List<String> calls(List<String> first, String... rest) {
        // Copies first because OPEN comes from Arrays.asList, which is fixed-size and would throw
        // on addAll.
        List<String> all = new ArrayList<>(first);
        all.addAll(Arrays.asList(rest));
        return all;
    }

    @Before
    public void closePrinter() {
        // The helper keeps the printer open between calls; a print that ends with the blank line
        // closes it, so every test starts from a closed printer.
        TozedPrinterHelper.print8BitBMP(new byte[0], true);
        // Drops the calls this step itself logged, so each test's printerCalls() sees only its own
        // calls.
        ShadowLog.clear();
    }

    @Test
    public void createQrCodeGivesHeaderAndPaddedRowsMostSignificantBitFirst() {
        // Version 1 QR: 21 modules and a 4-module quiet zone on each side make 29 px, 4 bytes a row
        byte[] data = TozedPrinterHelper.createQrCode("hello", 29, 29, 11);

        // An 8-byte header plus 29 rows of 4 bytes gives 124 bytes.
        assertEquals(8 + 4 * 29, data.length);
        // Width and then height, each a big-endian int.
        assertArrayEquals(new byte[] {0, 0, 0, 29, 0, 0, 0, 29}, Arrays.copyOf(data, 8));
        // Row 10 holds the timing pattern between the finder patterns: black at x 4..10, every
        // other x from 12 to 16, and x 18..24
        byte[] row10 = Arrays.copyOfRange(data, 8 + 10 * 4, 8 + 11 * 4);
        // The most significant bit is the leftmost pixel: 0x0F sets x 4..7, 0xEA sets x 8..10, 12
        // and 14, 0xBF sets x 16 and 18..23, and 0x80 sets x 24.
        assertArrayEquals(new byte[] {0x0F, (byte) 0xEA, (byte) 0xBF, (byte) 0x80}, row10);
        for (int y = 0; y < 29; y++) {
            // x 29..31 fall in the low three bits of each row's last byte and must stay clear.
            assertEquals("padding bits of row " + y, 0, data[8 + y * 4 + 3] & 0x07);
        }
    }

    @Test
    public void createQrCodeOfEmptyContentGivesEmptyHeader() {
        // Empty content still yields the 8-byte header, with width and height 0 instead of the
        // requested 100.
        assertArrayEquals(new byte[8], TozedPrinterHelper.createQrCode("", 100, 100, 11));
    }

    @Test
    public void printStringWithBlankPrintsTheTextAsSavedOneBitBmp() throws Exception {
        TozedPrinterHelper.printStringWithBlank("Total: 100.00\nThank you!");

        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO/lastPrindedCheck.bmp");
        byte[] bmp = Files.readAllBytes(saved.toPath());
        ByteBuffer header = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets follow AndroidBmpUtil's layout: width at 18, height at 22 and bits per pixel at
        // 28.
        int height = header.getInt(22);
        assertEquals('B', bmp[0]);
        assertEquals('M', bmp[1]);
        assertEquals(380, header.getInt(18));
        assertEquals(1, header.getShort(28));
        assertTrue(height > 0);
        // A 380 px row takes (380 + 31) / 32 * 4 = 48 bytes, after the 62-byte header.
        assertEquals(62 + 48 * height, bmp.length);
        assertTrue("black pixels", hasSetBit(bmp, 62));

        // printBMP receives the whole saved file, header included.
        assertEquals(calls(OPEN, "printBMP " + bmp.length, BLANK, "closePrinter"), printerCalls());
    }

    @Test
    public void printStringWithoutBlankLeavesThePrinterOpen() {
        TozedPrinterHelper.printString("Receipt", false);
        List<String> calls = printerCalls();
        assertFalse(calls.contains(BLANK));
        assertFalse(calls.contains("closePrinter"));

        ShadowLog.clear();
        TozedPrinterHelper.printStringWithBlank("Receipt");
        calls = printerCalls();
        // still open: no second openPrinter
        assertEquals(Arrays.asList(BLANK, "closePrinter"), calls.subList(1, calls.size()));
        // The first call's byte count depends on the rendered height, so only its prefix is
        // checked.
        assertTrue(calls.get(0).startsWith("printBMP "));
    }

    @Test
    public void printBmpPrintsOver2000RowsInTwoChunks() {
        TozedPrinterHelper.printBMP(new byte[62 + 2001 * 48]);

        // 2001 rows split after 2000: the first printBMP gets the header plus 96000 bytes (96062),
        // the second the header plus the one row left (110).
        assertEquals(calls(OPEN, "printBMP " + (62 + 2000 * 48), "printBMP " + (62 + 48), BLANK, "closePrinter"),
                printerCalls());
    }

    @Test
    public void print8BitBmpOfShortInputPrintsNothing() {
        TozedPrinterHelper.print8BitBMP(new byte[61], false);

        // 61 bytes is one short of the 62-byte header, so nothing follows OPEN, and the printer is
        // not closed because the blank flag is false.
        assertEquals(OPEN, printerCalls());
    }

    @Test
    public void getPrinterVersionHandsTheVersionToTheQtSide() {
        String version = TozedPrinterHelper.getPrinterVersion("");

        assertEquals("1.0", version);
        // The shadow of TozedPrinterHelperSignals logs the native call under the tag QtSide.
        assertEquals("sendPrinterVersion 1.0", ShadowLog.getLogsForTag("QtSide").get(0).msg);
    }

    @Test
    public void getPrinterStatus2SetsThePrinterUp() {
        assertEquals(0, TozedPrinterHelper.getPrinterStatus2(""));

        assertEquals(calls(OPEN, "getPrinterStatus", "setAlignType 1", "setLeftMargin 1",
                "setLineSpacingByDotPitch 3", "setPrintOrientation 0"), printerCalls());
    }

    @Test
    public void getPrinterStatus2WithParamMakesATestPrint() {
        assertEquals(0, TozedPrinterHelper.getPrinterStatus2("test"));

        List<String> calls = printerCalls();
        // "print  " is a print of one space; the test print ends with these six calls.
        assertEquals(Arrays.asList("setChroma 40", "setFont 1", "setLineSpacingByDotPitch 3", "print  ",
                "setChroma 40", "print  "), calls.subList(calls.size() - 6, calls.size()));
    }

    /**
     * From 62 on, only pixel rows are scanned, where a set bit is a black pixel.
     */
    private static boolean hasSetBit(byte[] data, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] != 0) {
                return true;
            }
        }
        return false;
    }
}
