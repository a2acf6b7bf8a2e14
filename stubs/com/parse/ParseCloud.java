// Stand-in for com.parse.ParseCloud of the Parse Android SDK. The one cloud function,
// getClearedDomainStatusV2, answers {"status": ...} for the domain of params["email"] from the
// lists below, the stand-in's own data. A domain on no list is "Pending", as one still unknown.
package com.parse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ParseCloud {
    private static final List<String> WHITELIST = Arrays.asList("example.com", "example.org", "example.net");
    private static final List<String> BLACKLIST = Arrays.asList("gmail.com", "yahoo.com", "hotmail.com");
    private static final List<String> MISSPELLINGS = Arrays.asList("exmaple.com", "gmial.com", "yaho.com");
    private static final List<String> PENDING = Arrays.asList("pending.example", "agency.example");

    @SuppressWarnings("unchecked")
    public static <T> T callFunction(String name, Map<String, ?> params) throws ParseException {
        if (!"getClearedDomainStatusV2".equals(name)) {
            throw new ParseException(ParseException.SCRIPT_ERROR, "Invalid function: \"" + name + "\"");
        }
        Object email = params.get("email");
        String address = email == null ? "" : email.toString().trim().toLowerCase(Locale.ROOT);
        String domain = address.substring(address.lastIndexOf('@') + 1);
        String status;
        if (WHITELIST.contains(domain)) {
            status = "Whitelist";
        } else if (BLACKLIST.contains(domain)) {
            status = "Blacklist";
        } else if (MISSPELLINGS.contains(domain)) {
            status = "Misspelling";
        } else if (PENDING.contains(domain)) {
            status = "Pending";
        } else {
            status = "Pending";
        }
        Map<String, String> result = new HashMap<>();
        result.put("status", status);
        return (T) result;
    }
}
