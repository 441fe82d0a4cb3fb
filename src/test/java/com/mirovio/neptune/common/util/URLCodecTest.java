/*
 * JUnit 4 tests that fix the exact output strings of URLCodec. encode and decode work on one
 * component, and encodeUrl and decodeUrl work on a whole URL.
 */
package com.mirovio.neptune.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLCodecTest {
    @Test
    public void encodesComponentWithSpaceAsPercent20() {
        assertEquals("a%20b%2Fc%C3%BC", URLCodec.encode("a b/cü"));
    }

    @Test
    public void decodesComponentKeepingPlus() {
        // The '+' must survive decoding as a literal plus rather than turn into a space, while %20
        // becomes a space.
        assertEquals("a+b c/", URLCodec.decode("a+b%20c%2F"));
    }

    @Test
    public void encodesUrlPartsKeepingPathSlashes() {
        assertEquals("https://example.com/a%20b/c?q=x%20y#top%20end",
                URLCodec.encodeUrl("https://example.com/a b/c?q=x y#top end"));
    }

    @Test
    public void decodesWholeUrl() {
        assertEquals("https://example.com/a b/c?q=x+y&#top",
                URLCodec.decodeUrl("https://example.com/a%20b/c?q=x+y%26#top"));
    }

    @Test
    public void doesNotEscapeTwice() {
        // A valid escape such as %25 is expected to pass through unchanged, while a bare trailing
        // % becomes %25, so no escape is ever doubled.
        assertEquals("100%25", URLCodec.encode("100%25"));
        assertEquals("100%25", URLCodec.encode("100%"));
        assertEquals("100%2541", URLCodec.encode("100%2541"));
    }

    @Test
    public void nullAndEmptyGiveEmpty() {
        assertEquals("", URLCodec.encode(null));
        assertEquals("", URLCodec.encode(""));
        assertEquals("", URLCodec.decode(null));
        assertEquals("", URLCodec.decode(""));
    }
}
