package net.lanvevio.fmw.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import net.lanvevio.fmw.dto.UserSettingsDto;

/**
 * The alert list last fetched, kept in memory for the whole process.
 */
public class WatchStore {

    // Replaced by each fetch, then filled through addWatch.
    public static ArrayList<UserSettingsDto> watchList = new ArrayList<UserSettingsDto>();

    /**
     * Range of the number of alerts switched on ("0", "1", "2-3", "4-6", "7-10", "11-"), set by the
     * list fetch for the alert_count_on user property. Null until a list has been fetched.
     */
    public static String alertCountOn;

    public static void addWatch(UserSettingsDto watch) {
        watchList.add(watch);
    }

    /**
     * The versionName of this app's package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
