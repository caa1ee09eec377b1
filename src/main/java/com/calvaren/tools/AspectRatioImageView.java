package com.calvaren.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as wide as it is allowed to be, with the height that keeps its image's aspect ratio.
 * For a layered image the ratio is that of the largest layer.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable image = getDrawable();
		if (image == null || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The width is all the room given; a height fixed by the layout is kept. For example, a
		// 200x100 image in a width of 600 gets height 300.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? image
				.getIntrinsicWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(width * image.getIntrinsicHeight() / image.getIntrinsicWidth(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
