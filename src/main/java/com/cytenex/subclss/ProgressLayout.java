package com.cytenex.subclss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytenex.mazata.R;

/**
 * A row of step indicators in which exactly one child image is shown filled.
 */
public class ProgressLayout extends LinearLayout {

	/** Drawables for an inactive and an active step */
	private static final int[] drawables = new int[] {
		R.drawable.radio_btn_clean,
		R.drawable.radio_btn_filled,
	};
	
	/** Index of the currently active step */
	private int progress = 0;

	public ProgressLayout (Context context) {
		super(context);
	}

	public ProgressLayout (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public ProgressLayout (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Clears the previously active step and marks the given one, capped at 9.
	 * @param progress : The progress that you want to show
	 */
	public void setProgress (int progress) {
		// The old step is cleared first so only one indicator stays filled.
		ImageView iv = (ImageView) this.getChildAt(this.progress);
		if (iv != null)
			iv.setImageResource(drawables[0]);
		
		// Values above 9 are clamped, but negatives are not; getChildAt returns null for them, so
		// nothing is filled.
		this.progress = (progress > 9)? 9 : progress;
		iv = (ImageView) this.getChildAt(this.progress);
		if (iv != null)
			iv.setImageResource(drawables[1]);
		
	}
}
