/*
 * Profile-entry screen that collects a display name, a country dial code and a phone number before
 * verification. onCreateView fills the fields from PhoneAccount, caches a parsed guess of the
 * device number in preferences, opens the country picker on request and attaches a watcher that
 * maps a typed dial code to a country. setCountry and onResume set the country fields with
 * ignoreCountryChange raised so the watcher skips those programmatic edits. The done button runs
 * submitProfile, which validates and normalizes the input, stores it in PhoneAccount and
 * VerificationManager and then hands control to the activity.
 */
package com.garveno.client.signup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import account.PhoneAccount;
import ads.AdManager;

import android.support.v4.app.FragmentTransaction;

import com.garveno.client.R;
import com.garveno.client.ToolbarFragment;
import com.garveno.client.utils.AlertDialogFragment;
import com.garveno.client.utils.AnalyticsTracker;

import app.support.IntentFactory;
import app.support.TaskExecutor;

import phone.GlobalNumber;
import phone.PhoneNumberUtil;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Locale;

public final class ProfileSetupFragment extends ToolbarFragment implements View.OnClickListener {
	private static String TAG = "SetupProfileFragment";

	private TextView countryButton;
	private EditText countryField;
	private EditText displayNameField;
	private EditText phoneField;
	private String guessedPhoneNumber;
	private String guessedDisplayPhoneNumber;
	private String guessedRegionCode;
	/**
	 * Raised around programmatic changes to countryField so the text watcher does not treat them
	 * as user input and rewrite the country code.
	 */
	private boolean ignoreCountryChange = false;

