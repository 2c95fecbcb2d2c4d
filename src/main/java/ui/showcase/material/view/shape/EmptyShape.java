package ui.showcase.material.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import ui.showcase.material.view.target.Target;

/**
 * A shape that draws nothing and has no height.
 */
public class EmptyShape implements Shape {

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {

    }

    @Override
    public void updateTarget(Target target) {

    }

    @Override
    public int getHeight() {
        // Draws nothing and ignores updateTarget, so its height is always 0.
        return 0;
    }
}
