package ru.quaralix.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AndroidBmpUtil {

    private static final int HEADER_SIZE = 62;

    /**
     * Returns the bitmap as an uncompressed 1-bit BMP (palette entry 0 white, 1 black, rows
     * bottom-up and padded to 4 bytes) and writes it to fileName. A failed write is only logged,
     * so the caller can still print the bytes.
     */
    public byte[] save(Bitmap bitmap, String fileName) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = ((width + 31) / 32) * 4;
        int imageSize = rowBytes * height;

        ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + imageSize).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 'B').put((byte) 'M').putInt(HEADER_SIZE + imageSize).putInt(0).putInt(HEADER_SIZE);
        buf.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 1);
        buf.putInt(0).putInt(imageSize).putInt(0).putInt(0).putInt(2).putInt(2);
        buf.putInt(0x00FFFFFF).putInt(0);

        byte[] data = buf.array();
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            // BMP rows are stored bottom-up
            int rowStart = HEADER_SIZE + (height - 1 - y) * rowBytes;
            for (int x = 0; x < width; x++) {
                int c = pixels[x];
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 128) {
                    data[rowStart + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }

        try {
            File file = new File(fileName);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                fOut.write(data);
            }
        } catch (Exception e) {
            Log.e("GH_BMP", "can't save " + fileName + ": " + e);
        }
        return data;
    }
}
