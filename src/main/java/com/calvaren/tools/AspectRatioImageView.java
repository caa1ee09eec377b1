/*
 * Changes only the width step of ScalableImageView's measuring; the parent then works out the
 * height from this width and the image's ratio.
 */
package com.calvaren.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * ScalableImageView that is as wide as it is allowed to be, with the height that keeps its image's
 * aspect ratio. For a layered image the ratio is that of the largest layer.
 */
public class AspectRatioImageView extends ScalableImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * All the room given, even past the image's own width; the image's width only when the room
	 * is unbounded.
	 */
	@Override
	int measureWidth(Drawable image, int widthMeasureSpec) {
		// Example: a 100x50 image given at most 400 px gets width 400 and, with a free height,
		// height 200; given UNSPECIFIED it gets 100 and 50.
		return MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? image
				.getIntrinsicWidth() : MeasureSpec.getSize(widthMeasureSpec);
	}
}
