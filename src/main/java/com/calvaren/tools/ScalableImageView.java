/*
 * onMeasure finds the width through measureWidth, a package-visible hook that subclasses such as
 * AspectRatioImageView change. It then derives the height from that width and the image's
 * intrinsic ratio.
 */
package com.calvaren.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose free side follows the aspect ratio of its image: with a width set by the layout
 * the height is worked out, and with wrap_content the image's own width is used, up to the room
 * given. Without an image, or with one of no intrinsic size, it measures like a plain ImageView.
 */
public class ScalableImageView extends ImageView {

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable image = getDrawable();
		// This guard also keeps the ratio below from dividing by zero.
		if (image == null || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// A height fixed by the layout is kept; a free one follows the image. For example, a
		// 200x100 image at a width of 600 gets height 300.
		int width = measureWidth(image, widthMeasureSpec);
		// Integer arithmetic truncates, so a 300x200 image at width 100 gives 66; resolveSize
		// keeps an exact height, caps the ratio height at an at-most limit, and takes the ratio
		// height when unbounded.
		int height = resolveSize(width * image.getIntrinsicHeight() / image.getIntrinsicWidth(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * A width fixed by the layout is kept; a free one is the image's own, up to the room given.
	 */
	int measureWidth(Drawable image, int widthMeasureSpec) {
		// Example: a 200 px wide image given at most 150 gets 150, and with an unbounded width
		// gets 200.
		return resolveSize(image.getIntrinsicWidth(), widthMeasureSpec);
	}
}
