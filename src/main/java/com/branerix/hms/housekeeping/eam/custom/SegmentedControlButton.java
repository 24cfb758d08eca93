package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * One segment of a RadioGroup shown as a tab: no radio mark, and a bar under the checked segment
 * in the text colour.
 */
public class SegmentedControlButton extends RadioButton {

	private final Paint mPaint = new Paint();

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isChecked()) {
			mPaint.setColor(getCurrentTextColor());
			// The bar is a tenth of the height, e.g. 5 px on a 50 px button.
			canvas.drawRect(0, getHeight() - getHeight() / 10, getWidth(), getHeight(), mPaint);
		}
	}
}