	public static ProfileSetupFragment newInstance() {
		return new ProfileSetupFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps the guessed values and the country state across rotation.
		this.setRetainInstance(true);

		// The ad ID is fetched off the main thread and stored only when one is available.
		TaskExecutor.execute(new Runnable() {
			@Override public void run() {
				String adId = AdManager.INSTANCE.getAdId();
				if (adId != null) {
					AppPrefs.putString("signup_ad_id", adId);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.profile_signup, container, false);
		setupToolbar(view, R.id.signup_toolbar, null, false, R.string.app_name);

		countryButton = (TextView) view.findViewById(R.id.talkray_setup_profile_country_button);
		countryButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				CountryPickerFragment fragment = CountryPickerFragment.newInstance(getString(R.string.country_picker_header));
				// The picker is added over the setup container with a back-stack entry, so back
				// returns to this screen; executePendingTransactions applies it at once.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.add(R.id.talkray_setup_container, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
				getFragmentManager().executePendingTransactions();
			}
		});

		view.findViewById(R.id.talkray_setup_profile_done_button).setOnClickListener(this);

		// Previously guessed phone number?
		SharedPreferences prefs = AppPrefs.getPrefs();
		SharedPreferences.Editor ed = prefs.edit();
		guessedPhoneNumber = prefs.getString("guessed_phone_number", null);
		guessedDisplayPhoneNumber = prefs.getString("guessed_display_phone_number", null);
		guessedRegionCode = prefs.getString("guessed_region_code", null);
		// Don't assume that either all or none are set.
		if (guessedPhoneNumber == null || guessedRegionCode == null) {
			String rawPhoneNumber = PhoneAccount.INSTANCE.getPhoneNumber();
			String countryCode = PhoneAccount.INSTANCE.getCountryCode();
			try {
				GlobalNumber globalNumber = PhoneNumberUtil.parse(countryCode, rawPhoneNumber);
				guessedPhoneNumber = globalNumber.number;
				guessedRegionCode = globalNumber.regionCode;
				guessedDisplayPhoneNumber = PhoneNumberUtil.formatForDisplay(countryCode, rawPhoneNumber);
				ed.putString("guessed_phone_number", guessedPhoneNumber);
				ed.putString("guessed_region_code", guessedRegionCode);
				ed.putString("guessed_display_phone_number", guessedDisplayPhoneNumber);
				ed.commit();
			} catch (PhoneNumberUtil.PhoneNumberException e) {
				ed.putString("guessed_phone_number", "");
				ed.putString("guessed_display_phone_number", "");
				ed.putString("guessed_region_code", "");
				ed.commit();
			}
		}


		countryField = (EditText)view.findViewById(R.id.talkray_setup_profile_country_field);
		countryField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				// Ignore change events that are not user initiated.
				if (ignoreCountryChange) return;

				// An emptied field resets the label to the prompt and leaves PhoneAccount's
				// country code unchanged.
				if (s.length() <= 0) {
					countryButton.setText(getString(R.string.choose_country_code));
					return;
				}

				int dialCode = Integer.parseInt(s.toString());
				ArrayList<CountryPickerFragment.Country> matchingCountries = CountryPickerFragment.Country.findByDialCode(dialCode);
				if (matchingCountries != null && matchingCountries.size() > 0) {
					// When several countries share the dial code, the last match in the list wins,
					// and its enum name in lowercase becomes the country code.
					CountryPickerFragment.Country country = matchingCountries.get(matchingCountries.size()-1);
					PhoneAccount.INSTANCE.setCountryCode(country.name().toLowerCase(Locale.ENGLISH));
					String countryCode = PhoneAccount.INSTANCE.getCountryCode();
					countryButton.setText(CountryPickerFragment.Country.getLocalizedName(countryCode, getActivity()));
					return;
				}

				// Codes outside the picker's list fall back to GlobalNumber's region, whose raw
				// code is shown as the label.
				if (GlobalNumber.getRegionCode(dialCode) != null) {
					String regionCode = GlobalNumber.getRegionCode(dialCode);
					PhoneAccount.INSTANCE.setCountryCode(regionCode);
					countryButton.setText(regionCode);
					return;
				}

				// No match anywhere: only the label changes, and the previously stored country
				// code is kept.
				countryButton.setText(getString(R.string.invalid_country_code));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});


		phoneField = (EditText)view.findViewById(R.id.talkray_setup_profile_phone_field);
		phoneField.setText(PhoneAccount.INSTANCE.getPhoneNumber());

		displayNameField = (EditText)view.findViewById(R.id.talkray_setup_profile_displayname_field);
		displayNameField.setText(PhoneAccount.INSTANCE.getDisplayName());

		View tosText = view.findViewById(R.id.talkray_setup_welcome_tos_link);
		tosText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(IntentFactory.termsOfServiceIntent(getActivity()));
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The screen is refreshed from PhoneAccount on each resume, so a country chosen elsewhere
		// appears here; the flag stops this from re-running the dial-code lookup.
		ignoreCountryChange = true;
		String countryCode = PhoneAccount.INSTANCE.getCountryCode();
		countryButton.setText(CountryPickerFragment.Country.getLocalizedName(countryCode, getActivity()));
		countryField.setText(String.valueOf(CountryPickerFragment.Country.getCodeFromName(countryCode)));
		ignoreCountryChange = false;
	}

	/** Set country. */
	public void setCountry(int code, String countryCode, String countryLocalizedName){

		// Same guard as onResume: the country is set directly, so the watcher must not derive it
		// again from the number.
		ignoreCountryChange = true;
		PhoneAccount.INSTANCE.setCountryCode(countryCode);

		countryButton.setText(countryLocalizedName);
		countryField.setText(String.valueOf(code));
		ignoreCountryChange = false;
	}

	private void submitProfile() {

		AlertDialogFragment fragment = null;
		String fragTag = null;
		SetupActivity activity = (SetupActivity)getActivity();

		String displayName = displayNameField.getText().toString().trim();
		String rawPhoneNumber = phoneField.getText().toString().trim();
		String countryCode = PhoneAccount.INSTANCE.getCountryCode();

		// Result 1 gives the invalid-phone dialog and 2 the invalid-name dialog; other results
		// show nothing here.
		int validateReturn = SignupValidator.validate(rawPhoneNumber, countryCode, displayName);
		switch (validateReturn) {
		case 1:
			fragTag = "invalid_profile_fields_fragtag";
			fragment = AlertDialogFragment.newInstance(
				getString(R.string.talkrayalert_setupprofile_invalidfield),
				getString(R.string.talkrayalert_setupprofile_invalidphonenumber),
				getString(R.string.ok),
				null,
				null
			);
			break;
		case 2:
			fragTag = "invalid_profile_fields_fragtag";
			fragment = AlertDialogFragment.newInstance(
				getString(R.string.talkrayalert_setupprofile_invalidfield),
				getString(R.string.talkrayalert_setupprofile_invalidname),
				getString(R.string.ok),
				null,
				null
			);
			break;
		}

		// Normalized phone number
		String normalizedPhoneNumber = null;
		// Phone number formatted for display
		String displayPhoneNumber = null;
		// Parsing runs even after a validation failure; if it fails, its phone-number dialog
		// replaces any chosen above. The display form is built from the normalized number, not the
		// raw input.
		try {
			normalizedPhoneNumber = PhoneNumberUtil.parse(countryCode, rawPhoneNumber).number;
			displayPhoneNumber = PhoneNumberUtil.formatForDisplay(countryCode, normalizedPhoneNumber);
		} catch (PhoneNumberUtil.PhoneNumberException e) {
			fragTag = "invalid_profile_fields_fragtag";
			fragment = AlertDialogFragment.newInstance(
				getString(R.string.talkrayalert_setupprofile_invalidfield),
				getString(R.string.talkrayalert_setupprofile_invalidphonenumber),
				getString(R.string.ok),
				null,
				null
			);
		}

		// Only one dialog is shown, and returning here leaves PhoneAccount and the manager
		// untouched.
		if (fragment != null) {
        	fragment.show(activity.getSupportFragmentManager(), fragTag);
    		return;
		}

		// Reached only with valid input, so the profile event is tracked once per accepted
		// submission.
		PhoneAccount.INSTANCE.setDisplayName(displayName);
		// Analytics event
		final int authType = 0;
		final boolean selfVerSupportedForCountry = CountryPickerFragment.Country.hasCountryName(countryCode);
		AnalyticsTracker.INSTANCE.trackProfileDone(authType, selfVerSupportedForCountry, "v8");

		// PhoneAccount is updated first, then the manager gets the same country and normalized
		// number before the activity continues.
		PhoneAccount.INSTANCE.setCountryCode(countryCode);
		PhoneAccount.INSTANCE.setPhoneNumber(normalizedPhoneNumber);
		PhoneAccount.INSTANCE.setDisplayPhoneNumber(displayPhoneNumber);

		VerificationManager.INSTANCE.setPhoneNumber(countryCode, normalizedPhoneNumber);
		activity.proceedAfterAuth();
	}

	@Override
	public void onClick(View v) {
		// Only the done button is registered with this listener, so any click here means submit.
		submitProfile();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The guesses are cleared with the views; the next onCreateView reads them again from
		// preferences.
		countryButton = null;
		countryField = null;
		phoneField = null;
		displayNameField = null;
		guessedPhoneNumber = null;
		guessedDisplayPhoneNumber = null;
		guessedRegionCode = null;
	}
}
