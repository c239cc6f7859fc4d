package ru.quaralix.cachboxtouch;

public class TozedPrinterHelperSignals {

    // Registered and implemented by the app's Qt (C++) side, which receives it as a signal.
    public static native void sendPrinterVersion(String version);
}
