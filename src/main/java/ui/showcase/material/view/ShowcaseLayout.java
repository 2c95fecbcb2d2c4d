package ui.showcase.material.view;

import net.lanvevio.fmw.R;

/**
 * Exposes the default showcase layout resource id as a constant.
 */
public final class ShowcaseLayout {

    public static final int LAYOUT_ID;
    
    static {
        LAYOUT_ID = R.layout.showcaseview_default;
    }
    
}
