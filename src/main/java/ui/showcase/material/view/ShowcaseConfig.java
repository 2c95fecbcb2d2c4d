/*
 * Holds the display settings for a showcase overlay: delay, typeface, fade duration, shape,
 * padding, dismiss-on-touch and three colors. The constructor fills every field with a default,
 * and only the delay can be changed afterwards. The other values are read through getters.
 */
package ui.showcase.material.view;

import android.graphics.Color;
import android.graphics.Typeface;

import ui.showcase.material.view.shape.CircleShape;
import ui.showcase.material.view.shape.Shape;

public class ShowcaseConfig {
    /**
     * A single CircleShape instance shared by every config that keeps the default. Because
     * CircleShape.updateTarget rewrites its radius, a change made through one config is seen by
     * all of them.
     */
    public static final Shape DEFAULT_SHAPE = new CircleShape();

    private long delay;
    private Typeface typeface;
    private long fadeDuration;
    private Shape shape;
    private int padding;
    private boolean dismissOnTouch;
    private int backgroundColor;
    private int titleTextColor; // Defaults to white
    private int subtitleTextColor; // Defaults to white
    /**
     * Sets the defaults; colors are parsed once here from fixed hex strings.
     */
    public ShowcaseConfig() {
        delay = 0;
        typeface = Typeface.DEFAULT_BOLD;
        fadeDuration = 300L;
        shape = DEFAULT_SHAPE;
        padding = 10;
        dismissOnTouch = false;
        backgroundColor = Color.parseColor("#dd335075");
        titleTextColor = Color.parseColor("#ffffff");
        subtitleTextColor = Color.parseColor("#ffffff");
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public long getDelay() {
        return delay;
    }

    public int getSubtitleTextColor() {
        return subtitleTextColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public long getFadeDuration() {
        return fadeDuration;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isDismissOnTouch() {
        return dismissOnTouch;
    }

    public Shape getShape() {
        return shape;
    }

    public int getPadding() {
        return padding;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
