package net.lanvevio.fmw.listener;

import java.util.EventListener;

public interface OnItemSelectedListener extends EventListener {

    /**
     * seq is a boxed Long, so a null value can arrive here.
     */
    void onItemSelected(Long seq);

}
