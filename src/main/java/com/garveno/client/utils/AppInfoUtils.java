/*
 * Reads this app's version name and code from the package manager, falling back to fixed defaults
 * when the lookup fails, and checks whether packages listed in a fixed enum are installed. Both
 * version getters share getPackageInfo, which looks up a hard-coded package name rather than
 * asking the context for its own. isAppInstalled takes its Context from the application object
 * instead of a caller argument.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garveno.client.GarvenoApplication;

public final class AppInfoUtils {

    // Gets the version name of this app, "0.2" if unknown
    public static String getVersionName(final Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // A null result means getPackageInfo caught NameNotFoundException for the hard-coded name,
        // so the fixed default is returned instead.
        if (packageInfo == null) {
            return "0.2";
        }
        return packageInfo.versionName;
    }

    // Gets the version code of this app, 1 if unknown
    public static int getVersionCode(final Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return 1;
        }
        return packageInfo.versionCode;
    }

    // Returns packageInfo from PackageManager
    private static PackageInfo getPackageInfo(final Context context) {
        // Stays null when the name lookup fails, so callers must null-check; any other exception
        // from the lookup is not caught here and reaches the caller.
        PackageInfo pi = null;
        try {
            // Only versionName and versionCode are read from the result by the callers in this
            // class.
            pi = context.getPackageManager().getPackageInfo("com.garveno.client", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }

    // Gets if a given ChatApp is already installed
    public static boolean isAppInstalled(final ChatApp chatApp) {
        // Starts false, so a missing package or any other exception around the package manager
        // call reports the app as not installed.
        boolean installed = false;
        Context context = GarvenoApplication.getContext();
        try {
            PackageManager pm = context.getPackageManager();
            try {
                // Flag 0 asks for no extra data; only whether this call throws matters, and the
                // returned PackageInfo is discarded.
                pm.getPackageInfo(chatApp.getPackageName(), 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        } catch (Exception ex) {
        }
        return installed;
    }

    /**
     * Known chat and social apps, with their package names and short codes
     */
    public static enum ChatApp {
        /**
         * Each constant pairs an Android package name, used by isAppInstalled for the lookup, with
         * a short code that is the constant's own name in lower case.
         */
        WA("com.whatsapp", "wa"),
        SK("com.skype.raider", "sk"),
        TG("com.sgiggle.production", "tg"),
        VI("com.viber.voip", "vi"),
        KK("kik.android", "kk"),
        FM("com.facebook.orca", "fm"),
        IN("com.instagram.android", "in"),
        KT("com.kakao.talk", "kt"),
        KS("com.kakao.story", "ks"),
        KG("com.kakao.group", "kg"),
        LI("jp.naver.line.android", "li"),
        LC("jp.naver.linecamera.android", "lc"),
        LB("com.linecorp.b612.android", "lb"),
        GV("com.google.android.apps.googlevoice", "gv"),
        OV("com.oovoo", "ov"),
        PG("com.pinger.ppa", "pg"),
        TP("com.gogii.textplus", "tp"),
        VX("com.rebelvox.voxer", "vx"),
        WC("com.tencent.mm", "wc"),
        YM("com.yahoo.mobile.client.android.im", "ym"),
        MM("com.littleinc.MessageMe", "mm"),
        PT("com.path", "pt"),
        SC("com.snapchat.android", "sc"),
        GT("com.gigato.talk", "gt"),
        HK("com.bsb.hike", "hk"),
        AV("com.aviary.android.feather", "av"),
        TM("org.telegram.messenger", "tm"),
        MO("com.imo.android.imoim", "mo"),
        AL("com.google.android.apps.fireball", "al"),
        DU("com.google.android.apps.tachyon", "du"),
        FB("com.facebook.katana", "fb"),
        FL("com.facebook.lite", "fl"),;

        private final String packageName;
        private final String shortCode;

        ChatApp(final String packageName, final String shortCode) {
            this.packageName = packageName;
            this.shortCode = shortCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getShortCode() {
            return shortCode;
        }
    }
}
