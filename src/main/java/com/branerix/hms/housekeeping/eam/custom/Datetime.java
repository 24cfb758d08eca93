/*
 * Declares a compound view that inflates the date layout into itself when constructed, so it can
 * be placed in XML or built in code; each constructor calls init() after the matching LinearLayout
 * constructor.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.hms.housekeeping.R;

public class Datetime extends LinearLayout{
    public Datetime(Context context) {
        super(context);
        init();
    }

    public Datetime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Datetime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated views as children of this
        // LinearLayout, not as a separate detached tree.
        inflater.inflate(R.layout.date, this, true);
    }
}
