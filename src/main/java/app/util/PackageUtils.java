/*
 * Helpers that ask the package manager about installed apps and open an app or its store page.
 * Each uses the caller's Context for the package manager or startActivity.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

public class PackageUtils {
    private static final String TAG = "e";

    /**
     * Returns null, after logging, when the package is not installed; GET_ACTIVITIES also fills in
     * the package's activity list.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "Failed to get package info: " + packageName, ex);
        }
        return packageInfo;
    }

    /**
     * Judged by whether a launch intent exists, so an installed package with no launchable
     * activity counts as absent.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    public static void launchApp(Context context, String packageName, @Nullable String className) {
        // With a class name the activity is started by explicit component; without one the launch
        // intent is used, and nothing happens if the package has none.
        if (className != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            context.startActivity(intent);
        } else {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        // Opens the store's web page for the package through whatever app handles the view intent.
        context.startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
}
