/*
 * Shows a searchable list of countries with their calling codes and hands the chosen one back to
 * the hosting activity. onCreate reads the title and an optional list of preferred region codes
 * from the arguments or from saved state. onCreateView turns those codes into Country entries and
 * builds the list, with a search bar in its header. Each text change goes through
 * onSearchTextChanged, which looks countries up by calling code or by localized name and refills
 * the adapter through showCountries. Tapping a row passes the code, the lowercase region name and
 * the display name to the listener captured in onAttach, then navigates back.
 */
package com.garveno.client.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garveno.client.R;
import com.garveno.client.ToolbarFragment;
import com.garveno.client.utils.ResponsiveInlineSearchBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class CountryPickerFragment extends ToolbarFragment implements ResponsiveInlineSearchBar.SearchTextListener
{
    /**
     * Created in onCreateView and refilled in place by every search, so it is null until the view
     * has been built.
     */
    private CountryAdapter                adapter;
    /**
     * Every Country in declaration order. It is the default list and what an empty search
     * restores, built once per fragment instance.
     */
    final ArrayList<Country>              allCountries;
    private String                        headerTitle;
    /**
     * Kept from onCreateView so the adapter inflates its rows with the same inflater.
     */
    private LayoutInflater                inflater;
    /**
     * Stays null when the host activity does not implement the callback; row clicks check for
     * that.
     */
    private OnCountrySelectedListener     listener;
    /**
     * Region codes read from the "regionPreferred" key; null means every country is shown.
     * newInstance sets only the title, so this comes from arguments built elsewhere or from saved
     * state.
     */
    private ArrayList<String>             preferredRegions;
    private ResponsiveInlineSearchBar     searchBar;
    
    public CountryPickerFragment() {
        this.preferredRegions = null;
        this.allCountries = new ArrayList<Country>(Arrays.asList(Country.values()));
    }
    
    /**
     * Only the header title goes into the arguments; a null or empty title is replaced by the
     * generic header string in onCreate.
     */
    public static CountryPickerFragment newInstance(final String headerTitle) {
        final CountryPickerFragment fragment = new CountryPickerFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("HeaderTitle", headerTitle);
        fragment.setArguments(arguments);
        return fragment;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            this.headerTitle = this.getArguments().getString("HeaderTitle");
            this.preferredRegions = this.getArguments().getStringArrayList("regionPreferred");
        }
        // Saved state is read second, so it replaces what the arguments gave. onSaveInstanceState
        // writes the region list only when it is non-null, so a bundle without it sets
        // preferredRegions back to null.
        if (savedInstanceState != null) {
            this.headerTitle = savedInstanceState.getString("HeaderTitle");
            this.preferredRegions = savedInstanceState.getStringArrayList("regionPreferred");
        }
        // Runs after both sources, so a blank title from either one gets the generic header text.
        if (this.headerTitle == null || this.headerTitle.isEmpty()) {
            this.headerTitle = this.getString(R.string.country_picker_header_nonspecifc);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.talkray_region_picker, container, false);
        this.inflater = inflater;
        this.setupToolbar(rootView, R.id.toolbar, null, true, R.string.app_name);
        final ListView listView = (ListView)rootView.findViewById(R.id.talkray_region_picker_list);
        final View header = inflater.inflate(R.layout.country_picker_header, (ViewGroup)rootView.findViewById(R.id.country_picker_header_layout_root));
        listView.addHeaderView(header);
        this.getToolbar().setTitle(this.headerTitle);
        // Without preferred regions the full list is used. Otherwise each code is upper-cased with
        // the English locale and matched against the constant names.
        if (this.preferredRegions == null) {
            this.adapter = new CountryAdapter(this.getActivity(), R.layout.country_picker_row, this.allCountries);
        }
        else {
            final ArrayList<Country> list = new ArrayList<Country>();
            for (final String region : this.preferredRegions) {
                // A code that names no constant makes valueOf throw, and that code is dropped, so
                // ["us", "xx"] yields just US. Locale.ENGLISH fixes the case mapping, so "in"
                // becomes "IN" even under a Turkish default locale, which would give a dotted
                // capital I.
                try {
                    list.add(Country.valueOf(region.toUpperCase(Locale.ENGLISH)));
                }
                catch (IllegalArgumentException ex) {}
            }
            // If no code matched, the picker falls back to every country instead of an empty list.
            if (list.isEmpty()) {
                this.adapter = new CountryAdapter(this.getActivity(), R.layout.country_picker_row, this.allCountries);
            }
            else {
                this.adapter = new CountryAdapter(this.getActivity(), R.layout.country_picker_row, list);
            }
        }
        listView.setAdapter(this.adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(this.getResources().getColor(R.color.white));
        (this.searchBar = (ResponsiveInlineSearchBar)header.findViewById(R.id.country_search_bar_container)).setHintText(this.getString(R.string.region_filter));
        this.searchBar.clearFocus();
        this.searchBar.setTextChangedListener(this);
        return rootView;
    }
    
    /**
     * A host that does not implement OnCountrySelectedListener raises ClassCastException, which is
     * caught and ignored and leaves listener null; a pick then only navigates back.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnCountrySelectedListener)activity;
        }
        catch (ClassCastException ex) {}
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("HeaderTitle", this.headerTitle);
        // A missing key is read back as null in onCreate, which again means every country.
        if (this.preferredRegions != null) {
            bundle.putStringArrayList("regionPreferred", this.preferredRegions);
        }
    }
    
    /**
     * Non-empty text that parses as an integer once every '+' is removed counts as a calling code.
     * "+44" becomes 44 and shows GB, and "1" shows every entry with code 1, such as CA and US.
     * Empty text restores allCountries, not the preferred subset.
     */
    @Override
    public void onSearchTextChanged(final Editable editable) {
        if (editable.toString().length() > 0) {
            int dialCode;
            try {
                dialCode = Integer.parseInt(editable.toString().replace("+", ""));
            }
            catch (Exception ex) {
                // Any parse failure ends up here. "ger", a number too large for an int, and a lone
                // "+" (which leaves an empty string) all go to searchByName. A lone "+" is not a
                // valid regular expression, so that search shows no rows.
                this.showCountries(Country.searchByName(editable.toString(), this.getActivity()), this.adapter);
                return;
            }
            this.showCountries(Country.findByDialCode(dialCode), this.adapter);
        }
        else {
            this.showCountries(this.allCountries, this.adapter);
        }
    }
    
    /**
     * The rows shown come from the list passed to setCountries, because getCount, getItem and
     * getView all read that field. clear and add also fill ArrayAdapter's own item store with the
     * same entries.
     */
    private void showCountries(final ArrayList<Country> countries, final CountryAdapter countryAdapter) {
        countryAdapter.clear();
        final Iterator<Country> iterator = countries.iterator();
        while (iterator.hasNext()) {
            countryAdapter.add(iterator.next());
        }
        countryAdapter.setCountries(countries);
        countryAdapter.notifyDataSetChanged();
    }
    
    /**
     * The toolbar's home button acts as the back key, and the event is still passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * dialCode is the numeric calling code, countryCode the lowercase constant name such as "gb",
     * and countryName the localized string.
     */
    public interface OnCountrySelectedListener
    {
        void onCountrySelected(int dialCode, String countryCode, String countryName);
    }
    
    /**
     * Pairs each region constant with a string resource for its localized name and with its
     * calling code. Several constants share a code (1, 7, 262, 590, 599), so a lookup by code
     * returns a list. Declaration order is the display order of the full list, and index 0 (AF) is
     * the fallback for out-of-range lookups.
     */
    public enum Country
    {
        AF(R.string.Afghanistan, 93), 
        AL(R.string.Albania, 355), 
        DZ(R.string.Algeria, 213), 
        AO(R.string.Angola, 244), 
        AI(R.string.Anguilla, 1), 
        AG(R.string.AntiguaandBarbuda, 1), 
        AR(R.string.Argentina, 54), 
        AM(R.string.Armenia, 374), 
        AW(R.string.Aruba, 297), 
        AU(R.string.Australia, 61), 
        AT(R.string.Austria, 43), 
        AZ(R.string.Azerbaijan, 994), 
        BS(R.string.Bahamas, 1), 
        BH(R.string.Bahrain, 973), 
        BD(R.string.Bangladesh, 880), 
        BB(R.string.Barbados, 1), 
        BY(R.string.Belarus, 375), 
        BE(R.string.Belgium, 32), 
        BZ(R.string.Belize, 501), 
        BJ(R.string.Benin, 229), 
        BM(R.string.Bermuda, 1), 
        BT(R.string.Bhutan, 975), 
        BO(R.string.Bolivia, 591), 
        BA(R.string.BosniaandHerzegovina, 387), 
        BW(R.string.Botswana, 267), 
        BR(R.string.Brazil, 55), 
        VG(R.string.BritishVirginIslands, 1), 
        BN(R.string.Brunei, 673), 
        BG(R.string.Bulgaria, 359), 
        BF(R.string.BurkinaFaso, 226), 
        BI(R.string.Burundi, 257), 
        KH(R.string.Cambodia, 855), 
        CM(R.string.Cameroon, 237), 
        CA(R.string.Canada, 1), 
        CV(R.string.CapeVerde, 238), 
        BQ(R.string.CaribbeanNetherlands, 599), 
        KY(R.string.CaymanIslands, 1), 
        TD(R.string.Chad, 235), 
        CL(R.string.Chile, 56), 
        CN(R.string.China, 86), 
        CO(R.string.Colombia, 57), 
        CR(R.string.CostaRica, 506), 
        HR(R.string.Croatia, 385), 
        CU(R.string.Cuba, 53), 
        CW(R.string.Curaçao, 599), 
        CY(R.string.Cyprus, 357), 
        CZ(R.string.CzechRepublic, 420), 
        DK(R.string.Denmark, 45), 
        DM(R.string.Dominica, 1), 
        DO(R.string.DominicanRepublic, 1), 
        EC(R.string.Ecuador, 593), 
        EG(R.string.Egypt, 20), 
        SV(R.string.ElSalvador, 503), 
        ER(R.string.Eritrea, 291), 
        EE(R.string.Estonia, 372), 
        ET(R.string.Ethiopia, 251), 
        FJ(R.string.Fiji, 679), 
        FI(R.string.Finland, 358), 
        FR(R.string.France, 33), 
        PF(R.string.FrenchPolynesia, 689), 
        GM(R.string.Gambia, 220), 
        GE(R.string.Georgia, 995), 
        DE(R.string.Germany, 49), 
        GH(R.string.Ghana, 233), 
        GR(R.string.Greece, 30), 
        GD(R.string.Grenada, 1), 
        GP(R.string.Guadeloupe, 590), 
        GU(R.string.Guam, 1), 
        GT(R.string.Guatemala, 502), 
        GW(R.string.GuineaBissau, 245), 
        GY(R.string.Guyana, 592), 
        HN(R.string.Honduras, 504), 
        HK(R.string.HongKong, 852), 
        HT(R.string.Haiti, 509), 
        HU(R.string.Hungary, 36), 
        IS(R.string.Iceland, 354), 
        IN(R.string.India, 91), 
        ID(R.string.Indonesia, 62), 
        IR(R.string.Iran, 98), 
        IQ(R.string.Iraq, 964), 
        IE(R.string.Ireland, 353), 
        IL(R.string.Israel, 972), 
        IT(R.string.Italy, 39), 
        JM(R.string.Jamaica, 1), 
        JP(R.string.Japan, 81), 
        JO(R.string.Jordan, 962), 
        KZ(R.string.Kazakhstan, 7), 
        KE(R.string.Kenya, 254), 
        KW(R.string.Kuwait, 965), 
        KG(R.string.Kyrgyzstan, 996), 
        LA(R.string.Laos, 856), 
        LV(R.string.Latvia, 371), 
        LB(R.string.Lebanon, 961), 
        LR(R.string.Liberia, 231), 
        LT(R.string.Lithuania, 370), 
        LU(R.string.Luxembourg, 352), 
        MO(R.string.Macau, 853), 
        MK(R.string.Macedonia, 389), 
        MG(R.string.Madagascar, 261), 
        MW(R.string.Malawi, 265), 
        MY(R.string.Malaysia, 60), 
        MV(R.string.Maldives, 960), 
        ML(R.string.Mali, 223), 
        MT(R.string.Malta, 356), 
        MR(R.string.Mauritania, 222), 
        MU(R.string.Mauritius, 230), 
        YT(R.string.Mayotte, 262), 
        MX(R.string.Mexico, 52), 
        FM(R.string.Micronesia, 691), 
        MD(R.string.Moldova, 373), 
        MN(R.string.Mongolia, 976), 
        MQ(R.string.Martinique, 596), 
        ME(R.string.Montenegro, 382), 
        MS(R.string.Montserrat, 1), 
        MA(R.string.Morocco, 212), 
        MZ(R.string.Mozambique, 258), 
        NA(R.string.Namibia, 264), 
        NP(R.string.Nepal, 977), 
        NL(R.string.Netherlands, 31), 
        NZ(R.string.NewZealand, 64), 
        NI(R.string.Nicaragua, 505), 
        NE(R.string.Niger, 227), 
        NG(R.string.Nigeria, 234), 
        NO(R.string.Norway, 47), 
        OM(R.string.Oman, 968), 
        PK(R.string.Pakistan, 92), 
        PW(R.string.Palau, 680), 
        PA(R.string.Panama, 507), 
        PG(R.string.PapuaNewGuinea, 675), 
        PY(R.string.Paraguay, 595), 
        PE(R.string.Peru, 51), 
        PH(R.string.Philippines, 63), 
        PL(R.string.Poland, 48), 
        PT(R.string.Portugal, 351), 
        PR(R.string.PuertoRico, 1), 
        QA(R.string.Qatar, 974), 
        CG(R.string.RepublicoftheCongo, 242), 
        RE(R.string.ReunionIsland, 262), 
        RO(R.string.Romania, 40), 
        RU(R.string.Russia, 7), 
        BL(R.string.SaintBarthélemy, 590), 
        KN(R.string.SaintKittsandNevis, 1), 
        LC(R.string.SaintLucia, 1), 
        VC(R.string.SaintVincentandtheGrenadines, 1), 
        ST(R.string.SaoTomeandPrincipe, 239), 
        SA(R.string.SaudiArabia, 966), 
        SN(R.string.Senegal, 221), 
        RS(R.string.Serbia, 381), 
        SC(R.string.Seychelles, 248), 
        SL(R.string.SierraLeone, 232), 
        SG(R.string.Singapore, 65), 
        SX(R.string.SintMaarten, 1), 
        SK(R.string.Slovakia, 421), 
        SI(R.string.Slovenia, 386), 
        SB(R.string.SolomonIslands, 677), 
        ZA(R.string.SouthAfrica, 27), 
        KR(R.string.SouthKorea, 82), 
        SS(R.string.SouthSudan, 211), 
        ES(R.string.Spain, 34), 
        LK(R.string.SriLanka, 94), 
        SD(R.string.Sudan, 249), 
        SR(R.string.Suriname, 597), 
        SZ(R.string.Swaziland, 268), 
        SE(R.string.Sweden, 46), 
        CH(R.string.Switzerland, 41), 
        SY(R.string.Syria, 963), 
        TW(R.string.Taiwan, 886), 
        TJ(R.string.Tajikistan, 992), 
        TZ(R.string.Tanzania, 255), 
        TH(R.string.Thailand, 66), 
        TT(R.string.TrinidadandTobago, 1), 
        TN(R.string.Tunisia, 216), 
        TR(R.string.Turkey, 90), 
        TM(R.string.Turkmenistan, 993), 
        TC(R.string.TurksandCaicosIslands, 1), 
        UG(R.string.Uganda, 256), 
        UA(R.string.Ukraine, 380), 
        AE(R.string.UnitedArabEmirates, 971), 
        GB(R.string.UnitedKingdom, 44), 
        US(R.string.UnitedStates, 1), 
        VI(R.string.UnitedStatesVirginIslands, 1), 
        UY(R.string.Uruguay, 598), 
        UZ(R.string.Uzbekistan, 998), 
        VE(R.string.Venezuela, 58), 
        VN(R.string.Vietnam, 84), 
        YE(R.string.Yemen, 967), 
        ZM(R.string.Zambia, 260), 
        ZW(R.string.Zimbabwe, 263);
        
        /**
         * Stored without a leading plus; bindRow adds it for display.
         */
        private final int dialCode;
        private final int nameRes;
        
        private Country(final int nameRes, final int dialCode) {
            this.nameRes = nameRes;
            this.dialCode = dialCode;
        }
        
        /**
         * An index at or past the end falls back to entry 0, so the first constant's name is
         * returned instead of an exception.
         */
        static String getNameForIndex(int index, final Context context) {
            if (values().length <= index) {
                index = 0;
            }
            return context.getString(values()[index].nameRes);
        }
        
        /**
         * Linear scan in declaration order; an unknown code gives an empty list, not null.
         */
        public static ArrayList<Country> findByDialCode(final int dialCode) {
            final ArrayList<Country> list = new ArrayList<Country>();
            for (final Country country : values()) {
                if (country.dialCode == dialCode) {
                    list.add(country);
                }
            }
            return list;
        }
        
        /**
         * The query is compiled as a case-insensitive regular expression and found anywhere in
         * each localized name. So "an" matches any name containing those letters in either case,
         * and "." acts as a wildcard. Null or empty input returns an empty list.
         */
        public static ArrayList<Country> searchByName(final String query, final Context context) {
            final ArrayList<Country> list = new ArrayList<Country>();
            if (query == null || query.isEmpty()) {
                return list;
            }
            for (final Country country : values()) {
                try {
                    // The pattern is compiled again for each country. The syntax error is caught
                    // per country, so a malformed query such as "(" yields an empty list rather
                    // than an exception.
                    if (Pattern.compile(query, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(context.getString(country.nameRes)).find()) {
                        list.add(country);
                    }
                }
                catch (PatternSyntaxException ex) {}
            }
            return list;
        }
        
        /**
         * Matches the constant name without regard to case, so "gb" and "GB" both resolve; no
         * match returns the unknown-country string. The index found here is always in range, so
         * the clamp in getNameForIndex never applies.
         */
        public static String getLocalizedName(final String countryCode, final Context context) {
            final Country[] values = values();
            int index = 0;
            while (index < values.length && !values[index].name().equalsIgnoreCase(countryCode)) {
                ++index;
            }
            if (index == values.length) {
                return context.getString(R.string.country_picker_unknown_country);
            }
            return getNameForIndex(index, context);
        }
        
        /**
         * Uses the same search as getLocalizedName. An unknown code falls back to index 0 and
         * returns that entry's code, 93 for AF.
         */
        public static int getCodeFromName(final String countryCode) {
            final Country[] values = values();
            int index = 0;
            while (index < values.length && !values[index].name().equalsIgnoreCase(countryCode)) {
                ++index;
            }
            if (values.length <= index) {
                index = 0;
            }
            return values[index].dialCode;
        }
        
        /**
         * Same case-insensitive name test; null gives false, since equalsIgnoreCase returns false
         * for null.
         */
        public static boolean hasCountryName(final String countryCode) {
            for (final Country country : values()) {
                if (country.name().equalsIgnoreCase(countryCode)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Only the resource id is stored, so a Context is needed to resolve the text in the
         * current locale.
         */
        String getName(final Context context) {
            return context.getString(this.nameRes);
        }
    }
    
    /**
     * All overridden accessors read its own countries list; ArrayAdapter's internal store is
     * filled by showCountries but is not used to draw rows. The list given to the constructor is
     * what the first draw shows.
     */
    private final class CountryAdapter extends ArrayAdapter
    {
        private Activity activity;
        private ArrayList<Country> countries;
        
        public CountryAdapter(final Activity activity, final int resource, final ArrayList<Country> countries) {
            super(activity, resource);
            this.activity = activity;
            this.countries = countries;
        }
        
        @Override
        public int getCount() {
            return this.countries.size();
        }
        
        @Override
        public Object getItem(final int position) {
            return this.getCountryAt(position);
        }
        
        /**
         * Ids are just positions, so they change whenever a search refills the list.
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }
        
        /**
         * Replaces the reference without copying. After an empty search the backing list is
         * allCountries itself.
         */
        void setCountries(final ArrayList<Country> countries) {
            this.countries = countries;
        }
        
        public Country getCountryAt(final int position) {
            return this.countries.get(position);
        }
        
        /**
         * A row is inflated only when no recycled view is given. Either way it is bound and gets a
         * fresh click listener for this position, so a recycled view never keeps its previous
         * target. Clicks go to the row view, not to the ListView's item callback, so the header's
         * offset never enters position.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            if (convertView == null) {
                final View row = CountryPickerFragment.this.inflater.inflate(R.layout.country_picker_row, parent, false);
                this.bindRow(row, position);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The country is looked up when the click happens. For GB this gives (44,
                        // "gb", localized name), lowered with the English locale.
                        final String countryCode = CountryAdapter.this.countries.get(position).name().toLowerCase(Locale.ENGLISH);
                        final int dialCode = CountryAdapter.this.countries.get(position).dialCode;
                        final String countryName = CountryPickerFragment.this.getString(CountryAdapter.this.countries.get(position).nameRes);
                        if (CountryPickerFragment.this.listener != null) {
                            CountryPickerFragment.this.listener.onCountrySelected(dialCode, countryCode, countryName);
                        }
                        // Navigates back whether or not a listener was attached.
                        CountryPickerFragment.this.getActivity().onBackPressed();
                    }
                });
                return row;
            }
            this.bindRow(convertView, position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final String countryCode = CountryAdapter.this.countries.get(position).name().toLowerCase(Locale.ENGLISH);
                    final int dialCode = CountryAdapter.this.countries.get(position).dialCode;
                    final String countryName = CountryPickerFragment.this.getString(CountryAdapter.this.countries.get(position).nameRes);
                    if (CountryPickerFragment.this.listener != null) {
                        CountryPickerFragment.this.listener.onCountrySelected(dialCode, countryCode, countryName);
                    }
                    CountryPickerFragment.this.getActivity().onBackPressed();
                }
            });
            return convertView;
        }
        
        /**
         * The first field shows the code with a plus, such as "+44"; the second shows the name
         * resolved through the adapter's activity.
         */
        private void bindRow(final View view, final int position) {
            ((TextView)view.findViewById(R.id.country_entry)).setText("+" + this.getCountryAt(position).dialCode);
            final String name = this.getCountryAt(position).getName(this.activity);
            ((TextView)view.findViewById(R.id.country_name)).setText(name);
        }
    }
}
