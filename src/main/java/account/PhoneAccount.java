package account;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garveno.client.GarvenoApplication;
import phone.GlobalNumber;
import phone.PhoneNumberUtil;
import app.prefs.AppPrefs;

/**
 * Enum singleton. initialize() must run before getCountryCode() falls back to telephony, or
 * telephonyManager is still null there.
 */
public enum PhoneAccount {
    INSTANCE;

    public void initialize() {
        Context context = GarvenoApplication.getContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @return The stored phone number, or null if none is stored.
     */
    public String getPhoneNumber() {
        return loadPhoneNumber();
    }

    private String loadPhoneNumber() {
        String serverPhoneNumber;
        // Only a real number is cached. While none is stored, every call reads the prefs again.
        if (phoneNumber == null) {
            // Cache in memory for performance. No need to synchronize.
            // The worst case scenario is loadPhoneNumber() is called multiple times. Not a problem.
            serverPhoneNumber = AppPrefs.getString("phone_number", UNSPECIFIED_PHONE_NUMBER);
            // A stored value equal to the marker is treated as no number.
            if (!(serverPhoneNumber.equals(UNSPECIFIED_PHONE_NUMBER))) {
                phoneNumber = serverPhoneNumber;
            } else
                phoneNumber = null;
        }
        return phoneNumber;
    }

    private volatile String phoneNumber = null;
    private volatile GlobalNumber globalNumber = null;

    /**
     * @return country code for phone number (either user specified or guessed from the SIM,
     * the network or the locale). May be empty if none of these gives a country.
     */
    public String getCountryCode() {
        Context context = GarvenoApplication.getContext();

        // The marker itself is cached too, so the prefs are read once. The telephony and locale
        // fallback is recomputed on every call and never cached.
        if (this.countryCode == null) {
            // Cache country code for performance. No need to synchronize.
            // It is possible that loadCountryCode() gets called multiple times. Not a problem.
            this.countryCode = AppPrefs.getString("region_code", UNSPECIFIED_COUNTRY_CODE);
        }

        // If countryCode is not unspecified then it was the user set phone region code.
        if (!this.countryCode.equals(UNSPECIFIED_COUNTRY_CODE))
            return this.countryCode;


        String simCountryIso = telephonyManager.getSimCountryIso();
        String networkCountryIso = telephonyManager.getNetworkCountryIso();
        // Lowercased to match the lowercase ISO codes returned by the telephony calls.
        String localeCountry = context.getResources().getConfiguration().locale.getCountry().toLowerCase();

        // If the SIM country is empty, use the network country instead,
        // and fall back to the locale country if both are empty.
        if (("".equals(simCountryIso)) && (!"".equals(networkCountryIso)))
            simCountryIso = networkCountryIso;

        // If the SIM, network and locale are all empty, the result is "".
        if (("".equals(simCountryIso)) && (!"".equals(localeCountry)))
            simCountryIso = localeCountry;

        // Map the "uk" code to the ISO code "gb".
        if (simCountryIso.equalsIgnoreCase("uk")) {
            // The match ignores case, so "UK" and "uk" both become "gb".
            simCountryIso = "gb";
        }

        return simCountryIso;
    }

    public String getDisplayName() {
        return AppPrefs.getString("display_name", null);
    }

    public String getDisplayPhoneNumber() {
        return AppPrefs.getString("display_phone_number", null);
    }

    /**
     * @return A GlobalNumber constructed from the phone number, or null if no phone number was available.
     * @throws PhoneNumberUtil.PhoneNumberException if the number cannot be converted.
     */
    public GlobalNumber getGlobalizedNumber() throws PhoneNumberUtil.PhoneNumberException {
        // Only a non-null result is cached. A null from the conversion means it is retried on the
        // next call.
        if (globalNumber == null) {
            String countryCode = getCountryCode();
            String number = getPhoneNumber();
            // This can either throw the exception or return null or a GlobalNumber.
            globalNumber = PhoneNumberUtil.toGlobalNumber(countryCode, number);
        }

        // After setCountryCode the field holds the recomputed value, which is what is returned,
        // and may be null if that conversion failed.
        if (globalNumber != null && getCountryCode() != null && !getCountryCode().equals(globalNumber.regionCode)) {
            // If we set a phone number that is discrepant with the stated country code, we should adjust the stated country code.
            setCountryCode(globalNumber.regionCode);
        }

        return globalNumber;
    }

    /**
     * Stores a country code in the program datastore.
     *
     * @param inputCountryCode The new country code to set.
     */
    public void setCountryCode(String inputCountryCode) {
        getCountryCode();
        countryCode = inputCountryCode;
        AppPrefs.putString("region_code", countryCode);
        try {
            // Any conversion failure clears the cached number so it never keeps a value built for
            // the old country.
            globalNumber = PhoneNumberUtil.toGlobalNumber(countryCode, getPhoneNumber());
        } catch (Exception e) {
            globalNumber = null;
        }
    }

    /**
     * Stores a phone number in the program datastore.
     *
     * @param phoneNumber The new phone number to set.
     */
    public void setPhoneNumber(String phoneNumber) {
        // Load the stored number first.
        getPhoneNumber();
        AppPrefs.putString("phone_number", phoneNumber);
        this.phoneNumber = phoneNumber;
        try {
            // Converted with the current country code. A failure clears the cached number instead
            // of keeping the old one.
            globalNumber = PhoneNumberUtil.toGlobalNumber(getCountryCode(), phoneNumber);
        } catch (Exception e) {
            globalNumber = null;
        }
    }

    public void setDisplayName(String displayName) {
        AppPrefs.putString("display_name", displayName);
    }

    public void setDisplayPhoneNumber(String displayPhoneNumber) {
        AppPrefs.putString("display_phone_number", displayPhoneNumber);
    }

    /**
     * This is a singleton class, so make the constructor private.
     */
    private PhoneAccount() {
    }

    // Cache country code for performance. No need to synchronize.
    private String countryCode = null;
    private TelephonyManager telephonyManager;

    // Marker values for nothing stored.
    private static final String UNSPECIFIED_COUNTRY_CODE = "unspecified";
    /**
     * A real stored value of "unspecified" cannot be told apart from nothing stored.
     */
    private static final String UNSPECIFIED_PHONE_NUMBER = "unspecified";
}
