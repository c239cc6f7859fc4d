/*
 * Appends one timestamped line per call to a per-prefix text file under external storage, and
 * swallows every failure so logging never interrupts the caller.
 */
package ru.quaralix.common;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GhLogger {

    public static void addLogString(String prefix, String txt ) {
        try {
            String timeStamp = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
            String path=  Environment.getExternalStorageDirectory().toString();
            // Append mode keeps earlier entries; prefix "net" writes to
            // quaralix/logs/log_java_net.txt, and the folder is not created here.
            try (FileOutputStream fOut = new FileOutputStream(path+"/quaralix/logs/log_java_"+prefix+".txt", true);
                 BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fOut))) {
                bufferedWriter.write(timeStamp+": "+txt);
                bufferedWriter.newLine();
            }
        } catch (Exception e) { /*the program must continue*/ }
    }

}
