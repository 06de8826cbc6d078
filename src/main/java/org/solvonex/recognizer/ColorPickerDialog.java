/*
 * Shows a dialog with a color wheel, an OK button and a reset button, and reports the chosen color
 * to a ColorPickedListener. The wheel view keeps the current color in its center paint. A touch
 * outside the center circle samples the ring's sweep gradient at the touch angle. A press that
 * starts in the center and is released there reports that color through a wrapper that also
 * dismisses the dialog. OK reports the wheel's color and dismisses, while reset only sets the
 * center to white.
 */
package org.solvonex.recognizer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import org.solvonex.recognizer.uitl.DeviceUtils;

/**
 * Choose a color from a color wheel. Moving a finger over the wheel changes the color shown in the
 * center circle; releasing the finger inside the center selects that color.
 */
public class ColorPickerDialog extends Dialog {
	private ColorPickedListener listener;
	private int initialColor;

	public ColorPickerDialog(Context context, ColorPickedListener listener, int initialColor) {
		super(context);

		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Wraps the caller's listener so that a release on the wheel center both reports the color
		// and closes the dialog, as the OK button does.
		ColorPickedListener centerListener = new ColorPickedListener() {

			public void onColorSelected(int color) {
				listener.onColorSelected(color);
				dismiss();
			}
		};

		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding and margins are given in dp and converted to pixels with the screen density; at
		// density 2, the value 40 becomes 80 px.
		linearLayout.setPadding((int) (40 * metrics.density), (int) (20 * metrics.density),
				(int) (40 * metrics.density), (int) (12 * metrics.density));
		linearLayout.setGravity(Gravity.CENTER);
		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		linearLayoutParams.weight = 1;
		linearLayoutParams.gravity = Gravity.CENTER;

		final ColorWheelView wheel = new ColorWheelView(getContext(), centerListener, initialColor);
		linearLayout.addView(wheel, linearLayoutParams);

		LinearLayout buttonLinear = new LinearLayout(getContext());
		buttonLinear.setOrientation(LinearLayout.HORIZONTAL);

		Button button = new Button(getContext());
		if (!DeviceUtils.isHoneycombOrLater()) {
			button.setBackgroundDrawable(getContext().getResources().getDrawable(
					android.R.drawable.btn_default_small));
		}
		button.setText(android.R.string.ok);
		button.setGravity(Gravity.CENTER);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = (int) (12 * metrics.density);
		buttonParams.bottomMargin = (int) (12 * metrics.density);
		buttonParams.leftMargin = (int) (12 * metrics.density);
		buttonParams.rightMargin = (int) (12 * metrics.density);
		buttonParams.gravity = Gravity.CENTER;
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				listener.onColorSelected(wheel.getColor());
				dismiss();
			}
		});
		buttonLinear.addView(button, buttonParams);

		button = new Button(getContext());
		if (!DeviceUtils.isHoneycombOrLater()) {
			button.setBackgroundDrawable(getContext().getResources().getDrawable(
					android.R.drawable.btn_default_small));
		}
		button.setText(StringRes.reset);
		button.setGravity(Gravity.CENTER);
		buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = (int) (12 * metrics.density);
		buttonParams.bottomMargin = (int) (12 * metrics.density);
		buttonParams.leftMargin = (int) (12 * metrics.density);
		buttonParams.rightMargin = (int) (12 * metrics.density);
		buttonParams.gravity = Gravity.CENTER;
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Changes only the wheel's center color; nothing is reported until OK is pressed
				// or a center press is released.
				wheel.setColor(Color.WHITE);
			}
		});
		buttonLinear.addView(button, buttonParams);

		linearLayout.addView(buttonLinear, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		setContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		setTitle(StringRes.pick_color);
	}

	private static class ColorWheelView extends View {
		/**
		 * The first and last colors are equal, so the ring closes without a seam where the sweep
		 * wraps around at angle zero.
		 */
		private final int[] gradientColors;
		private Paint ringPaint;
		private Paint centerPaint;
		private boolean dragging;
		private ColorPickedListener listener;
		/**
		 * Tells whether the finger is over the center circle during a center press; it sets the
		 * highlight ring's opacity.
		 */
		private boolean insideCenter;
		/**
		 * The view's side in pixels, forced by onMeasure whatever the parent offers; drawing and
		 * touch handling both offset by half of it to reach the center.
		 */
		private static final int diameter = 800;

		ColorWheelView(Context context, ColorPickedListener listener, int initialColor) {
			super(context);

			this.listener = listener;
			// @formatter:off
			gradientColors = new int[] {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
					0xFFFFFF00, 0xFFFF0000,};
			// @formatter:on
			Shader shader = new SweepGradient(0, 0, gradientColors, null);

			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setShader(shader);
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(128);

			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(initialColor);
			centerPaint.setStrokeWidth(5);
		}

		/**
		 * Blends one 0–255 channel and rounds to the nearest value: from 255 to 0 at proportion
		 * 0.5 the travel is -127.5, Math.round gives -127, and the result is 128.
		 */
		private int interpolate(int start, int stop, float proportion) {
			float range = stop - start;
			float travel = proportion * range;
			int increment = Math.round(travel);
			int intermediate = start + increment;

			return intermediate;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float radius = diameter / 2;
			float strokeWidth = ringPaint.getStrokeWidth();

			// Moves the stroke's centerline in by half of its 128 px width: 400 - 64 = 336, so the
			// ring spans radii 272 to 400 and fits the 800 px box.
			radius -= strokeWidth * 0.5f;

			// The gradient was built around (0, 0), so translating to the view center makes it
			// sweep around the wheel from the positive x axis, matching atan2 in onTouchEvent.
			canvas.translate(diameter / 2, diameter / 2);

			canvas.drawOval(new RectF(-radius, -radius, radius, radius), ringPaint);

			canvas.drawCircle(0, 0, 128, centerPaint);

			// While a center press is held, a ring just outside the center circle is drawn: opaque
			// while the finger is inside, half transparent once it leaves.
			if (dragging) {
				int tempColor = centerPaint.getColor();
				centerPaint.setStyle(Paint.Style.STROKE);
				if (insideCenter) {
					centerPaint.setAlpha(0xFF);
				} else {
					centerPaint.setAlpha(0x80);
				}

				canvas.drawCircle(0, 0, 128 + centerPaint.getStrokeWidth(), centerPaint);

				centerPaint.setStyle(Paint.Style.FILL);
				// setAlpha altered the paint color, so the saved color is restored; without this,
				// getColor and the next fill would carry the changed alpha.
				centerPaint.setColor(tempColor);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(diameter, diameter);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - (diameter / 2);
			float y = event.getY() - (diameter / 2);

			float radius = (float) Math.sqrt(x * x + y * y);
			float centerRadius = 128;

			boolean inCenter = radius <= centerRadius;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press outside the center has no break and falls through to the move case, so
				// the color under the first touch is picked at once.
				dragging = inCenter;
				if (dragging) {
					insideCenter = true;
					invalidate();
					break;
				}
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					if (insideCenter != inCenter) {
						insideCenter = inCenter;
						invalidate();
					}
				} else {
					float angle = (float) Math.atan2(y, x);
					// atan2 returns -π to π; dividing by 2π and adding 1 to negative results maps
					// this to 0 up to 1. A touch straight below the center gives π/2, so unit is
					// 0.25.
					float unit = (float) (angle / (2 * Math.PI));
					if (unit < 0) {
						unit += 1;
					}

					int color = colorAt(gradientColors, unit);
					centerPaint.setColor(color);

					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// A center press selects the color only when it ends inside the center; a
					// release outside just clears the highlight.
					if (inCenter) {
						listener.onColorSelected(centerPaint.getColor());
					}
					dragging = false;
					invalidate();
				}
				break;
			}
			// Consuming every event keeps the move and up events of the gesture coming to this
			// view.
			return true;
		}

		private int colorAt(int[] colors, float unit) {
			if (unit <= 0) {
				return colors[0];
			}
			if (unit >= 1) {
				return colors[colors.length - 1];
			}
			// Spreads unit over the six gaps between the seven colors: unit 0.25 gives position
			// 1.5, so colors[1] and colors[2] are blended half and half, giving 0xFF8000FF.
			float position = unit * (colors.length - 1);
			int intPart = (int) position;
			float fracPart = position - intPart;
			int color = colors[intPart];
			int nextColor = colors[intPart + 1];

			int a = interpolate(Color.alpha(color), Color.alpha(nextColor), fracPart);
			int r = interpolate(Color.red(color), Color.red(nextColor), fracPart);
			int g = interpolate(Color.green(color), Color.green(nextColor), fracPart);
			int b = interpolate(Color.blue(color), Color.blue(nextColor), fracPart);

			return Color.argb(a, r, g, b);
		}

		public int getColor() {
			return centerPaint.getColor();
		}

		/**
		 * Update the center display with the new color.
		 * 
		 * @param color the new color to show
		 */
		public void setColor(int color) {
			this.centerPaint.setColor(color);

			invalidate();
		}
	}

	public static interface ColorPickedListener {
		public void onColorSelected(int color);
	}
}
