package co.evmetec.sdk.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The text field of the POS forms (POS name, phone, email, ID number), placed inside a
 * TextInputLayout. Its callers use only what an EditText offers; layouts inflate it through the
 * constructor below.
 */
public class POSEditText extends TextInputEditText {

    public POSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
