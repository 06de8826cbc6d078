package org.solvonex.recognizer.sod;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws StrokePaths in stroke order. startAnimation shows the strokes one at a time, one more
 * every animation delay; otherwise all strokes are shown.
 */
public class StrokeOrderView extends View {
	private StrokePaths strokePaths;

	private boolean annotateStrokes;
	private float annotationTextSize = 12f;
	private int animationDelay;

	// Strokes shown while an animation runs; -1 when no animation runs and all are shown.
	private int shownStrokes = -1;

	/**
	 * Each tick shows one more stroke. After the last one it sets -1, which draws every stroke and
	 * ends the ticks. With 3 strokes the view shows 0, 1, 2, then all.
	 */
	private Runnable nextStroke = new Runnable() {
		@Override
		public void run() {
			shownStrokes++;
			if (shownStrokes < strokePaths.getStrokeCount())
				postDelayed(this, animationDelay);
			else
				shownStrokes = -1;
			invalidate();
		}
	};

	public StrokeOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrokePaths(StrokePaths strokePaths) {
		// Stops a running animation, so its ticks do not count against the new strokes.
		removeCallbacks(nextStroke);
		shownStrokes = -1;
		this.strokePaths = strokePaths;
	}

	public void setAnnotateStrokes(boolean annotateStrokes) {
		this.annotateStrokes = annotateStrokes;
	}

	public void setAnnotationTextSize(float annotationTextSize) {
		this.annotationTextSize = annotationTextSize;
	}

	public void setAnimationDelay(int animationDelay) {
		this.animationDelay = animationDelay;
	}

	/**
	 * Starts from an empty view and adds one stroke every animation delay.
	 */
	public void startAnimation() {
		if (strokePaths == null)
			return;

		removeCallbacks(nextStroke);
		// 0 draws an empty view until the first tick.
		shownStrokes = 0;
		invalidate();
		postDelayed(nextStroke, animationDelay);
	}

	public void clear() {
		removeCallbacks(nextStroke);
		shownStrokes = -1;
		strokePaths = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (strokePaths == null)
			return;

		// -1 draws every stroke.
		int count = shownStrokes < 0 ? strokePaths.getStrokeCount() : shownStrokes;
		strokePaths.draw(canvas, count, getWidth(), getHeight(), annotationTextSize, annotateStrokes);
	}
}
