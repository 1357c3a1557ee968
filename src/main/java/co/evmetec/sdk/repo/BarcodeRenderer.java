/*
 * Encodes a string as an EAN-13 barcode with ZXing and draws it into an ARGB bitmap of the given
 * size, black for set modules and white otherwise.
 */
package co.evmetec.sdk.repo;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class BarcodeRenderer {
     public static Bitmap renderEan13(String code, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, width, height);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Samples only row 0 of each column and fills the full column height with that color,
        // since EAN-13 bars are vertical.
        for (int i = 0; i < width; i++) {
            int[] colors = new int[height];
            Arrays.fill(colors, matrix.get(i, 0) ? 0xFF000000 : 0xFFFFFFFF);
            bmp.setPixels(colors, 0, 1, i, 0, 1, height);
        }
        return bmp;
    };
}
