// Stand-in for the outside credit card text field (no registry here serves it): a plain EditText
// whose getCreditCardNumber gives the digits typed.
package com.alihafizji.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CreditCardEditText extends EditText {

    public CreditCardEditText(Context context) {
        super(context);
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCreditCardNumber() {
        return getText().toString().replaceAll("\\D", "");
    }
}
