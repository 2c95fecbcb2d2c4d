/*
 * Stores whether a showcase, identified by key, has been shown, as an int in a private
 * SharedPreferences file under "status_" plus the key. A key that was never written reads as not
 * shown.
 */
package ui.showcase.material.view;

import android.content.Context;
import android.content.SharedPreferences;

public class ShowcasePrefs {

    /**
     * Not assigned, so it is 0. Any stored value other than -1 counts as not shown.
     */
    public static int STATUS_NOT_SHOWN;
    public static int STATUS_SHOWN = -1;
    private String key = null;

    private Context context;

    public ShowcasePrefs(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /**
     * Static, so a status can be cleared without an instance.
     */
    static void resetStatus(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("status_" + key, STATUS_NOT_SHOWN).apply();
    }

    /**
     * Clears the context. After this, getStatus, setStatus and reset would dereference null, so
     * release must be the last call.
     */
    public void release() {
        context = null;
    }

    int getStatus() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("status_" + key, STATUS_NOT_SHOWN);
    }

    boolean wasShown() {
        return getStatus() == STATUS_SHOWN;
    }

    public void reset() {
        resetStatus(context, key);
    }

    void markShown() {
        setStatus(STATUS_SHOWN);
    }

    void setStatus(int status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        // apply() commits to memory at once and writes to disk in the background.
        sharedPreferences.edit().putInt("status_" + key, status).apply();
    }
}
