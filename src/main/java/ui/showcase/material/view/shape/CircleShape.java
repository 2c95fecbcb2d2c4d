package ui.showcase.material.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ui.showcase.material.view.target.Target;

/**
 * Represents a circle centred on the target with the dimensions specified. If no
 * dimensions are specified, it uses the maximum of the target dimensions + padding.
 */
public class CircleShape implements Shape {
    /**
     * autoRadius is never cleared here. updateTarget therefore replaces any radius passed to a
     * constructor.
     */
    private int radius = 200;
    private boolean autoRadius = true;

    public CircleShape() { }

    public CircleShape(int radius) {
        this.radius = radius;
    }

    public CircleShape(Rect bounds) {
        this(computeRadius(bounds));
    }

    public CircleShape(Target target) {
        this(target.getBounds());
    }

    /**
     * Half the larger side, rounded down. For example, 120x80 bounds give 60.
     */
    public static int computeRadius(Rect bounds) {
        int w = bounds.width();
        int h = bounds.height();
        int maxDiameter = Math.max(w, h);
        return maxDiameter/2;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {
        // Draw the background circle
        if(radius > 0) {
            canvas.drawCircle(x, y, radius + padding, paint);
        }
    }

    @Override
    public void updateTarget(Target target) {
        if(autoRadius) {
            radius = computeRadius(target.getBounds());
        }
    }

    @Override
    public int getHeight() {
        // The diameter, without padding.
        return radius * 2;
    }

}
