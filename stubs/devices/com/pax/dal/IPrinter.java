package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): the receipt printer. Each printed bitmap
 * becomes a PNG file (print-1.png, print-2.png, …) in the folder named by the system property
 * pax.prints (default: pax-prints under java.io.tmpdir).
 */
public class IPrinter {
    private static int printed;

    public void init() throws PrinterDevException {
    }

    public void printBitmap(Bitmap bitmap) throws PrinterDevException {
        File folder = new File(System.getProperty("pax.prints", new File(System.getProperty("java.io.tmpdir"), "pax-prints").getPath()));
        folder.mkdirs();
        File file;
        synchronized (IPrinter.class) {
            file = new File(folder, "print-" + (++printed) + ".png");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new PrinterDevException("cannot write " + file + ": " + e);
        }
    }

    /**
     * 0: printed.
     */
    public int start() throws PrinterDevException {
        return 0;
    }
}
