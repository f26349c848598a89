/*
 * Produces accent-free forms of text: NFD splits each accented letter into its base letter plus
 * combining marks, and the pattern then deletes those marks. normalize adds lower-casing on top of
 * normalizeRemovingAccents.
 */
package net.lanranor.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Turns text into the form stored in the search_ascii columns, so a search matches names with and
 * without accents.
 */
public class StringNormalizer {

    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /** Strips the accents and keeps the case, e.g. "Élodie Müller" gives "Elodie Muller". A null text gives "". */
    public static String normalizeRemovingAccents(String text) {
        if (text == null) return "";
        return DIACRITICS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
    }

    /** Strips the accents and lower-cases the text, e.g. "Élodie" gives "elodie". */
    public static String normalize(String text) {
        // Locale.ROOT keeps the lower-casing the same whatever the device language, so the same
        // input always gives the same result.
        return normalizeRemovingAccents(text).toLowerCase(Locale.ROOT);
    }
}
