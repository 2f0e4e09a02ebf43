package common;

import android.content.Context;
import android.content.pm.PackageManager;

import app.common.IdentifierUtils;

/**
 * Facts about the running app that the settings request sends.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static String getInstanceId(Context context) {
        return IdentifierUtils.toIdentifier(IdentifierUtils.sourceOf(context));
    }

    /**
     * The package name and version code, e.g. "com.example.app-12"; without version "-0".
     */
    public static String getBuildId(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // versionCode stays 0
        }
        return context.getPackageName() + "-" + versionCode;
    }

    /**
     * The version as sent: lower case, with no surrounding blanks.
     */
    public static String formatBuildVersion(String buildId) {
        return buildId.trim().toLowerCase(java.util.Locale.US);
    }

    public static int getIconResourceId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
