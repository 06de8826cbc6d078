/*
 * Collects the touch points of one handwritten stroke, builds a smoothed Path from them, and draws
 * that path plus a number near the stroke's start or middle. addPoint feeds both the raw point
 * list and the Path. The drawing methods read the state that addPoint builds up. drawPath needs at
 * least one addPoint call first, since lastPoint stays null until then.
 */
package org.solvonex.recognizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class InkStroke {

    private List<PointF> points = new ArrayList<>();

    private Path path = new Path();

    private PointF lastPoint;

    /**
     * Every point goes into the list, but only points at least 4 px from the last accepted point
     * on some axis extend the path; the distances are truncated to int, so a gap of 3.9 is
     * skipped. Example: with last (0,0), point (10,2) adds a quad with control (0,0) ending at the
     * midpoint (5,1).
     */
    public void addPoint(PointF point) {
        if (points.isEmpty()) {
            path.reset();
            path.moveTo(point.x, point.y);
            lastPoint = new PointF(point.x, point.y);
        } else {
            // smooth the path with a quadratic segment once the point has moved far enough
            int dx = (int) Math.abs(point.x - lastPoint.x);
            int dy = (int) Math.abs(point.y - lastPoint.y);
            if (dx >= 4 || dy >= 4) {
                path.quadTo(lastPoint.x, lastPoint.y,
                        (point.x + lastPoint.x) / 2,
                        (point.y + lastPoint.y) / 2);
                lastPoint = new PointF(point.x, point.y);
            }
        }
        points.add(point);
    }

    /**
     * Needs at least 3 points, so index+2 stays in range: with 3 points, index is 0 and index+2 is
     * 2. The number is placed 15 px back along the local direction. For dx=3, dy=4 (len 5),
     * x_off=-9 and y_off=12-7.5=4.5.
     */
    public void drawMidMarker(Canvas canvas, Paint textPaint , int number) {
        if (!points.isEmpty() && points.size() > 2) {
            int index = points.size() / 2 - 1;
            float x=points.get(index).x;
            float y=points.get(index).y;
            float x2=points.get(index+2).x;
            float y2=points.get(index+2).y;
            float dx=x2-x;
            float dy=y2-y;
            float len=(float)Math.sqrt(dx*dx+dy*dy);
            float x_off= 15,y_off=15;
            if(len>=1){
                x_off=(float)(-15*dx/len);
                y_off=(float)(15*dy/len-15/2.0);
            }

            canvas.drawText(Integer.toString(number), x+x_off,y+y_off,textPaint);
        }
    }

    /**
     * The quad segments stop at a midpoint, so this line reaches the last accepted point; each
     * call appends another segment to the stored path.
     */
    public void drawPath(Canvas canvas, Paint paint) {
        path.lineTo(lastPoint.x, lastPoint.y);
        canvas.drawPath(path, paint);
    }

    /**
     * Returns the live list, so changes by a caller alter this stroke's points.
     */
    public List<PointF> getPoints() {
        return points;
    }

    /**
     * Needs at least 2 points. The direction is taken from point 0 to point 5, or to point 1 for
     * short strokes, and the number goes 15 px the opposite way. Example: start (100,100) to
     * (103,104) gives an offset of (-9,-12), so the number is drawn at (91,88). The position is
     * then pulled back inside the canvas clip bounds.
     */
    public void drawStartMarker(Canvas canvas, Paint textPaint, int number) {
        if(!points.isEmpty() && points.size()!=1) {
            PointF start = points.get(0);
            float x_off = 0, y_off = 0;

            int k = points.size() > 5 ? 5 : 1;
            PointF start2 = points.get(k);
            float dx = start2.x - start.x;
            float dy = start2.y - start.y;

            double len = Math.sqrt(dx * dx + dy * dy);
            if (len > 0) {
                x_off = (float) (dx / len) * -15;
                y_off = (float) (dy / len) * -15;
            } else {
                x_off = y_off = 15;
            }
            int height = canvas.getClipBounds().height();
            int width = canvas.getClipBounds().width();
            float x = start.x + x_off;
            float y = start.y + y_off;

            if (x < 0) {
                x = 15;
            }
            if (y < 0) {
                y = 15;
            }

            if (x > width) {
                x = width - 15;
            }
            if (y > height) {
                y = height - 15;
            }
            canvas.drawText(Integer.toString(number), x, y, textPaint);
        }
    }

    public Path getPath() {
        return path;
    }
}
