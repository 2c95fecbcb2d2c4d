/*
 * Declares one no-argument callback for signalling that work has finished.
 */
package net.lanvevio.fmw.listener;

import java.util.EventListener;

// 完了を通知するためのリスナー
public interface OnCompleteListener extends EventListener {

    void onComplete();

}
