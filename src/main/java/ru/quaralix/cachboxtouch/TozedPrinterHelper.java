/*
 * Drives a receipt printer through the static Printer API, with three main tasks: turning text
 * into a bitmap and printing it, packing a ZXing barcode matrix into a 1-bit buffer, and printing
 * 1-bit BMP data in chunks that each get their own header. Text printing runs printString →
 * drawText → AndroidBmpUtil.save → printBMP_p, and then optionally printBlankEnd. BMP printing
 * runs printBMP → print8BitBMP → generateBMPHeader → printBMP_p for each chunk. The static flag
 * inited makes the initPrinter methods open the printer only once, until printBlankEnd closes it
 * and resets the flag. The static flag printerIsBusy makes printing wait in 200 ms polls.
 */
package ru.quaralix.cachboxtouch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.cmcc.nativepackage.Printer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ru.quaralix.common.AndroidBmpUtil;

public class TozedPrinterHelper {
   
    /**
     * Status constants; getPrinterStatus returns only TP_ST_NORMAL.
     */
    private final static int TP_ST_NORMAL = 0;
    private final static int TP_ST_NOT_CONNECT = 1;
    private final static int TP_ST_TEMP_HIGH = 2;
    private final static int TP_ST_NO_PAPER = 4;
    private final static int TP_ST_VOLTAGE_LOW = 8;
    
    /**
     * Set by initPrinter and initPrinter2 and cleared by printBlankEnd after closing, so the next
     * print call opens and initialises the printer again.
     */
    private static boolean inited = false;
    /**
     * Polled every 200 ms by printBlankEnd and print8BitBMP before they touch the printer;
     * setPrinterDelay's background thread clears it.
     */
    private static boolean printerIsBusy = false;
    
    /**
     * Writes a JPEG at quality 85 to the external storage root. Because counter stays 0, every
     * call writes the same file name. Failures are only logged.
     */
    private static void saveBitmap(Bitmap bmp)
    {
    	try
    	{
	    	String root = Environment.getExternalStorageDirectory().toString();
	    	Integer counter = 0;
	    	File file = new File(root, "gh_qr_test" + counter + ".jpg");
		    OutputStream fOut = new FileOutputStream(file);
		    bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
		    fOut.flush();
		    fOut.close();
    	}
    	catch(Exception ex)
    	{
    		Log.v("GH_TOZED", ex.toString());   		
    	}
    }
    
    /**
     * Returns an 8-byte header (big-endian width, then height) followed by rows of ceil(width/8)
     * bytes, where the most significant bit is the leftmost pixel and a set bit is a dark module.
     * targetType indexes BarcodeFormat.values(), and that index is read before the try, so an
     * out-of-range value throws to the caller.
     */
    public static byte[] createQrCode(String content, int targetWidth, int targetHeight, int targetType)
    {
    	BarcodeFormat type = BarcodeFormat.values()[targetType];
    	byte[] data;
    	try {
    		MultiFormatWriter writer = new MultiFormatWriter();
    		BitMatrix matrix = writer.encode(content, type, targetWidth, targetHeight);
    		
    		int width = matrix.getWidth();
    		int height = matrix.getHeight();
    		
    		Log.v("GH_TOZED_TAGET_SIZE", String.format("%dx%d", width, height));    		
    		int rowByteSize;    		
    		// Rounds up to whole bytes. For example, width 21 gives 2 full bytes plus 1, so 3
    		// bytes per row, and the last 3 bits stay zero.
    		if((width % 8) == 0)
    			rowByteSize = width / 8;
    		else
    			rowByteSize = (width / 8) + 1;
    		
    		// 8-byte header (big-endian width and height) followed by 1-bit rows
    		data = new byte[rowByteSize * height + 8];    	
    		Arrays.fill(data, (byte)0x00);    		
    		for(int y = 0; y < height; y++)
    		{
    			for(int x = 0; x < width; x++)
    			{
    				if(matrix.get(x, y))
    				{
    					// The offset skips the 8-byte header. For example, with x=10, y=1 and
    					// rowByteSize 3, idx is 1*3+8+1 = 12, and the mask 128>>2 sets bit 0x20.
    					int idx = y * rowByteSize + 8 + x / 8;
    					// The signed byte widens with sign extension, but the cast back to byte
    					// keeps only the low 8 bits, so earlier bits survive the OR.
    					int pixel = data[idx];
    					pixel = (128 >> (x % 8)) | pixel;
    					data[idx] = (byte)pixel;
    				}
    			}
    		}
    	
    		
    		// ByteBuffer is big-endian by default, so wbytes[0] holds the most significant byte of
    		// width.
    		byte[] wbytes = ByteBuffer.allocate(4).putInt(width).array();
    		byte[] hbytes = ByteBuffer.allocate(4).putInt(height).array();
    		data[0] = wbytes[0];
    		data[1] = wbytes[1];
    		data[2] = wbytes[2];
    		data[3] = wbytes[3];
    		data[4] = hbytes[0];
    		data[5] = hbytes[1];
    		data[6] = hbytes[2];
    		data[7] = hbytes[3];
    	}
    	catch(Exception ex)
    	{
    		// If encoding fails, the result is 8 zero bytes: a width and height of 0 with no rows.
    		data = new byte[8];
    		Arrays.fill(data, (byte)0x00);
    		Log.v("GH_TOZED", "I_CANT" + ex.toString());
    	}
    	
    	return data;
    }

