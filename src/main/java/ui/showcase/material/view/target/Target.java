package ui.showcase.material.view.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Interface that represents the "thing" that is being showcased. This will usually be
 * a view (in the form of {@link ViewTarget})
 */
public interface Target {

    Rect getBounds();
    Point getPoint();

    Target OFF_SCREEN = new Target() {
        @Override
        public Rect getBounds() {
            Point p = getPoint();
            // Bounds are a 380x380 square centred on getPoint.
            int pad = 190;
            return new Rect(p.x - pad, p.y - pad, p.x + pad, p.y + pad);
        }

        @Override
        public Point getPoint() {
            // Fixed point, so OFF_SCREEN never depends on any view.
            int x = 1000000;
            int y = 1000000;
            return new Point(x, y);
        }
    };
}
