package net.lanvevio.fmw.storage;

import android.content.Context;

import net.lanvevio.fmw.common.WatchStore;
import net.lanvevio.fmw.util.DeviceUtils;

public class AnalyticsConstants {

    /**
     * The alert_count_on value as WatchStore holds it when this class is loaded, which is in
     * MyApplication.onCreate, before any alert list has been fetched.
     */
    public static final String ALERT_COUNT_ON = WatchStore.alertCountOn;

    /**
     * The id this installation is known by on the server: the same value the loaders send as the
     * deviceid header.
     */
    public static String getInstallationId(Context context) {
        return new DeviceUtils().registerDeviceId(context);
    }
}
