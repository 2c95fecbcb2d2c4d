package ui.showcase.material.view;

import net.lanvevio.fmw.R;

/**
 * Exposes four view ids from the app's R class as constants, assigned in a static initializer.
 */
public final class ShowcaseIds {

    public static final int FIRST_ID;
    public static final int SECOND_ID;
    public static final int THIRD_ID;
    public static final int FOURTH_ID;
    
    static {
        FIRST_ID = R.id.general_id;
        SECOND_ID = R.id.sec_id;
        THIRD_ID = R.id.third_id;
        FOURTH_ID = R.id.four_id;
    }
    
}
