/*
 * Hosts the signup steps in one container. On first creation it turns verification off and adds
 * the profile fragment. If VerificationManager is already waiting for a code or a flash call, it
 * puts the awaiting-verification fragment on top. Fragments are found by the tags "ProfileFrag"
 * and "AwaitingVerificationFrag", so the add, find and pop calls must use the same strings.
 * Subclasses can change the theme and the profile fragment through two protected hooks.
 */
package com.garveno.client.signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garveno.client.BaseActivity;
import com.garveno.client.R;
import com.garveno.client.utils.AlertDialogFragment;

import app.support.IntentFactory;
import app.prefs.AppPrefs;

/**
 * Hosts the profile setup and phone verification fragments.
 */
public class SetupActivity extends BaseActivity implements CountryPickerFragment.OnCountrySelectedListener, AlertDialogFragment.AlertButtonListener {
	private static String TAG = "SetupActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setupprofile);
		applySetupTheme();

		// This runs only on a fresh start. After recreation the fragment manager restores the
		// fragments and back stack itself, and adding them again would create duplicates.
		if (savedInstanceState == null) {
			VerificationManager.INSTANCE.setVerificationEnabled(false);
			Fragment profFrag = getSupportFragmentManager().findFragmentByTag("ProfileFrag");

			if (profFrag == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.talkray_setup_container, createProfileFragment(), "ProfileFrag");
				transaction.commit();
				// Runs the add immediately, so the profile fragment exists before the
				// awaiting-verification fragment can replace it and push it onto the back stack.
				getSupportFragmentManager().executePendingTransactions();
			}

			// Resumes the waiting screen when a code or flash call wait is still in progress.
			if (VerificationManager.INSTANCE.getState() == VerificationManager.VerificationState.WaitingCode ||
					VerificationManager.INSTANCE.getState() == VerificationManager.VerificationState.WaitingFlashCall) {
				showAwaitingVerification();
			}
		}
	}

	protected void applySetupTheme() {
		setTheme(R.style.Theme_Talkray);
	}

	protected Fragment createProfileFragment() {
		return ProfileSetupFragment.newInstance();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCountrySelected(int dialCode, String countryCode, String countryName) {
		// If the profile fragment is not attached, the selected country is dropped.
		ProfileSetupFragment profileFragment = (ProfileSetupFragment) getSupportFragmentManager().findFragmentByTag("ProfileFrag");
		if (profileFragment != null) {
			profileFragment.setCountry(dialCode, countryCode, countryName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showAwaitingVerification() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("AwaitingVerificationFrag");
		// Reuses an instance already found by the tag instead of creating a second one.
		if (fragment == null) {
			fragment = AwaitingVerificationFragment.newInstance();
		}
		showFragment(fragment, "AwaitingVerificationFrag");
	}

	public void popAwaitingVerification() {
		// INCLUSIVE also pops the entry named by the tag, going back to the state before
		// showAwaitingVerification. If no such entry exists, nothing happens.
		getSupportFragmentManager().popBackStackImmediate("AwaitingVerificationFrag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	protected void showFragment(Fragment fragment, String tag) {
		FragmentTransaction xact = getSupportFragmentManager().beginTransaction();

		xact.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		xact.replace(R.id.talkray_setup_container, fragment, tag);
		// The back stack entry is named after the tag, which popAwaitingVerification depends on.
		xact.addToBackStack(tag);
		xact.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void startMainActivity() {
		startActivity(IntentFactory.mainActivityIntent(this));
		// Finishing removes setup from the task, so Back from the main screen does not return
		// here.
		finish();
	}

	public void proceedAfterAuth() {
		if (AppPrefs.isPhoneNumberVerified()) {
			startMainActivity();
		} else {
			showAwaitingVerification();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAlertButtonClick(String tag) {
		if (tag == null) {
			return;
		}
		// Only the verification error dialog has an action; it leaves the waiting screen. Every
		// other tag, known or not, is ignored.
		switch (tag) {
			case "connection_error_fragtag":
				break;
			case "verification_error_fragtag":
				popAwaitingVerification();
				break;
			case "unsupported_country_fragtag":
			case "auth_resend_sms_fragtag":
			case "auth_resend_phone_fragtag":
			case "auth_resend_phone_delay_fragtag":
			default:
				break;
		}
	}
}
