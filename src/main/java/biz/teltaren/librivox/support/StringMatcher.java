/*
 * Reports whether urlString contains the given text, ignoring case. Pattern.quote makes the text a
 * literal, so regex characters match themselves. Null or empty text always matches.
 */
package biz.teltaren.librivox.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringMatcher {
    public static boolean matches(final String urlString, final String removeCharactersRegexp)
    {

        boolean result = true;
        if( removeCharactersRegexp != null && !removeCharactersRegexp.equals("") ) {
            final Pattern p =  Pattern.compile(Pattern.quote(removeCharactersRegexp),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            final Matcher m = p.matcher(urlString);
            result = m.find();
        }

        return result;
    }
}
