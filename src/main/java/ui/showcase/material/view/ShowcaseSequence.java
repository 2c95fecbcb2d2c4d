package ui.showcase.material.view;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutorial shown once: its items appear one at a time, in the order added, each after the
 * config's delay, the next when the previous is dismissed. ShowcasePrefs keeps, under the
 * sequence id, how many items were dismissed, and STATUS_SHOWN once all were, after which start
 * does nothing.
 */
public class ShowcaseSequence {

    private final Activity activity;
    private final ShowcasePrefs prefs;
    private final List<ShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int position;

    public ShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.prefs = new ShowcasePrefs(activity, sequenceId);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(View target, String content, String dismissText) {
        items.add(new ShowcaseView(activity, target, content, dismissText));
    }

    /**
     * Goes on from the first item not yet dismissed.
     */
    public void start() {
        if (prefs.wasShown()) {
            return;
        }
        position = prefs.getStatus();
        showNext();
    }

    private void showNext() {
        if (position >= items.size()) {
            prefs.markShown();
            return;
        }
        items.get(position).show(activity, config, new Runnable() {
            @Override
            public void run() {
                prefs.setStatus(++position);
                showNext();
            }
        });
    }
}
