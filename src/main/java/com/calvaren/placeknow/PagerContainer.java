/*
 * Lets a ViewPager narrower than its frame show and react to neighbouring pages. onFinishInflate
 * finds the pager and listens to its scrolling, which turns frame redraws on until it is idle.
 * onTouchEvent re-aims stray touches at the pager.
 */
package com.calvaren.placeknow;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame placed in XML around one ViewPager that is narrower than the frame. Children are not
 * clipped, so the neighbouring pages show beside the current one, and a swipe that starts on them
 * (outside the pager's own bounds) is passed on to the pager.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private boolean mNeedsRedraw = false;
	/**
	 * Where the current gesture went down, in this frame's coordinates; it is set on ACTION_DOWN
	 * and reused for every later event of the gesture.
	 */
	private Point mInitialTouch = new Point();

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The pager is the ViewPager child declared inside this frame in the layout.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewPager) {
				mPager = (ViewPager) child;
				mPager.setOnPageChangeListener(this);
				break;
			}
		}
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	/**
	 * Reached only for touches that the pager itself did not take, i.e. on the side pages. The
	 * event is moved into the pager's coordinates so that it starts in the pager's middle, and the
	 * pager scrolls with it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialTouch.x = (int) ev.getX();
			mInitialTouch.y = (int) ev.getY();
		}
		// Every event gets the same shift, so the finger's motion is kept. With a 600 x 400 pager
		// and a touch down at (50, 200), each event moves by (250, 0): the down lands at (300,
		// 200), and a later move to (80, 200) arrives at (330, 200).
		ev.offsetLocation(mPager.getWidth() / 2 - mInitialTouch.x,
				mPager.getHeight() / 2 - mInitialTouch.y);
		return mPager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The side pages are drawn outside the pager, so the frame is redrawn while it scrolls.
		if (mNeedsRedraw)
			invalidate();
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
	}
}
