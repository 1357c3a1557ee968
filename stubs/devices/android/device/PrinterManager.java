// Stand-in for the Urovo terminal's thermal printer (android.device.PrinterManager). This host has no
// printer: every status says so (-1), and nothing is printed.
package android.device;

import android.graphics.Bitmap;

public class PrinterManager {
    private static final int NO_PRINTER = -1;

    public int open() {
        return NO_PRINTER;
    }

    public int getStatus() {
        return NO_PRINTER;
    }

    public int setupPage(int width, int height) {
        return NO_PRINTER;
    }

    public int drawBitmap(Bitmap bitmap, int x, int y) {
        return NO_PRINTER;
    }

    public int printPage(int rotate) {
        return NO_PRINTER;
    }

    public int clearPage() {
        return NO_PRINTER;
    }

    public int paperFeed(int height) {
        return NO_PRINTER;
    }

    public int close() {
        return NO_PRINTER;
    }
}
