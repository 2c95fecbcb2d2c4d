package ui.showcase.material.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ui.showcase.material.view.shape.Shape;
import ui.showcase.material.view.target.Target;
import ui.showcase.material.view.target.ViewTarget;

/**
 * One tutorial step: dims the whole window except a hole around the target, with the content
 * text next to the hole and a dismiss button. Taps elsewhere are swallowed.
 */
public class ShowcaseView extends FrameLayout {

    private final Target target;
    private final View contentBox;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShowcaseConfig config;

    public ShowcaseView(Context context, View target, String content, String dismissText) {
        super(context);
        this.target = new ViewTarget(target);
        LayoutInflater.from(context).inflate(ShowcaseLayout.LAYOUT_ID, this, true);
        contentBox = findViewById(ShowcaseIds.FIRST_ID);
        ((TextView) findViewById(ShowcaseIds.THIRD_ID)).setText(content);
        ((TextView) findViewById(ShowcaseIds.FOURTH_ID)).setText(dismissText);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setClickable(true);
    }

    /**
     * Puts the overlay over the activity's window after the config's delay. onDismissed runs once
     * the dismiss button has taken it away again.
     */
    void show(final Activity activity, ShowcaseConfig config, final Runnable onDismissed) {
        this.config = config;
        ((TextView) findViewById(ShowcaseIds.THIRD_ID)).setTextColor(config.getSubtitleTextColor());
        TextView dismiss = (TextView) findViewById(ShowcaseIds.FOURTH_ID);
        dismiss.setTypeface(config.getTypeface());
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ShowcaseView.this);
                onDismissed.run();
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(ShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, config.getDelay());
    }

    /**
     * The overlay fills the decor view, so the target's window coordinates are its own. The text
     * goes below the hole when the target is in the upper half, else above it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Shape shape = config.getShape();
        shape.updateTarget(target);
        int y = target.getPoint().y;
        int reach = shape.getHeight() / 2 + config.getPadding();
        contentBox.setTranslationY(y < getHeight() / 2 ? y + reach : y - reach - contentBox.getHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(null, null);
        canvas.drawColor(config.getBackgroundColor());
        Point point = target.getPoint();
        config.getShape().draw(canvas, eraser, point.x, point.y, config.getPadding());
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }
}
