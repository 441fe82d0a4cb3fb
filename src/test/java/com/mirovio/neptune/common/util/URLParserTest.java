/*
 * JUnit 4 tests for URLParser, which splits a URL into scheme, authority, path, a query-parameter
 * map and fragment, and rebuilds it through setters and toString or getUrl. They also fix the
 * exact IllegalArgumentException message for malformed input. Each test builds its own parser, so
 * the tests share no state.
 */
package com.mirovio.neptune.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;
import org.junit.Test;

public class URLParserTest {
    @Test
    public void parsesUrlIntoItsParts() {
        URLParser parser = new URLParser("https://example.com/a b/c?q=x y#top");
        assertEquals("https", parser.getScheme());
        assertEquals("example.com", parser.getAuthority());
        // The path is expected without its leading slash, and the raw space is kept as given.
        assertEquals("a b/c", parser.getPath());
        assertEquals(Collections.singletonMap("q", "x y"), parser.getQueryParams());
        assertEquals("top", parser.getFragment());
    }

    @Test
    public void rebuildsUrlFromChangedParts() {
        URLParser parser = new URLParser("http://example.com/a?q=1");
        parser.setScheme("https");
        parser.setAuthority("example.org:8443");
        // The path is set without a leading slash, so the rebuilt string must insert the slash
        // after the authority.
        parser.setPath("b/c");
        parser.setQueryParam("q", "2");
        parser.setFragment("end");
        assertEquals("https://example.org:8443/b/c?q=2#end", parser.toString());
    }

    @Test
    public void keepsQueryOrderThroughRebuildAndEncodeUrl() {
        String url = "https://example.com/search?q=test&page=2&sort=asc&zeta=1&alpha=2#top";
        // Rebuilding must keep the insertion order of the query parameters rather than sort them:
        // zeta stays before alpha.
        assertEquals(url, new URLParser(url).toString());
        // Only the space in "a b" is escaped, giving a%20b, while the rest of the URL, including
        // its parameter order, is expected back unchanged.
        assertEquals(url.replace("test", "a%20b"), URLCodec.encodeUrl(url.replace("test", "a b")));
    }

    @Test
    public void authorityAloneLeavesPathNullAndSlashRunsCollapse() {
        // A URL that ends at the authority gives a null path, not an empty one.
        assertNull(new URLParser("http://example.com").getPath());
        assertEquals("http://example.com/a/b", new URLParser("http://example.com//a///b").getUrl());
    }

    @Test
    public void refusesMalformedUrls() {
        String[] malformed = {
            "example.com/a", // no "://"
            " ://example.com", // blank scheme
            "http://example.com?a=1?b=2", // second '?'
            "http://example.com#a#b", // second '#'
            "http:///a", // no authority
            "http://example.com/a:b", // reserved character in a path segment
            "http://example.com?a:b=1", // in a query key
            "http://example.com?a=1@", // in a query value
            "http://example.com#a?b", // in the fragment
            "http://example.com?a=", // a pair that is not exactly key=value
        };
        // Each input must throw, and the message must be "Invalid url: " followed by the exact
        // input; reaching fail means the input was accepted.
        for (String url : malformed) {
            try {
                new URLParser(url);
                fail("accepted " + url);
            } catch (IllegalArgumentException e) {
                assertEquals("Invalid url: " + url, e.getMessage());
            }
        }
    }
}