    /**
     * Opens the printer with arguments 4, "" and "", initialises it and sets chroma 40, only while
     * inited is false. The results of these calls are ignored.
     */
    public static void initPrinter()
    {
    	if(!inited) {   
    		Printer.openPrinter(4, "", "");
    		Printer.initialPrinter();
    		Printer.setChroma(40);    		
    	}
		inited = true;
    }
    
    /**
     * Feeds a line of spaces after printing, then closes the printer and clears inited, so later
     * print calls reinitialise through initPrinter.
     */
    private static void printBlankEnd() {
           while (printerIsBusy) {
                  try {
                        System.out.println("printBlankEnd printer is busy, wait 200ms");
                        Thread.sleep(200);
                  } catch (Exception e) {
                        System.out.println("Catch exception on printBlankEnd printerIsBusy while loop");
                        e.printStackTrace();            
                  }
           }
          
           String qrBlank = "                                                                                                    ";
           Printer.print(qrBlank);
          
           Printer.closePrinter();
           inited = false;
    }
    
	public static void printStringWithBlank(String strForPrint)
	{
		printString(strForPrint, true);
	}
	
	/**
	 * Renders the text 380 px wide at text size 22, which matches the fixed BMP width used by
	 * generateBMPHeader. It saves the bitmap as a BMP file and prints the bytes that save returns,
	 * initialising first. It always returns "OK". A null needBlank throws when it is unboxed.
	 */
	public static String printString(String strForPrint, Boolean needBlank)
	{
			Bitmap myBitmap = drawText(strForPrint,
					380,
					22);

		// Save the rendered text as BMP and print it
		final String FILENAME = Environment.getExternalStorageDirectory().toString() +  "/DCIM/100ANDRO/lastPrindedCheck.bmp";
		AndroidBmpUtil abmp = new AndroidBmpUtil();
		byte[] byteArray = abmp.save(myBitmap, FILENAME);
                
            printBMP_p(byteArray, needBlank, true);
                
		return "OK";
	}

	
	/**
	 * Passes a 3-byte array preset to 1, 2, 3 to Printer.getPrinterVersion. Whatever it holds
	 * afterwards is decoded with the default charset, sent through TozedPrinterHelperSignals and
	 * returned.
	 */
	public static String getPrinterVersion(String param)
	{
		byte[] version = { 1, 2, 3 };
		initPrinter();
		Printer.getPrinterVersion(version);
		String vers = new String(version);
		
		TozedPrinterHelperSignals.sendPrinterVersion(vers);
		return vers;		
	}
	
	public static int getPrinterStatus(String param)
	{
		return TP_ST_NORMAL;
	}
	
	/**
	 * Returns 0 when already initialised. Otherwise it returns initialPrinter's result, replaced
	 * by setChroma's result only when init gave 0 or 2000. Chroma is set in both branches.
	 */
	public static int initPrinter2()
	{
		int res = 0;
		if(!inited) {   
			Printer.openPrinter(4, "", "");
			res = Printer.initialPrinter();
			if(res == 0 || res == 2000) {
				res = Printer.setChroma(40);
			} else {
				Printer.setChroma(40);
			}
		}
		inited = true;
		return res;
	}
	
