package phone;

/**
 * The number checks of sign-up, taking the typed number first and its country second.
 */
public final class PhoneNumberHelper {

    public static boolean isValid(String raw, String countryCode) {
        return PhoneNumberUtil.isValid(countryCode, raw);
    }

    public static GlobalNumber parse(String raw, String countryCode) throws PhoneNumberException {
        try {
            return PhoneNumberUtil.parse(countryCode, raw);
        } catch (PhoneNumberUtil.PhoneNumberException e) {
            throw new PhoneNumberException(e.getMessage());
        }
    }

    public static class PhoneNumberException extends Exception {
        public PhoneNumberException(String message) {
            super(message);
        }
    }
}
