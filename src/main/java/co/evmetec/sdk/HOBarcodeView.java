/*
 * A frame view that shows a barcode string twice: as text, and as a bitmap that
 * BarcodeRenderer.renderEan13 draws into the inflated image view. The string comes from the
 * hbarcode_barcode XML attribute at construction or later from setBarcode. setBarcode only updates
 * the text and asks for a layout, and each layout pass then redraws the bitmap at the image view's
 * current size. Detaching drops the bitmap, and the next layout after reattaching draws it again.
 */
package co.evmetec.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import co.evmetec.sdk.repo.BarcodeRenderer;

public class HOBarcodeView extends FrameLayout {

    private String barcode;

    private ImageView imageView;
    private TextView barcodeText;

    public HOBarcodeView(Context context) {
        super(context);
        init(null, 0);
    }

    public HOBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HOBarcodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public HOBarcodeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, defStyle);
    }

    /**
     * All constructors end here. The attribute is read and the TypedArray recycled before
     * inflating, so the text view can be filled at once. With no attribute set, the barcode stays
     * null, the text is empty and nothing is drawn until setBarcode.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HOBarcodeView, defStyle, 0);

        barcode = a.getString(
                R.styleable.HOBarcodeView_hbarcode_barcode);
        a.recycle();

        View.inflate(getContext(), R.layout.hbarcode, this);
        imageView = findViewById(R.id.image);
        barcodeText = findViewById(R.id.text);
        barcodeText.setText(barcode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the bitmap while the view is off screen. onLayout rebuilds it once the view is
        // attached and laid out again.
        imageView.setImageBitmap(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Redraws on every layout pass, even when changed is false, so the bitmap always matches
        // the image view's latest size.
        renderBarcode();
    }

    public void setBarcode(String barcode) {
        barcodeText.setText(barcode);
        this.barcode = barcode;
        // Drawing is left to the layout pass this requests. The text changes right away; the
        // bitmap follows at the next onLayout.
        requestLayout();

    }

    private void renderBarcode() {
        // With no barcode nothing is drawn, and any earlier bitmap stays in place.
        if(barcode == null) {
            return;
        }
        final int w = imageView.getWidth();
        final int h = imageView.getHeight();

        try {
            // The barcode is drawn at the ImageView's current pixel size. A WriterException is
            // printed and the previous image is cleared.
            final Bitmap bitmap = BarcodeRenderer.renderEan13(barcode, w, h);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            imageView.setImageBitmap(null);
        }
    }
}
