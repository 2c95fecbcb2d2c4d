/*
 * Sends read marks to the server for a timeline entry and a query. Each method builds a loader
 * whose callback methods all do nothing, so the caller gets no result, progress or error back.
 * markTimelineRead uses OpenAlertLogLoader through load and markQueryRead uses ReceiveAlertLoader
 * through start. Both pass the context, activity and both sequence numbers through unchanged.
 */
package net.lanvevio.fmw.service;

import android.app.Activity;
import android.content.Context;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.OpenAlertLogLoader;
import net.lanvevio.fmw.api.ReceiveAlertLoader;

import org.json.JSONObject;

public class ActionRequester {
	
	public ActionRequester() {
	}
	
	/**
	 * OpenAlertLogLoader で指定した seq をサーバへ送る
	 */
	public void markTimelineRead(Context context, Activity activity, Long timelineSeq, Long querySeq) {
        OpenAlertLogLoader loader = new OpenAlertLogLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            	// 無視
            }

            @Override
            public void onResult(JSONObject result) {
            }

            @Override
            public void cancel() {
            }
        });
        // The request is fired and forgotten, and this method returns as soon as load returns.
        loader.load(context, activity, timelineSeq, querySeq);
	}

	/**
	 * ReceiveAlertLoader で指定した seq をサーバへ送る
	 */
	public void markQueryRead(Context context, Activity activity, Long timelineSeq, Long querySeq) {
        ReceiveAlertLoader loader = new ReceiveAlertLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            	// 無視
            }

            @Override
            public void onResult(JSONObject result) {
            }

            @Override
            public void cancel() {
            }
        });
        // The push message handler in this package calls this with a null activity, right after it
        // posts the alert notification.
        loader.start(context, activity, timelineSeq, querySeq);
	}
}
