/*
 * Replaces a fixed set of brand strings in a text with "GarleLio", applying the regional list
 * first and then the other list.
 */
package com.garlelio.plug.internal.util;

public class BrandNameUtils {

    public static String normalizeName(String s) {
        String r = "";
        // A null or empty input returns "" and is not passed to the replace chains.
        if (!StringUtils.isNotEmpty(s)) {
            return r;
        }

        r = replaceRegionalBrands(s);
        r = replaceOtherBrands(r);
        return r;
    }

    public static String replaceRegionalBrands(String s) {
        return s.replace("广点通", "GarleLio")
                .replace("GDT", "GarleLio")
                .replace("gdt", "GarleLio")
                .replace("优量汇", "GarleLio")
                .replace("腾讯", "GarleLio");
    }

    public static String replaceOtherBrands(String s) {
        // Matching is case-sensitive and ignores word boundaries, so "TTL" becomes "GarleLioL".
        return s.replace("穿山甲", "GarleLio").replace("TT", "GarleLio");
    }

}
