/*
 * Percent-encodes and decodes URL text as UTF-8 through URLEncoder and URLDecoder, writing spaces
 * as %20 and keeping '+' literal when decoding. encodeUrl splits a URL with URLParser, encodes the
 * path with '/' kept, then each query key and value and the fragment, and reassembles it with
 * URLParser.toString. encode returns strings made only of unreserved characters unchanged, decodes
 * input once if it already holds an escape, then encodes the pieces between spaces and one
 * optional kept character. The only state is two static constants built at class load.
 */
package com.mirovio.neptune.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Util to encode or decode URL
 *
 */
public class URLCodec {
    /**
     * a data structure indicating whether or not the nth bit is set.
     */
    private static final BitSet DONT_NEED_ENCODING;
    /**
     * Matches one complete escape, a '%' and two hex digits in either case; a lone '%' or "%zz"
     * does not match.
     */
    private static final Pattern ENCODE_PATTERN = Pattern.compile("%[0-9a-fA-F]{2}");

    static {
        /* Bytes to not encode. */
        DONT_NEED_ENCODING = new BitSet(256);

        int i;
        for (i = 'a'; i <= 'z'; i++) {
            DONT_NEED_ENCODING.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            DONT_NEED_ENCODING.set(i);
        }
        for (i = '0'; i <= '9'; i++) {
            DONT_NEED_ENCODING.set(i);
        }
        DONT_NEED_ENCODING.set('-');
        DONT_NEED_ENCODING.set('_');
        DONT_NEED_ENCODING.set('.');
        DONT_NEED_ENCODING.set('*');
    }

    private URLCodec() {}

    /**
     * Encodes the path with '/' kept literal, then each query key and value, then the fragment.
     * URLParser throws IllegalArgumentException when those parts hold reserved characters. Query
     * pairs keep their order.
     */
    public static String encodeUrl(String urlStr) {
        URLParser urlParser = new URLParser(urlStr);
        // With no path this is null; encode turns it into "", which getUrl treats as blank and
        // omits.
        urlParser.setPath(encode(urlParser.getPath(), '/', "/"));
        if (!urlParser.getQueryParams().isEmpty()) {
            Map<String, String> queryParams = new LinkedHashMap<>(urlParser.getQueryParams().size());
            for (Map.Entry<String, String> entry : urlParser.getQueryParams().entrySet()) {
                queryParams.put(encode(entry.getKey()), encode(entry.getValue()));
            }
            urlParser.setQueryParams(queryParams);
        }
        // The fragment is null without a '#' and "" when the URL ends in '#'; "" passes through
        // encode unchanged, so the trailing '#' survives.
        if (urlParser.getFragment() != null) {
            urlParser.setFragment(encode(urlParser.getFragment()));
        }
        return urlParser.toString();
    }

    /**
     * Same rules as decode, so '+' stays '+' rather than becoming a space.
     */
    public static String decodeUrl(String url) {
        return decode(url);
    }

    /**
     * Encodes '/' too, so "a b/c" gives "a%20b%2Fc".
     */
    public static String encode(String stringToEncode) {
        return encode(stringToEncode, null, null);
    }

    /**
     * origin is a character written out as replace instead of being encoded; null means none. With
     * '/' and "/", "a b/c" splits into "a", space, "b", '/', "c" and gives "a%20b/c".
     */
    private static String encode(String stringToEncode, Character origin, String replace) {
        if (stringToEncode == null || stringToEncode.isEmpty()) {
            return "";
        }
        if (needsNoEncoding(stringToEncode)) {
            return stringToEncode;
        }
        // Decoded once only. Example: "100%25" decodes to "100%", which re-encodes to "100%25"
        // rather than "100%2525", and "100%2541" stays "100%2541".
        if (containEncodeStr(stringToEncode)) {
            stringToEncode = decode(stringToEncode);
        }
        // One URLEncoder call suffices only when there is no space, since URLEncoder would turn
        // spaces into '+'.
        if (!stringToEncode.contains(" ") && (origin == null || !stringToEncode.contains(origin.toString()))) {
            return jdkEncode(stringToEncode);
        }

        StringBuilder outBuilder = new StringBuilder();
        int startIndex = 0;
        for (int i = 0; i < stringToEncode.length(); i++) {
            char c = stringToEncode.charAt(i);
            if (c == ' ') {
                if (i > startIndex) {
                    outBuilder.append(jdkEncode(stringToEncode.substring(startIndex, i)));
                }
                outBuilder.append("%20");
                startIndex = i + 1;
            } else if (origin != null && c == origin.charValue()) {
                if (i > startIndex) {
                    outBuilder.append(jdkEncode(stringToEncode.substring(startIndex, i)));
                }
                outBuilder.append(replace);
                startIndex = i + 1;
            }
        }

        // Encodes what follows the last delimiter; nothing is left when the string ends with one.
        if (startIndex != stringToEncode.length()) {
            outBuilder.append(jdkEncode(stringToEncode.substring(startIndex)));
        }

        return outBuilder.toString();
    }

    /**
     * Decodes each piece between '+' signs separately, so "a+b%20c" gives "a+b c". URLDecoder
     * throws IllegalArgumentException on a malformed escape such as a trailing '%'.
     */
    public static String decode(String stringToDecode) {
        if (stringToDecode == null || stringToDecode.isEmpty()) {
            return "";
        }
        if (stringToDecode.contains("+")) {
            StringBuilder outBuilder = new StringBuilder();
            int startIndex = 0;
            for (int i = 0; i < stringToDecode.length(); i++) {
                char c = stringToDecode.charAt(i);
                if (c == '+') {
                    if (i > startIndex) {
                        outBuilder.append(jdkDecode(stringToDecode.substring(startIndex, i)));
                    }
                    outBuilder.append("+");
                    startIndex = i + 1;
                }
            }

            if (startIndex != stringToDecode.length()) {
                outBuilder.append(jdkDecode(stringToDecode.substring(startIndex)));
            }

            return outBuilder.toString();
        }
        return jdkDecode(stringToDecode);
    }

    private static boolean containEncodeStr(String str) {
        return ENCODE_PATTERN.matcher(str).find();
    }

    private static String jdkEncode(String stringToEncode) {
        try {
            return URLEncoder.encode(stringToEncode, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static String jdkDecode(String stringToDecode) {
        try {
            return URLDecoder.decode(stringToDecode, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Chars above 255 lie past the set and read as false, so any non-ASCII text needs encoding.
     */
    private static boolean needsNoEncoding(String s) {
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (!DONT_NEED_ENCODING.get(c)) {
                return false;
            }
        }
        return true;
    }
}
