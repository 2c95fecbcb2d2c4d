package ui.showcase.material.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import ui.showcase.material.view.target.Target;

/**
 * Represents an abstract shape. Is responsible for calculating its dimensions
 * and drawing itself on the given canvas.
 */
public interface Shape {
    /**
     * Draw the shape onto the given canvas. x and y represent the centre of the shape.
     */
    void draw(Canvas canvas, Paint paint, int x, int y, int padding);

    /**
     * Lets the shape resize to the target's current bounds. An implementation may ignore it.
     */
    void updateTarget(Target target);

    /**
     * Height in pixels without padding.
     */
    int getHeight();
}
