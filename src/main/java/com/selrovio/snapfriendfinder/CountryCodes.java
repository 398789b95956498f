/*
 * Builds an in-memory table of CountryCode entries and answers string-keyed lookups against it.
 * The constructor creates each entry from an int, a two-letter string and a display name, then
 * stores it in a HashMap under the string that entry's own getCode() returns. findCountryCode
 * reads that map with a single get and hands back the matching entry's getIsoCode(), turning any
 * miss or failure into an empty string. The table is built only during construction, so each
 * instance is complete before any lookup can run, and no lookup changes it.
 */
package com.selrovio.snapfriendfinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance builds its own map, so every new CountryCodes repeats the 207 create-and-put steps
 * below. Keeping one instance and reusing it avoids redoing that work.
 */
public class CountryCodes {

    /**
     * Keys are whatever CountryCode.getCode() returns for each entry. HashMap keeps one value per
     * key, so this holds at most 207 entries, and fewer if any two entries produce equal keys.
     * Iteration order has nothing to do with the order of the puts.
     */
    private Map<String, CountryCode> countries;

    /**
     * Takes no arguments and reads no outside input; the table's contents come only from the
     * literal data in this body. Once it returns, the map is fully populated.
     */
    public CountryCodes() {
        // Created empty with the default capacity. HashMap resizes itself as the puts pass its
        // load threshold, so no initial size is needed for correctness.
        countries = new HashMap<String, CountryCode>();
        // A single local is reused for every entry. put keeps the reference it was given, so
        // reassigning c on the next line leaves every earlier entry in the map as stored.
        CountryCode c;
        // Each pair of statements builds one entry and stores it. The key is read back from the
        // new object through getCode(), so what that method returns for the given arguments
        // decides where the entry lands and whether it collides with another.
        c = new CountryCode(93, "AF", "Afghanistan");
        countries.put(c.getCode(), c);
        c = new CountryCode(355, "AL", "Albania");
        countries.put(c.getCode(), c);
        c = new CountryCode(213, "DZ", "Algeria");
        countries.put(c.getCode(), c);
        c = new CountryCode(376, "AD", "Andorra");
        countries.put(c.getCode(), c);
        c = new CountryCode(244, "AO", "Angola");
        countries.put(c.getCode(), c);
        c = new CountryCode(54, "AR", "Argentina");
        countries.put(c.getCode(), c);
        c = new CountryCode(374, "AM", "Armenia");
        countries.put(c.getCode(), c);
        c = new CountryCode(297, "AW", "Aruba");
        countries.put(c.getCode(), c);
        // Australia is the first of three entries built with 61, followed later by Christmas
        // Island and Cocos Islands. If those three produce the same key, only the last one put
        // survives.
        c = new CountryCode(61, "AU", "Australia");
        countries.put(c.getCode(), c);
        c = new CountryCode(43, "AT", "Austria");
        countries.put(c.getCode(), c);
        c = new CountryCode(994, "AZ", "Azerbaijan");
        countries.put(c.getCode(), c);
        c = new CountryCode(973, "BH", "Bahrain");
        countries.put(c.getCode(), c);
        c = new CountryCode(880, "BD", "Bangladesh");
        countries.put(c.getCode(), c);
        c = new CountryCode(375, "BY", "Belarus");
        countries.put(c.getCode(), c);
        c = new CountryCode(32, "BE", "Belgium");
        countries.put(c.getCode(), c);
        c = new CountryCode(501, "BZ", "Belize");
        countries.put(c.getCode(), c);
        c = new CountryCode(229, "BJ", "Benin");
        countries.put(c.getCode(), c);
        c = new CountryCode(975, "BT", "Bhutan");
        countries.put(c.getCode(), c);
        c = new CountryCode(591, "BO", "Bolivia");
        countries.put(c.getCode(), c);
        c = new CountryCode(387, "BA", "Bosnia and Herzegovina");
        countries.put(c.getCode(), c);
        c = new CountryCode(267, "BW", "Botswana");
        countries.put(c.getCode(), c);
        c = new CountryCode(55, "BR", "Brazil");
        countries.put(c.getCode(), c);
        c = new CountryCode(673, "BN", "Brunei");
        countries.put(c.getCode(), c);
        c = new CountryCode(359, "BG", "Bulgaria");
        countries.put(c.getCode(), c);
        c = new CountryCode(226, "BF", "Burkina Faso");
        countries.put(c.getCode(), c);
        // Myanmar sits among the B entries rather than under M. Since HashMap ignores insertion
        // order, this placement matters only if its key equals another entry's key.
        c = new CountryCode(95, "MM", "Myanmar");
        countries.put(c.getCode(), c);
        c = new CountryCode(257, "BI", "Burundi");
        countries.put(c.getCode(), c);
        c = new CountryCode(855, "KH", "Cambodia");
        countries.put(c.getCode(), c);
        c = new CountryCode(237, "CM", "Cameroon");
        countries.put(c.getCode(), c);
        // The first argument 1 appears again for Puerto Rico and United States further down. If
        // getCode() gives equal keys for these three, each later put replaces the earlier value. A
        // lookup of that key would then return the United States entry, because it is put last.
        c = new CountryCode(1, "CA", "Canada");
        countries.put(c.getCode(), c);
        c = new CountryCode(238, "CV", "Cape Verde");
        countries.put(c.getCode(), c);
        c = new CountryCode(236, "CF", "Central African Republic");
        countries.put(c.getCode(), c);
        c = new CountryCode(235, "TD", "Chad");
        countries.put(c.getCode(), c);
        c = new CountryCode(56, "CL", "Chile");
        countries.put(c.getCode(), c);
        c = new CountryCode(86, "CN", "China");
        countries.put(c.getCode(), c);
        // Shares 61 with Australia above and Cocos Islands just below. On a key clash, Cocos
        // Islands, put last of the three, is the entry kept.
        c = new CountryCode(61, "CX", "Christmas Island");
        countries.put(c.getCode(), c);
        c = new CountryCode(61, "CC", "Cocos Islands");
        countries.put(c.getCode(), c);
        c = new CountryCode(57, "CO", "Colombia");
        countries.put(c.getCode(), c);
        c = new CountryCode(269, "KM", "Comoros");
        countries.put(c.getCode(), c);
        c = new CountryCode(242, "CG", "Republic of the Congo");
        countries.put(c.getCode(), c);
        c = new CountryCode(243, "CD", "Democratic Republic of the Congo");
        countries.put(c.getCode(), c);
        c = new CountryCode(682, "CK", "Cook Islands");
        countries.put(c.getCode(), c);
        c = new CountryCode(506, "CR", "Costa Rica");
        countries.put(c.getCode(), c);
        c = new CountryCode(385, "HR", "Croatia");
        countries.put(c.getCode(), c);
        c = new CountryCode(53, "CU", "Cuba");
        countries.put(c.getCode(), c);
        c = new CountryCode(357, "CY", "Cyprus");
        countries.put(c.getCode(), c);
        c = new CountryCode(420, "CZ", "Czech Republic");
        countries.put(c.getCode(), c);
        c = new CountryCode(45, "DK", "Denmark");
        countries.put(c.getCode(), c);
        c = new CountryCode(253, "DJ", "Djibouti");
        countries.put(c.getCode(), c);
        c = new CountryCode(670, "TL", "East Timor");
        countries.put(c.getCode(), c);
        c = new CountryCode(593, "EC", "Ecuador");
        countries.put(c.getCode(), c);
        c = new CountryCode(20, "EG", "Egypt");
        countries.put(c.getCode(), c);
        c = new CountryCode(503, "SV", "El Salvador");
        countries.put(c.getCode(), c);
        c = new CountryCode(240, "GQ", "Equatorial Guinea");
        countries.put(c.getCode(), c);
        c = new CountryCode(291, "ER", "Eritrea");
        countries.put(c.getCode(), c);
        c = new CountryCode(372, "EE", "Estonia");
        countries.put(c.getCode(), c);
        c = new CountryCode(251, "ET", "Ethiopia");
        countries.put(c.getCode(), c);
        c = new CountryCode(500, "FK", "Falkland Islands");
        countries.put(c.getCode(), c);
        c = new CountryCode(298, "FO", "Faroe Islands");
        countries.put(c.getCode(), c);
        c = new CountryCode(679, "FJ", "Fiji");
        countries.put(c.getCode(), c);
        c = new CountryCode(358, "FI", "Finland");
        countries.put(c.getCode(), c);
        c = new CountryCode(33, "FR", "France");
        countries.put(c.getCode(), c);
        c = new CountryCode(689, "PF", "French Polynesia");
        countries.put(c.getCode(), c);
        c = new CountryCode(241, "GA", "Gabon");
        countries.put(c.getCode(), c);
        c = new CountryCode(220, "GM", "Gambia");
        countries.put(c.getCode(), c);
        c = new CountryCode(995, "GE", "Georgia");
        countries.put(c.getCode(), c);
        c = new CountryCode(49, "DE", "Germany");
        countries.put(c.getCode(), c);
        c = new CountryCode(233, "GH", "Ghana");
        countries.put(c.getCode(), c);
        c = new CountryCode(350, "GI", "Gibraltar");
        countries.put(c.getCode(), c);
        c = new CountryCode(30, "GR", "Greece");
        countries.put(c.getCode(), c);
        c = new CountryCode(299, "GL", "Greenland");
        countries.put(c.getCode(), c);
        c = new CountryCode(502, "GT", "Guatemala");
        countries.put(c.getCode(), c);
        c = new CountryCode(224, "GN", "Guinea");
        countries.put(c.getCode(), c);
        c = new CountryCode(245, "GW", "Guinea-Bissau");
        countries.put(c.getCode(), c);
        c = new CountryCode(592, "GY", "Guyana");
        countries.put(c.getCode(), c);
        c = new CountryCode(509, "HT", "Haiti");
        countries.put(c.getCode(), c);
        c = new CountryCode(504, "HN", "Honduras");
        countries.put(c.getCode(), c);
        c = new CountryCode(852, "HK", "Hong Kong");
        countries.put(c.getCode(), c);
        c = new CountryCode(36, "HU", "Hungary");
        countries.put(c.getCode(), c);
        c = new CountryCode(91, "IN", "India");
        countries.put(c.getCode(), c);
        c = new CountryCode(62, "ID", "Indonesia");
        countries.put(c.getCode(), c);
        c = new CountryCode(98, "IR", "Iran");
        countries.put(c.getCode(), c);
        c = new CountryCode(964, "IQ", "Iraq");
        countries.put(c.getCode(), c);
        c = new CountryCode(353, "IE", "Ireland");
        countries.put(c.getCode(), c);
        // Shares 44 with United Kingdom later in the list. If their keys are equal, the United
        // Kingdom entry replaces this one.
        c = new CountryCode(44, "IM", "Isle of Man");
        countries.put(c.getCode(), c);
        c = new CountryCode(972, "IL", "Israel");
        countries.put(c.getCode(), c);
        // Shares 39 with Vatican near the end, so Vatican would replace Italy if their keys
        // coincide.
        c = new CountryCode(39, "IT", "Italy");
        countries.put(c.getCode(), c);
        c = new CountryCode(225, "CI", "Ivory Coast");
        countries.put(c.getCode(), c);
        c = new CountryCode(81, "JP", "Japan");
        countries.put(c.getCode(), c);
        c = new CountryCode(962, "JO", "Jordan");
        countries.put(c.getCode(), c);
        // Shares 7 with Russia further down. Russia is put later, so it would win a key clash.
        c = new CountryCode(7, "KZ", "Kazakhstan");
        countries.put(c.getCode(), c);
        c = new CountryCode(254, "KE", "Kenya");
        countries.put(c.getCode(), c);
        c = new CountryCode(686, "KI", "Kiribati");
        countries.put(c.getCode(), c);
        c = new CountryCode(965, "KW", "Kuwait");
        countries.put(c.getCode(), c);
        c = new CountryCode(996, "KG", "Kyrgyzstan");
        countries.put(c.getCode(), c);
        c = new CountryCode(856, "LA", "Laos");
        countries.put(c.getCode(), c);
        c = new CountryCode(371, "LV", "Latvia");
        countries.put(c.getCode(), c);
        c = new CountryCode(961, "LB", "Lebanon");
        countries.put(c.getCode(), c);
        c = new CountryCode(266, "LS", "Lesotho");
        countries.put(c.getCode(), c);
        c = new CountryCode(231, "LR", "Liberia");
        countries.put(c.getCode(), c);
        c = new CountryCode(218, "LY", "Libya");
        countries.put(c.getCode(), c);
        c = new CountryCode(423, "LI", "Liechtenstein");
        countries.put(c.getCode(), c);
        c = new CountryCode(370, "LT", "Lithuania");
        countries.put(c.getCode(), c);
        c = new CountryCode(352, "LU", "Luxembourg");
        countries.put(c.getCode(), c);
        c = new CountryCode(853, "MO", "Macao");
        countries.put(c.getCode(), c);
        c = new CountryCode(389, "MK", "Macedonia");
        countries.put(c.getCode(), c);
        c = new CountryCode(261, "MG", "Madagascar");
        countries.put(c.getCode(), c);
        c = new CountryCode(265, "MW", "Malawi");
        countries.put(c.getCode(), c);
        c = new CountryCode(60, "MY", "Malaysia");
        countries.put(c.getCode(), c);
        c = new CountryCode(960, "MV", "Maldives");
        countries.put(c.getCode(), c);
        c = new CountryCode(223, "ML", "Mali");
        countries.put(c.getCode(), c);
        c = new CountryCode(356, "MT", "Malta");
        countries.put(c.getCode(), c);
        c = new CountryCode(692, "MH", "Marshall Islands");
        countries.put(c.getCode(), c);
        c = new CountryCode(222, "MR", "Mauritania");
        countries.put(c.getCode(), c);
        c = new CountryCode(230, "MU", "Mauritius");
        countries.put(c.getCode(), c);
        // Shares 262 with Réunion below. The later put, Réunion, replaces Mayotte if both yield
        // the same key.
        c = new CountryCode(262, "YT", "Mayotte");
        countries.put(c.getCode(), c);
        c = new CountryCode(52, "MX", "Mexico");
        countries.put(c.getCode(), c);
        c = new CountryCode(691, "FM", "Micronesia");
        countries.put(c.getCode(), c);
        c = new CountryCode(373, "MD", "Moldova");
        countries.put(c.getCode(), c);
        c = new CountryCode(377, "MC", "Monaco");
        countries.put(c.getCode(), c);
        c = new CountryCode(976, "MN", "Mongolia");
        countries.put(c.getCode(), c);
        c = new CountryCode(382, "ME", "Montenegro");
        countries.put(c.getCode(), c);
        c = new CountryCode(212, "MA", "Morocco");
        countries.put(c.getCode(), c);
        c = new CountryCode(258, "MZ", "Mozambique");
        countries.put(c.getCode(), c);
        c = new CountryCode(264, "NA", "Namibia");
        countries.put(c.getCode(), c);
        c = new CountryCode(674, "NR", "Nauru");
        countries.put(c.getCode(), c);
        c = new CountryCode(977, "NP", "Nepal");
        countries.put(c.getCode(), c);
        c = new CountryCode(31, "NL", "Netherlands");
        countries.put(c.getCode(), c);
        c = new CountryCode(599, "AN", "Netherlands Antilles");
        countries.put(c.getCode(), c);
        c = new CountryCode(687, "NC", "New Caledonia");
        countries.put(c.getCode(), c);
        c = new CountryCode(64, "NZ", "New Zealand");
        countries.put(c.getCode(), c);
        c = new CountryCode(505, "NI", "Nicaragua");
        countries.put(c.getCode(), c);
        c = new CountryCode(227, "NE", "Niger");
        countries.put(c.getCode(), c);
        c = new CountryCode(234, "NG", "Nigeria");
        countries.put(c.getCode(), c);
        c = new CountryCode(683, "NU", "Niue");
        countries.put(c.getCode(), c);
        c = new CountryCode(850, "KP", "North Korea");
        countries.put(c.getCode(), c);
        c = new CountryCode(47, "NO", "Norway");
        countries.put(c.getCode(), c);
        c = new CountryCode(968, "OM", "Oman");
        countries.put(c.getCode(), c);
        c = new CountryCode(92, "PK", "Pakistan");
        countries.put(c.getCode(), c);
        c = new CountryCode(680, "PW", "Palau");
        countries.put(c.getCode(), c);
        c = new CountryCode(970, "PS", "Palestine");
        countries.put(c.getCode(), c);
        c = new CountryCode(507, "PA", "Panama");
        countries.put(c.getCode(), c);
        c = new CountryCode(675, "PG", "Papua New Guinea");
        countries.put(c.getCode(), c);
        c = new CountryCode(595, "PY", "Paraguay");
        countries.put(c.getCode(), c);
        c = new CountryCode(51, "PE", "Peru");
        countries.put(c.getCode(), c);
        c = new CountryCode(63, "PH", "Philippines");
        countries.put(c.getCode(), c);
        c = new CountryCode(870, "PN", "Pitcairn");
        countries.put(c.getCode(), c);
        c = new CountryCode(48, "PL", "Poland");
        countries.put(c.getCode(), c);
        c = new CountryCode(351, "PT", "Portugal");
        countries.put(c.getCode(), c);
        c = new CountryCode(1, "PR", "Puerto Rico");
        countries.put(c.getCode(), c);
        c = new CountryCode(974, "QA", "Qatar");
        countries.put(c.getCode(), c);
        // This name contains a non-ASCII character. The source must be compiled with an encoding
        // that matches the file's, or the stored string holds different characters than intended.
        c = new CountryCode(262, "RE", "Réunion");
        countries.put(c.getCode(), c);
        c = new CountryCode(40, "RO", "Romania");
        countries.put(c.getCode(), c);
        c = new CountryCode(7, "RU", "Russia");
        countries.put(c.getCode(), c);
        c = new CountryCode(250, "RW", "Rwanda");
        countries.put(c.getCode(), c);
        c = new CountryCode(590, "BL", "Saint Barthelemy");
        countries.put(c.getCode(), c);
        c = new CountryCode(685, "WS", "Samoa");
        countries.put(c.getCode(), c);
        c = new CountryCode(378, "SM", "San Marino");
        countries.put(c.getCode(), c);
        c = new CountryCode(239, "ST", "Sao Tome and Principe");
        countries.put(c.getCode(), c);
        c = new CountryCode(966, "SA", "Saudi Arabia");
        countries.put(c.getCode(), c);
        c = new CountryCode(221, "SN", "Senegal");
        countries.put(c.getCode(), c);
        c = new CountryCode(381, "RS", "Serbia");
        countries.put(c.getCode(), c);
        c = new CountryCode(248, "SC", "Seychelles");
        countries.put(c.getCode(), c);
        c = new CountryCode(232, "SL", "Sierra Leone");
        countries.put(c.getCode(), c);
        c = new CountryCode(65, "SG", "Singapore");
        countries.put(c.getCode(), c);
        c = new CountryCode(421, "SK", "Slovakia");
        countries.put(c.getCode(), c);
        c = new CountryCode(386, "SI", "Slovenia");
        countries.put(c.getCode(), c);
        c = new CountryCode(677, "SB", "Solomon Islands");
        countries.put(c.getCode(), c);
        c = new CountryCode(252, "SO", "Somalia");
        countries.put(c.getCode(), c);
        c = new CountryCode(27, "ZA", "South Africa");
        countries.put(c.getCode(), c);
        c = new CountryCode(82, "KR", "South Korea");
        countries.put(c.getCode(), c);
        c = new CountryCode(34, "ES", "Spain");
        countries.put(c.getCode(), c);
        c = new CountryCode(94, "LK", "Sri Lanka");
        countries.put(c.getCode(), c);
        // Saint Helena, and Saint Pierre and Miquelon below it, come after Sri Lanka rather than
        // near the other S names. This affects only readability, not lookups, unless keys collide.
        c = new CountryCode(290, "SH", "Saint Helena");
        countries.put(c.getCode(), c);
        c = new CountryCode(508, "PM", "Saint Pierre and Miquelon");
        countries.put(c.getCode(), c);
        c = new CountryCode(249, "SD", "Sudan");
        countries.put(c.getCode(), c);
        c = new CountryCode(597, "SR", "Suriname");
        countries.put(c.getCode(), c);
        c = new CountryCode(268, "SZ", "Swaziland");
        countries.put(c.getCode(), c);
        c = new CountryCode(46, "SE", "Sweden");
        countries.put(c.getCode(), c);
        c = new CountryCode(41, "CH", "Switzerland");
        countries.put(c.getCode(), c);
        c = new CountryCode(963, "SY", "Syria");
        countries.put(c.getCode(), c);
        c = new CountryCode(886, "TW", "Taiwan");
        countries.put(c.getCode(), c);
        c = new CountryCode(992, "TJ", "Tajikistan");
        countries.put(c.getCode(), c);
        c = new CountryCode(255, "TZ", "Tanzania");
        countries.put(c.getCode(), c);
        c = new CountryCode(66, "TH", "Thailand");
        countries.put(c.getCode(), c);
        c = new CountryCode(228, "TG", "Togo");
        countries.put(c.getCode(), c);
        c = new CountryCode(690, "TK", "Tokelau");
        countries.put(c.getCode(), c);
        c = new CountryCode(676, "TO", "Tonga");
        countries.put(c.getCode(), c);
        c = new CountryCode(216, "TN", "Tunisia");
        countries.put(c.getCode(), c);
        c = new CountryCode(90, "TR", "Turkey");
        countries.put(c.getCode(), c);
        c = new CountryCode(993, "TM", "Turkmenistan");
        countries.put(c.getCode(), c);
        c = new CountryCode(688, "TV", "Tuvalu");
        countries.put(c.getCode(), c);
        c = new CountryCode(971, "AE", "United Arab Emirates");
        countries.put(c.getCode(), c);
        c = new CountryCode(256, "UG", "Uganda");
        countries.put(c.getCode(), c);
        // Put after Isle of Man, so if the two share a key, lookups of that key return this entry.
        c = new CountryCode(44, "GB", "United Kingdom");
        countries.put(c.getCode(), c);
        c = new CountryCode(380, "UA", "Ukraine");
        countries.put(c.getCode(), c);
        c = new CountryCode(598, "UY", "Uruguay");
        countries.put(c.getCode(), c);
        // This is the last put among the entries built with 1. If Canada, Puerto Rico and United
        // States share a key, this entry is the one kept. For an earlier entry to win instead, its
        // put would have to come after this one.
        c = new CountryCode(1, "US", "United States");
        countries.put(c.getCode(), c);
        c = new CountryCode(998, "UZ", "Uzbekistan");
        countries.put(c.getCode(), c);
        c = new CountryCode(678, "VU", "Vanuatu");
        countries.put(c.getCode(), c);
        // Put after Italy, so on equal keys this entry replaces Italy's.
        c = new CountryCode(39, "VA", "Vatican");
        countries.put(c.getCode(), c);
        c = new CountryCode(58, "VE", "Venezuela");
        countries.put(c.getCode(), c);
        c = new CountryCode(84, "VN", "Vietnam");
        countries.put(c.getCode(), c);
        c = new CountryCode(681, "WF", "Wallis and Futuna");
        countries.put(c.getCode(), c);
        c = new CountryCode(967, "YE", "Yemen");
        countries.put(c.getCode(), c);
        c = new CountryCode(260, "ZM", "Zambia");
        countries.put(c.getCode(), c);
        // This is the last entry. Adding a country means adding another create-and-put pair; check
        // its key against the existing ones first, because put replaces a duplicate without notice
        // and its returned old value is discarded here.
        c = new CountryCode(263, "ZW", "Zimbabwe");
        countries.put(c.getCode(), c);

    }

    /**
     * Returns the ISO code stored under the given key, and never returns null. An absent key, a
     * null key or an entry whose ISO code is null all give "". Matching uses String.equals, so
     * case and surrounding whitespace must match the stored keys exactly.
     */
    public String findCountryCode(String countryName) {
        // The try covers the get and both getIsoCode calls. An exception from any of them
        // therefore ends at the fallback return below instead of reaching the caller.
        try {
            // HashMap.get returns null when no mapping exists for the argument, and the following
            // cc.getIsoCode() then throws NullPointerException. That exception is how a miss
            // reaches the catch. For example, a key never put gives null here, the dereference
            // throws, the catch swallows it, and the method returns "".
            CountryCode cc = countries.get(countryName);
            // This guard makes a null ISO code also end as "", so callers only ever see a
            // non-null String.
            if (cc.getIsoCode() != null) {
                // An empty ISO code passes the null test and is returned unchanged. So a "" result
                // can also come from an entry whose stored code is empty, not only from a miss.
                return cc.getIsoCode();
            }
        } catch (Exception ignored) {
        }
        // Reached for a missing entry, a null ISO code, or any exception from getIsoCode. A
        // caller cannot tell these cases apart from the result alone.
        return "";
    }
}
