package org.solvonex.recognizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing canvas: records touch strokes as InkStroke objects and draws them, optionally numbered
 * in stroke order.
 */
public class KanjiDrawView extends View {

    /**
     * Told about the stroke count after a stroke is added or removed.
     */
    public interface OnStrokeChangeListener {
        void onStrokeAdded(int strokeCount);

        void onStrokeRemoved(int strokeCount);
    }

    /**
     * Marker for listeners of drawing events; it declares no callbacks.
     */
    public interface OnDrawEventListener {
    }

    /**
     * Finished strokes in drawing order; index + 1 is the number drawn beside each one. getStrokes
     * hands out this same list, and setStrokes replaces it.
     */
    private List<InkStroke> strokes = new ArrayList<InkStroke>();

    private InkStroke currentStroke;

    private Paint strokePaint = new Paint();

    private Paint annotationPaint = new Paint();

    private boolean annotate;

    private boolean annotateMidway;

    /**
     * Zero or negative reports each stroke at once, from inside onTouchEvent.
     */
    private int strokeTimeout;

    private OnStrokeChangeListener onStrokeChangeListener;

    private OnDrawEventListener onDrawEventListener;

    /**
     * Reports the added stroke once the pen has stayed up for the stroke timeout.
     */
    private Runnable strokeAddedNotifier = new Runnable() {
        public void run() {
            if (onStrokeChangeListener != null) {
                onStrokeChangeListener.onStrokeAdded(strokes.size());
            }
        }
    };

    public KanjiDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        annotationPaint.setAntiAlias(true);
        annotationPaint.setColor(Color.WHITE);
        setFocusable(true);
    }

    public void setOnStrokeChangeListener(OnStrokeChangeListener listener) {
        onStrokeChangeListener = listener;
    }

    public void setOnDrawEventListener(OnDrawEventListener listener) {
        onDrawEventListener = listener;
    }

    /**
     * Numbers each stroke in drawing order.
     */
    public void setAnnotate(boolean annotate) {
        this.annotate = annotate;
        invalidate();
    }

    /**
     * Puts the stroke numbers at the middle of each stroke instead of at its start.
     */
    public void setAnnotateMidway(boolean annotateMidway) {
        this.annotateMidway = annotateMidway;
        invalidate();
    }

    /**
     * Milliseconds the pen must stay up before an added stroke is reported; 0 reports at once.
     */
    public void setStrokeTimeout(int strokeTimeout) {
        this.strokeTimeout = strokeTimeout;
    }

    public void setPenColor(int color) {
        strokePaint.setColor(color);
        annotationPaint.setColor(color);
        invalidate();
    }

    /**
     * Thickness of the ink in dp.
     */
    public void setPenSize(float penSize) {
        // Converts dp to pixels: a pen size of 3 at density 2.0 gives a 6 px line.
        strokePaint.setStrokeWidth(penSize * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /**
     * Text size, in pixels, of the stroke numbers.
     */
    public void setAnnotationTextSize(float textSize) {
        annotationPaint.setTextSize(textSize);
        invalidate();
    }

    public List<InkStroke> getStrokes() {
        return strokes;
    }

    /**
     * Does not redraw or notify the stroke listener; the new list is used from the next draw or
     * touch on.
     */
    public void setStrokes(List<InkStroke> strokes) {
        this.strokes = strokes;
    }

    public void clear() {
        // Drops a pending added report, so the listener does not hear of a stroke after the clear.
        removeCallbacks(strokeAddedNotifier);
        strokes.clear();
        currentStroke = null;
        invalidate();
        if (onStrokeChangeListener != null) {
            // Reported even when there were no strokes to clear.
            onStrokeChangeListener.onStrokeRemoved(0);
        }
    }

    public void removeLastStroke() {
        if (strokes.isEmpty()) {
            return;
        }
        // A delayed added report would otherwise arrive after the removal.
        removeCallbacks(strokeAddedNotifier);
        strokes.remove(strokes.size() - 1);
        invalidate();
        if (onStrokeChangeListener != null) {
            onStrokeChangeListener.onStrokeRemoved(strokes.size());
        }
    }

    /**
     * A stroke is recorded from pen down to pen up, including the historical points of each move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new stroke started within the timeout postpones the report of the previous one.
            removeCallbacks(strokeAddedNotifier);
            currentStroke = new InkStroke();
            currentStroke.addPoint(new PointF(event.getX(), event.getY()));
            break;
        case MotionEvent.ACTION_MOVE:
            // A move without a preceding down, such as after a cancel, is not handled.
            if (currentStroke == null) {
                return false;
            }
            // Historical points are the samples batched since the last move event. Without them,
            // fast strokes lose their curves.
            for (int i = 0; i < event.getHistorySize(); i++) {
                currentStroke.addPoint(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
            }
            currentStroke.addPoint(new PointF(event.getX(), event.getY()));
            break;
        case MotionEvent.ACTION_UP:
            if (currentStroke == null) {
                return false;
            }
            currentStroke.addPoint(new PointF(event.getX(), event.getY()));
            strokes.add(currentStroke);
            currentStroke = null;
            // The delayed report counts strokes when it runs, so strokes drawn in the meantime are
            // included.
            if (strokeTimeout > 0) {
                postDelayed(strokeAddedNotifier, strokeTimeout);
            } else {
                strokeAddedNotifier.run();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled stroke is dropped and never added to the list.
            currentStroke = null;
            break;
        default:
            // Other actions are left unhandled and cause no redraw.
            return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < strokes.size(); i++) {
            InkStroke stroke = strokes.get(i);
            stroke.drawPath(canvas, strokePaint);
            if (annotate) {
                if (annotateMidway) {
                    stroke.drawMidMarker(canvas, annotationPaint, i + 1);
                } else {
                    stroke.drawStartMarker(canvas, annotationPaint, i + 1);
                }
            }
        }
        // The stroke still being drawn is shown without a number.
        if (currentStroke != null) {
            currentStroke.drawPath(canvas, strokePaint);
        }
    }
}
