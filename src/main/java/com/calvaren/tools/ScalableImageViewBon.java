/*
 * Draws one Drawable as its background and sizes itself to the height it is given, with a width
 * that keeps the image's aspect ratio. setImage installs the image. releaseImage clears the
 * background and recycles the bitmap, so the image must be a BitmapDrawable by the time
 * releaseImage runs.
 */
package com.calvaren.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ScalableImageViewBon extends View {
	
	private Drawable image;
	
	public ScalableImageViewBon(Context context) {
		super(context);
	}
	
	public ScalableImageViewBon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScalableImageViewBon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/** The overridden method sets the image to be maximum height for its container
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		
		
		if(image == null) {
			setMeasuredDimension(10,10);
			return;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// For example, a 200x100 image measured at height 300 gets width 200*300/100 = 600. The
		// height spec's mode is not checked; only its size is used.
		int width = (image.getIntrinsicWidth() * height) / image.getIntrinsicHeight();
		
		setMeasuredDimension(width, height);		
	}
	
	public void setImage(Drawable image) {
		this.image = image;
		setBackgroundDrawable(image);
	}

	public void releaseImage() {
		// The background goes transparent before recycling so the view no longer draws the bitmap
		// once it is recycled.
		setBackgroundColor(Color.TRANSPARENT);
		if(image != null) {
			((BitmapDrawable)image).getBitmap().recycle();
			image = null;
		}
	}
	
}
