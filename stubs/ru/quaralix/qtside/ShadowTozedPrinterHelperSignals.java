/*
 * Stand-in for the app's Qt (C++) side, which is not here: a Robolectric shadow that receives
 * what the Java helpers send it and logs it under the tag "QtSide".
 */
package ru.quaralix.qtside;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.quaralix.cachboxtouch.TozedPrinterHelperSignals;

@Implements(TozedPrinterHelperSignals.class)
public class ShadowTozedPrinterHelperSignals {

    @Implementation
    protected static void sendPrinterVersion(String version) {
        Log.i("QtSide", "sendPrinterVersion " + version);
    }
}
