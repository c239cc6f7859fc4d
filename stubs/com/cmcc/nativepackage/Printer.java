/*
 * Stand-in for the printer device's SDK, which is not here: no paper is printed. Every call
 * answers 0 (success) and logs itself with its arguments under the tag "Printer", so that a run
 * or a test sees what reached the printer.
 */
package com.cmcc.nativepackage;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class Printer {

    private static final String TAG = "Printer";
    private static final String VERSION = "1.0";

    private static int call(String what) {
        Log.i(TAG, what);
        return 0;
    }

    public static int openPrinter(int port, String path, String param) {
        return call("openPrinter " + port + " " + path + " " + param);
    }

    public static int initialPrinter() {
        return call("initialPrinter");
    }

    public static int setChroma(int chroma) {
        return call("setChroma " + chroma);
    }

    public static int print(String text) {
        return call("print " + text);
    }

    public static int closePrinter() {
        return call("closePrinter");
    }

    public static int getPrinterVersion(byte[] version) {
        byte[] text = VERSION.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, version, 0, Math.min(text.length, version.length));
        return call("getPrinterVersion " + version.length);
    }

    public static int getPrinterStatus() {
        return call("getPrinterStatus");
    }

    public static int setAlignType(int type) {
        return call("setAlignType " + type);
    }

    public static int setLeftMargin(int margin) {
        return call("setLeftMargin " + margin);
    }

    public static int setLineSpacingByDotPitch(int pitch) {
        return call("setLineSpacingByDotPitch " + pitch);
    }

    public static int setPrintOrientation(int orientation) {
        return call("setPrintOrientation " + orientation);
    }

    public static int setFont(int font) {
        return call("setFont " + font);
    }

    public static int printBMP(byte[] bmp) {
        return call("printBMP " + bmp.length);
    }
}
