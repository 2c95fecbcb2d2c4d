/*
 * A rectangle centred on a target point, sized from a Rect, optionally spanning the full width.
 * The constructor and updateTarget both set width and height and then rebuild bounds. draw offsets
 * those bounds to the centre point and widens them by the padding.
 */
package ui.showcase.material.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ui.showcase.material.view.target.Target;

public class RectShape implements Shape {
    private Rect bounds;

    private boolean fullWidth = false;
    private int width = 0;
    private int height = 0;

    private boolean autoUpdate = true;

    public RectShape(Rect rect, boolean fullWidth) {
        this.fullWidth = fullWidth;
        this.height = rect.height();
        // Full width is represented as Integer.MAX_VALUE, which gives half-widths of 1073741823.
        this.width = fullWidth ? Integer.MAX_VALUE : rect.width();

        computeBounds();
    }

    private void computeBounds() {
        // Integer halving drops odd pixels: a 101-wide rect becomes -50 to 50. A 100x40 rect gives
        // (-50,-20,50,20).
        this.bounds = new Rect(-width / 2, -height / 2, width / 2, height / 2);
    }

    @Override public void draw(Canvas canvas, Paint basicPaint, int x, int y, int padding) {
        // A zero width or height makes bounds empty, so nothing is drawn.
        if (!bounds.isEmpty()) {
            // At x=200, y=300 with padding 10, the 100x40 bounds draw (140,270,260,330).
            canvas.drawRect(bounds.left + x - padding, bounds.top + y - padding, bounds.right + x + padding, bounds.bottom + y + padding, basicPaint);
        }
    }

    @Override public void updateTarget(Target target) {
        if (autoUpdate) {
            Rect rect = target.getBounds();
            height = rect.height();
            width = this.fullWidth ? Integer.MAX_VALUE : rect.width();

            computeBounds();
        }
    }

    @Override public int getHeight() {
        // This is the unpadded height.
        return height;
    }

}