	/**
	 * Each setup call runs only while the previous result is 0 or 2000. The first other code stops
	 * the chain and is returned, unless param is non-empty. In that case the result of the last
	 * print replaces it.
	 */
	public static int getPrinterStatus2(String param)
	{
		Log.v("TOZED_HELPER", "getPrinterStatus_received");

		int printRes = initPrinter2();
		if(printRes == 0 || printRes == 2000) {
			printRes = Printer.getPrinterStatus();
		}
		
		if(printRes == 0 || printRes == 2000) {
			printRes = Printer.setAlignType(1);
		}
		
		if(printRes == 0 || printRes == 2000) {
			printRes = Printer.setLeftMargin(1);
		}
		
		if(printRes == 0 || printRes == 2000) {
			printRes = Printer.setLineSpacingByDotPitch(3);
		}
		
		if(printRes == 0 || printRes == 2000) {
			printRes = Printer.setPrintOrientation(0);
		}
		
		// A null or empty param returns the chain result without printing anything.
		if(param == null || param.equals(""))
		{
			
		}
		else
		{
			Printer.setChroma(40);
			Printer.setFont(1);
			Printer.setLineSpacingByDotPitch(3);
			
			Printer.print(" ");
			Printer.setChroma(40);
			
			printRes = Printer.print(" ");
		}
		return printRes;		
	}
	
    
    /**
     * StaticLayout wraps the text to textWidth, so the bitmap height grows with the number of
     * wrapped lines. RGB_565 has no alpha, so the canvas is filled white before the text is drawn
     * in black.
     */
    public static Bitmap drawText(String text, int textWidth, int textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        StaticLayout textLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        
        // Create bitmap and canvas to draw to
        Bitmap b = Bitmap.createBitmap(textWidth, textLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);

        // Draw background
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        c.drawPaint(paint);

        // Draw text
        c.save();
        c.translate(0, 0);
        textLayout.draw(c);
        c.restore();

        return b;
    }

