/*
 * Builds the settings screen from R.xml.general_settings, shows the installed version name as a
 * preference summary, and binds the share preference to the short invite link, which a tap copies
 * to the clipboard with a toast.
 */
package com.garveno.client;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import app.invite.ShortLinkManager;

import com.garveno.client.utils.ToastUtils;

public final class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.general_settings);

        // Any error while reading the package info or setting the summary is swallowed, leaving
        // the version summary unset.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                Preference preference = findPreference("about_version_pref");
                preference.setSummary(pi.versionName);
            }
        } catch (Exception e) {
        }

        bindSharePreference();
    }

    private void bindSharePreference() {
        Preference preference = findPreference("share_link_pref");
        // The summary shows the link as it is at creation, while the click handler asks
        // ShortLinkManager again, so the copied value is read at the time of the tap.
        preference.setSummary(ShortLinkManager.INSTANCE.getShortInviteLink());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity activity = getActivity();
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(
                        getString(R.string.share), ShortLinkManager.INSTANCE.getShortInviteLink()));

                ToastUtils.showToastFromResource(getActivity(), R.string.copied_to_clipboard, Toast.LENGTH_LONG);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
