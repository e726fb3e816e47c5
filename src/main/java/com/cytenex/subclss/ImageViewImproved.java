package com.cytenex.subclss;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView forced square, its side taken from the height it is given.
 */
public class ImageViewImproved extends ImageView {

	private static final String TAG = ImageViewImproved.class.getSimpleName();

	public ImageViewImproved(Context context) {
		super(context);
	}

	public ImageViewImproved(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewImproved(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is ignored, so in a wrap_content or unbounded height the size can be
		// zero.
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Square view sized by the available height. Both sides set EXACTLY, so the parent's
		// width limit does not shrink the square.
		super.onMeasure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
