package com.garveno.client.signup;

import phone.GlobalNumber;
import phone.PhoneNumberHelper;

/**
 * SignupValidator handles all local validation when signing up.
 */
public final class SignupValidator
{
    /**
     * Validates the user input during sign up.
     * @param rawNumber The raw entered phone number
     * @param countryCode The country code, e.g. GB, US
     * @param name The name the user has entered
     * @return 0 if the input is valid, 1 for an invalid phone number, 2 for an empty name
     */
    public static int validate(String rawNumber, String countryCode, String name) {

        // Check phone number validity first
        if (!PhoneNumberHelper.isValid(rawNumber, countryCode)) {
            // The phone checks run before the name check, so input that fails both returns 1.
            return 1;
        }

        // The parsed number should match the raw input
        try {
            GlobalNumber globalNumber = PhoneNumberHelper.parse(rawNumber, countryCode);
            // The input passes only if it equals the parsed display form exactly. A null parse
            // result, or a null raw number, skips this check.
            if (globalNumber != null && rawNumber != null && !rawNumber.equals(globalNumber.displayNumber))
                return 1;
        }
        catch (PhoneNumberHelper.PhoneNumberException e) {
            return 1;
        }

        // Check name validity
        if ("".equals(name)) {
            return 2;
        }

        return 0;
    }
}
