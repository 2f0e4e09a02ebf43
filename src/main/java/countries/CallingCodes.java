package countries;

/**
 * The international calling code of each country, through libphonenumber.
 */
public final class CallingCodes {

    private static final CallingCodes INSTANCE = new CallingCodes();

    public static CallingCodes getInstance() {
        return INSTANCE;
    }

    /**
     * @param regionCode an uppercase ISO code, e.g. "GB"
     * @return the calling code, e.g. 44, or 0 when the region is unknown
     */
    public int getCallingCode(String regionCode) {
        return com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
    }
}
