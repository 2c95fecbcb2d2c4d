/*
 * Adapts a View to Target using its position in the window. getBounds pairs that position with the
 * measured size. getPoint uses the laid-out size to find the centre, so both are meaningful only
 * once the view has been measured and laid out.
 */
package ui.showcase.material.view.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Implements the {@link Target} interface for View objects, allowing developers
 * to target a {@link View} when showcasing.
 */
public class ViewTarget implements Target {
    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public Rect getBounds() {
        int[] startLocation = new int[2];
        view.getLocationInWindow(startLocation);
        // A view at (40,100) measuring 200x80 gives (40,100,240,180).
        return new Rect(
                startLocation[0],
                startLocation[1],
                startLocation[0] + view.getMeasuredWidth(),
                startLocation[1] + view.getMeasuredHeight()
        );
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // For that view, this gives the centre (140,140).
        final int x = location[0] + view.getWidth() / 2;
        final int y = location[1] + view.getHeight() / 2;
        return new Point(x, y);
    }
}
