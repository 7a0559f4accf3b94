/*
 * Checks that LineCodecServer turns values into strings and back without loss, and that a string
 * naming a codec under an old package still decodes.
 */
package org.cynovik.linecodec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LineCodecServerTest {

    private final LineCodecServer server_ = LineCodecServer.instance();

    @Test
    void roundTripKeepsValue() {
        final EnumSet<TimeUnit> set = EnumSet.of(TimeUnit.SECONDS, TimeUnit.DAYS);
        assertEquals(set, server_.decode(server_.encode(set)));
        // decode's result is cast to int[] so that assertArrayEquals can compare the elements one
        // by one.
        assertArrayEquals(new int[] {3, -1, 0}, (int[]) server_.decode(server_.encode(new int[] {3, -1, 0})));
    }

    @Test
    void oldCodecPackageIsMigrated() {
        assertEquals(Boolean.TRUE, server_.decode("org.cynovik.jface.pref.BooleanCodec@true"));
    }
}
