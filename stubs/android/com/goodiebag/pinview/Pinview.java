/*
 * Stand-in for the Pinview widget library (not served by any registry here): a plain text field
 * for the one-time code. Only what the app calls: getValue().
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class Pinview extends AppCompatEditText {

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The code typed so far. */
    public String getValue() {
        return getText() == null ? "" : getText().toString();
    }
}
