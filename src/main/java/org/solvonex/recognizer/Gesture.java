/*
 * Keeps a serializable copy of ink strokes, with one list per stroke. Each point becomes a
 * two-element Float array of x then y, in drawing order, and an optional label array can be stored
 * alongside.
 */
package org.solvonex.recognizer;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Gesture implements Serializable
{
    private List<List<Float[]>> strokes = new ArrayList<List<Float[]>>();
    private String labels[];
    
    public Gesture(int width, int height)
    {
        
    }
    
    /**
     * Copies coordinates out of PointF, which is not Serializable, so the whole gesture can be
     * serialized.
     */
    public void addStroke(InkStroke stroke)
    {
        List<Float[]> points = new ArrayList<Float[]>();
        for (PointF pt : stroke.getPoints()) {
            Float[] coords = new Float[2];
            coords[0] = pt.x;
            coords[1] = pt.y;
            points.add(coords);
        }
        strokes.add(points);
    }
    
    public List<List<Float[]>> getStrokes()
    {
        return this.strokes;
    }

    public void addStrokes(List<InkStroke> inkStrokes)
    {
        for (InkStroke stroke : inkStrokes) {
            addStroke(stroke);
        }
    }
    
    public String[] getLabels() {
        return labels;
    }
    
    public void setLabels(String[] labels) {
        // Stores a copy, so later changes to the caller's array do not reach the gesture, and null
        // stays null.
        this.labels = labels == null ? null : labels.clone();
    }
}
