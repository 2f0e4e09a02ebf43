package phone;

import java.util.Locale;

/**
 * A phone number read with its country. toString() gives the E.164 form ("+447700900123"), the
 * number's identity the world over.
 */
public final class GlobalNumber {
    /** The national significant number, the digits that follow the calling code. */
    public final String number;
    /** The number's region as a lowercase ISO code, e.g. "gb". */
    public final String regionCode;
    /** The digits as they are dialled at home, e.g. "07700900123". */
    public final String displayNumber;
    private final String e164;

    GlobalNumber(String number, String regionCode, String displayNumber, String e164) {
        this.number = number;
        this.regionCode = regionCode;
        this.displayNumber = displayNumber;
        this.e164 = e164;
    }

    /**
     * @return the region, as a lowercase ISO code, that a calling code belongs to, or null when
     * the code is unknown.
     */
    public static String getRegionCode(int dialCode) {
        String region = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()
                .getRegionCodeForCountryCode(dialCode);
        if ("ZZ".equals(region)) {
            return null;
        }
        return region.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String toString() {
        return e164;
    }
}