	/**
	 * Clears printerIsBusy on a background thread after 2800 ms per full 200 rows. For example,
	 * 450 rows gives 2*2800 = 5600 ms, and any height under 200 gives 0, which becomes 2800 ms.
	 */
	private static void setPrinterDelay(final int bmpHeight){
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try{
					int delay = (bmpHeight/200)*2800;
					if (delay == 0)
						delay = 2800;
					Thread.sleep(delay);
					printerIsBusy = false;
				}catch(Exception e){
					System.err.println(e);
				}      
			}
		}).start();
    }
	
    /**
     * Reads the little-endian 32-bit height at offset 22 of the BMP info header. For example,
     * bytes D0 07 00 00 give 2000.
     */
    private static int getBMPHeight(byte[] bmp) {
    	
    	int resultHeight = (bmp[22] & 0xFF)    //first byte
                |  (bmp[23] & 0xFF) << 8      //second byte
                |  (bmp[24] & 0xFF) << 16     //third byte
                |  (bmp[25] & 0xFF) << 24;    //fourth byte
    	
    	return resultHeight;
    }
    
	public static void printBMP(byte[] bmpForPrint)
	{
		Log.v("TOZED_HELPER", "printBMP_request");
		
		print8BitBMP(bmpForPrint, true);
	}
	
    /**
     * Waits 14 ms per BMP row after sending the data, so 2000 rows wait 28 s and a zero height
     * waits 500 ms. A negative height makes Thread.sleep throw, and the empty catch swallows it,
     * so there is no wait.
     */
    private static void printBMP_p(byte[] bmpForPrint, boolean needBlank, boolean needInit) {
    	if (needInit)
    		initPrinter();
		Printer.printBMP(bmpForPrint);
		
		int delay = getBMPHeight(bmpForPrint) * 14;
		if (delay == 0){
			delay = 500;
		}	       
		
		try {
			Thread.sleep(delay);
		} catch (Exception e) {
		}
	       
       if (needBlank){
             printBlankEnd();
       }
       
	}
    
    /**
     * Least significant byte first. The top byte's right shift sign-extends, but the byte cast
     * keeps only its low 8 bits.
     */
    private static byte[] fn4BIntToLE (int value) {
          
           byte[] returnArray = { (byte)((value & 0x000000FF)), (byte)((value & 0x0000FF00) >> 8), (byte)((value & 0x00FF0000) >> 16), (byte)((value & 0xFF000000) >> 24) };
          
           return returnArray;
    }
    
    /**
     * Fills a 62-byte header: a 14-byte file header, a 40-byte info header and a 2-entry palette.
     * Width is fixed at 380 px, which is 47.5 bytes at 1 bit per pixel and so 48 bytes per row.
     * Bytes 38–45 keep whatever buf already holds, which is zero for a new array.
     */
    private static void generateBMPHeader(byte[] buf, int expectedSize, int rows, int bytesInOneRow) {
           buf[0] = 0x42;  //B
           buf[1] = 0x4d;  //M
          
           byte[] leValue = fn4BIntToLE(expectedSize);
          
           buf[2] = leValue[0]; //size of BMP file
           buf[3] = leValue[1]; //size of BMP file
           buf[4] = leValue[2]; //size of BMP file
           buf[5] = leValue[3]; //size of BMP file
          
           buf[6] = 0;
           buf[7] = 0;
           buf[8] = 0;
           buf[9] = 0;
          
           buf[10] = 0x3e; //Offset from beginning of file to the beginning of the bitmap data
           buf[11] = 0;          
           buf[12] = 0;
           buf[13] = 0;
          
           buf[14] = 0x28; //Length of BMP Header
           buf[15] = 0;          
           buf[16] = 0;          
           buf[17] = 0;         
          
           leValue = fn4BIntToLE(380);
          
           buf[18] = leValue[0]; //Image Width in Pixels
           buf[19] = leValue[1]; //Image Width in Pixels
           buf[20] = leValue[2]; //Image Width in Pixels
           buf[21] = leValue[3]; //Image Width in Pixels
          
           leValue = fn4BIntToLE(rows);
          
           buf[22] = leValue[0];   //Image Height in Pixels
           buf[23] = leValue[1];   //Image Height in Pixels
           buf[24] = leValue[2];   //Image Height in Pixels
           buf[25] = leValue[3];   //Image Height in Pixels
          
           buf[26] = 1;
           buf[27] = 0;  //Number of Planes (=1) 2 byte
          
           buf[28] = 1;
           buf[29] = 0;  //Bits Per Pixel (1=1Bit, 4=16Bit, 8=256Bit, 16=More than 65536 colours, 24=16 Million Colours, 32=16Million Colours + transparency channel)
           buf[30] = 0;  //Type of Compression (0=none, 1=RLE-8, 2=RLE-4, 3=bitfields)
           buf[31] = 0;
           buf[32] = 0;
           buf[33] = 0;
          
           leValue = fn4BIntToLE(bytesInOneRow * rows);
          
           buf[34] = leValue[0]; //Size of Image Data (including Padding)
           buf[35] = leValue[1]; //Size of Image Data (including Padding)
           buf[36] = leValue[2]; //Size of Image Data (including Padding)
           buf[37] = leValue[3]; //Size of Image Data (including Padding)
        
           // Both the colours-used and the important-colours counts are 2.
           buf[46] = 2;
           buf[47] = 0;
           buf[48] = 0;
           buf[49] = 0;
          
           buf[50] = 2;
           buf[51] = 0;
           buf[52] = 0;
           buf[53] = 0;
          
           // Palette entry 0 is white. Bytes 58–61 stay zero in a fresh buffer, so entry 1 is
           // black and a set bit prints dark.
           buf[54] = (byte)255;
           buf[55] = (byte)255;
           buf[56] = (byte)255;
           buf[57] = 0;
           
    }
    
    /**
     * Treats the input as a 1-bit BMP with a 62-byte header and 48-byte rows. For example, 4500
     * rows print as chunks of 2000, 2000 and 500. Input shorter than 62 bytes gives no rows and
     * prints nothing.
     */
    public static void print8BitBMP(byte[] bmpForPrint, Boolean needBlank)
    {
          initPrinter();
                
           int allRowCount = (bmpForPrint.length - 62) / 48;
          
           int rowsPrinted = 0;
           // Print in chunks of at most 2000 rows, each with its own BMP header
           while (allRowCount > 0) {
                          
                  int expectedRows = 2000;
                  if (allRowCount < 2000) {
                        expectedRows = allRowCount;
                        allRowCount = 0;
                  } else {
                        allRowCount -= 2000;
                  }
                                
                  byte[] printBuff = new byte[62+(expectedRows*48)];
                 
                  generateBMPHeader(printBuff, 62+(expectedRows*48), expectedRows, 48);
                 
                  // BMP rows are stored bottom-up, so copying from the end takes the top of the
                  // image first. With 4500 rows, the chunks start at data rows 2500, 500 and 0.
                  System.arraycopy(bmpForPrint, bmpForPrint.length-((expectedRows+rowsPrinted)*48), printBuff, 62, expectedRows*48);
                  // Clear the low nibble of the last byte of every row
                  for (int i = 62+47; i <= printBuff.length-1; i+=48) {
                	  // Pixels 0–379 end at the high nibble of byte 47, so the low nibble is
                	  // padding past the image width and is kept blank.
                	  printBuff[i] = (byte)(printBuff[i] & 0xF0);
                  }
                  
                  while (printerIsBusy) {
                         try {
                               System.out.println("print8BitBMP printer is busy, wait 200ms");
                               Thread.sleep(200);
                         } catch (Exception e) {
                               System.out.println("Catch exception on print8BitBMP printerIsBusy while loop");
                               e.printStackTrace();            
                         }
                  }
                  
                  // The printer was already opened at the top, so no init is requested here. Each
                  // chunk still waits 14 ms per row inside printBMP_p.
                  printBMP_p(printBuff, false, false);
                  
                  rowsPrinted+= expectedRows;
                                
           }  
           
           // Closing happens only once, after all chunks are printed.
           if (needBlank)
        	   printBlankEnd();
    }
   
}
