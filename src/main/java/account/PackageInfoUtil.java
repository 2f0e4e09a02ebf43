/*
 * Reports two facts about the running app as strings, taking the app context from
 * GarvenoApplication: the system default SMS package and the installer of this package. Neither
 * method returns null; each uses a marker string instead.
 */
package account;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Telephony;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.utils.SdkUtils;

public final class PackageInfoUtil {
    @TargetApi(19)
    public static String getDefaultSmsPackage() {
        String pkgName;
        Context context = GarvenoApplication.getContext();
        if (SdkUtils.isAtLeastKitKat()) {
            pkgName = Telephony.Sms.getDefaultSmsPackage(context);
        } else {
            pkgName = null;
        }
        // The marker "null" covers both a platform answer of null and a device below KitKat.
        return pkgName == null ? "null" : pkgName;
    }

    public static String getInstallerPackageName() {
        String installer = null;
        Context context = GarvenoApplication.getContext();
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            installer = pm.getInstallerPackageName(packageName);
            if (installer == null) {
                installer = "Unknown";
            }
        } catch (Exception e) {
            // Any exception from the package manager, not only a null installer, also yields
            // "Unknown".
            installer = "Unknown";
        }
        return installer;
    }
}
