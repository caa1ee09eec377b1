/*
 * A LayerDrawable that drives its own animation: startTransition records the durations and
 * schedules a wake-up, run only invalidates, and every state change happens in draw. draw
 * alternates between a showing phase and a fading phase. phaseStart, state and current are shared
 * by draw and startTransition and are measured on the uptime clock. scheduleSelf and
 * invalidateSelf take effect only once the drawable has a callback, such as the view it is set on.
 */
package com.calvaren.tools;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

/**
 * Shows its layers one after another without end: each stays for the show time, then the next one
 * fades in over it for the fade time, and after the last one comes the first again. Until
 * startTransition is called only the first layer is drawn.
 */
public class CyclicTransitionDrawable extends LayerDrawable implements Runnable {
	/**
	 * The two phases: SHOWING waits out showDuration, and FADING blends in the next layer.
	 */
	private static final int SHOWING = 0;
	private static final int FADING = 1;

	int fadeDuration;
	int showDuration;
	boolean started = false;
	int state = SHOWING;
	/**
	 * Index of the layer fully shown, or faded over while fading.
	 */
	int current = 0;
	/**
	 * Uptime in milliseconds at which the current phase began.
	 */
	long phaseStart;

	public CyclicTransitionDrawable(Drawable[] layers) {
		super(layers);
		// The layers' alpha is changed while drawing. Drawables loaded from resources share their
		// state, so each layer gets its own copy first.
		for (int i = 0; i < getNumberOfLayers(); i++) {
			getDrawable(i).mutate();
		}
	}

	public void startTransition(int fadeDuration, int showDuration) {
		this.fadeDuration = fadeDuration;
		this.showDuration = showDuration;
		started = true;
		state = SHOWING;
		current = 0;
		phaseStart = SystemClock.uptimeMillis();
		// Dropping any earlier wake-up keeps a second start from leaving two pending.
		unscheduleSelf(this);
		scheduleSelf(this, phaseStart + showDuration);
		invalidateSelf();
	}

	/**
	 * While fading, every frame asks for the next one. While showing, one redraw is scheduled for
	 * the moment the next fade begins.
	 */
	@Override
	public void draw(Canvas canvas) {
		// The shown layer is forced back to full alpha, since it may have been the incoming layer
		// of the last fade.
		Drawable shown = getDrawable(current);
		shown.setAlpha(255);
		shown.draw(canvas);
		// Before the start, or with fewer than two layers, there is nothing to cycle.
		if (!started || getNumberOfLayers() < 2)
			return;

		long now = SystemClock.uptimeMillis();
		// Example with a 3000 ms show and a 1000 ms fade: the wake-up at 3000 ms turns this to
		// FADING, a frame at 3500 ms draws the next layer at alpha 127, and the frame at 4000 ms
		// or later makes it current.
		if (state == SHOWING && now - phaseStart >= showDuration) {
			state = FADING;
			phaseStart = now;
		}
		if (state == FADING) {
			int next = (current + 1) % getNumberOfLayers();
			// A fade time of 0 finishes on the first fading frame.
			float done = Math.min(1f, (now - phaseStart) / (float) fadeDuration);
			Drawable incoming = getDrawable(next);
			// The incoming layer is drawn over the shown one, which stays opaque.
			incoming.setAlpha((int) (255 * done));
			incoming.draw(canvas);
			if (done < 1f) {
				invalidateSelf();
			} else {
				current = next;
				state = SHOWING;
				phaseStart = now;
				unscheduleSelf(this);
				// The next fade is timed from the moment this one ended, not from the start of the
				// cycle.
				scheduleSelf(this, phaseStart + showDuration);
			}
		}
	}

	@Override
	public void run() {
		invalidateSelf();
	}
}
