package org.solvonex.recognizer.sod;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of one character in stroke order, each a list of {x, y} points. The text form has
 * one stroke per line, with the points of a stroke written as "x,y" and separated by spaces, for
 * example "10,50 90,50\n50,10 50,90".
 */
public class StrokePaths {
	private List<List<Float[]>> strokes;

	private boolean annotateStrokes;
	private int strokeColor = 0xff000000;
	private int annotationColor = 0xff000000;

	public StrokePaths(List<List<Float[]>> strokes) {
		this.strokes = strokes;
	}

	/**
	 * Parses the text form; null, text without a stroke, or a point that is not "x,y" gives null.
	 */
	public static StrokePaths fromString(String text) {
		if (text == null)
			return null;

		List<List<Float[]>> strokes = new ArrayList<List<Float[]>>();
		try {
			// Blank lines are skipped, so empty or blank text gives no stroke and returns null.
			for (String line : text.trim().split("\n")) {
				if (line.trim().length() == 0)
					continue;

				List<Float[]> points = new ArrayList<Float[]>();
				for (String point : line.trim().split("\\s+")) {
					String[] coords = point.split(",");
					// "1,2,3" and "1," are rejected here. ",1" passes and fails in Float.valueOf.
					if (coords.length != 2)
						return null;
					points.add(new Float[] { Float.valueOf(coords[0]), Float.valueOf(coords[1]) });
				}
				strokes.add(points);
			}
		} catch (NumberFormatException ex) {
			return null;
		}

		if (strokes.isEmpty())
			return null;

		return new StrokePaths(strokes);
	}

	public void setAnnotateStrokes(boolean annotateStrokes) {
		this.annotateStrokes = annotateStrokes;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setAnnotationColor(int annotationColor) {
		this.annotationColor = annotationColor;
	}

	int getStrokeCount() {
		return strokes.size();
	}

	/**
	 * Draws the first count strokes, scaled evenly and centred so that the whole character fits
	 * width x height. Each drawn stroke is numbered at its start when annotation is on here or in
	 * the view (annotate).
	 */
	void draw(Canvas canvas, int count, int width, int height, float textSize, boolean annotate) {
		// The box spans every stroke, not just the drawn ones, so the character neither moves nor
		// rescales while strokes are added.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (List<Float[]> stroke : strokes) {
			for (Float[] point : stroke) {
				minX = Math.min(minX, point[0]);
				maxX = Math.max(maxX, point[0]);
				minY = Math.min(minY, point[1]);
				maxY = Math.max(maxY, point[1]);
			}
		}
		// True only when no stroke has a point.
		if (minX > maxX)
			return;

		// A margin of a tenth on each side leaves room for the numbers.
		float margin = Math.min(width, height) / 10f;
		// For a 200 x 300 view and points from 10 to 90: margin 20, scale 160 / 80 = 2, dx 0, dy
		// 50, so (10,10) lands at (20,70). The max with 1 keeps a single point from dividing by
		// zero.
		float scale = Math.min(width - 2 * margin, height - 2 * margin)
				/ Math.max(1f, Math.max(maxX - minX, maxY - minY));
		float dx = (width - (maxX - minX) * scale) / 2 - minX * scale;
		float dy = (height - (maxY - minY) * scale) / 2 - minY * scale;

		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		// At least 3 pixels, otherwise a thirtieth of the shorter side.
		strokePaint.setStrokeWidth(Math.max(3f, Math.min(width, height) / 30f));
		strokePaint.setColor(strokeColor);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(annotationColor);

		for (int i = 0; i < count && i < strokes.size(); i++) {
			List<Float[]> stroke = strokes.get(i);
			if (stroke.isEmpty())
				continue;

			Path path = new Path();
			for (Float[] point : stroke) {
				float x = point[0] * scale + dx;
				float y = point[1] * scale + dy;
				// The first point is moved to and then lined to itself. This gives even a
				// one-point stroke a segment for the round cap to draw.
				if (path.isEmpty())
					path.moveTo(x, y);
				path.lineTo(x, y);
			}
			canvas.drawPath(path, strokePaint);

			if (annotate || annotateStrokes) {
				Float[] start = stroke.get(0);
				// The number sits one text size left of the stroke's start, with its baseline at
				// the start's y.
				canvas.drawText(Integer.toString(i + 1), start[0] * scale + dx - textSize,
						start[1] * scale + dy, textPaint);
			}
		}
	}
}
