package phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Reads and formats phone numbers by their country (an ISO code in any case), through
 * libphonenumber.
 */
public final class PhoneNumberUtil {

    private static final com.google.i18n.phonenumbers.PhoneNumberUtil LIB =
            com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();

    /**
     * @return the number as a GlobalNumber, or null when there is no number.
     */
    public static GlobalNumber toGlobalNumber(String countryCode, String number) throws PhoneNumberException {
        if (number == null || number.isEmpty()) {
            return null;
        }
        return parse(countryCode, number);
    }

    /**
     * Reads a number as typed (with or without its trunk prefix, or in international form).
     */
    public static GlobalNumber parse(String countryCode, String raw) throws PhoneNumberException {
        Phonenumber.PhoneNumber parsed = parseNumber(countryCode, raw);
        String region = LIB.getRegionCodeForNumber(parsed);
        if (region == null) {
            region = LIB.getRegionCodeForCountryCode(parsed.getCountryCode());
        }
        String national = LIB.format(parsed, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        return new GlobalNumber(LIB.getNationalSignificantNumber(parsed), region.toLowerCase(Locale.ENGLISH),
                com.google.i18n.phonenumbers.PhoneNumberUtil.normalizeDigitsOnly(national),
                LIB.format(parsed, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164));
    }

    /**
     * @return the number in the national form shown to people, e.g. "07700 900123".
     */
    public static String formatForDisplay(String countryCode, String number) throws PhoneNumberException {
        return LIB.format(parseNumber(countryCode, number),
                com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    /**
     * @return whether the number is a valid one of its country.
     */
    static boolean isValid(String countryCode, String raw) {
        try {
            return LIB.isValidNumber(parseNumber(countryCode, raw));
        } catch (PhoneNumberException e) {
            return false;
        }
    }

    private static Phonenumber.PhoneNumber parseNumber(String countryCode, String raw) throws PhoneNumberException {
        if (raw == null) {
            throw new PhoneNumberException("no number");
        }
        try {
            return LIB.parse(raw, countryCode == null ? null : countryCode.toUpperCase(Locale.ENGLISH));
        } catch (NumberParseException e) {
            throw new PhoneNumberException(e.getMessage());
        }
    }

    public static class PhoneNumberException extends Exception {
        public PhoneNumberException(String message) {
            super(message);
        }
    }
}
