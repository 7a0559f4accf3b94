/*
 * Checks message lookup: a bundle key gives its text, a missing key gives the class name and key
 * between exclamation marks, and an argument leads the formatted text.
 */
package org.cynovik.ml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cynovik.io.Ios;
import org.junit.jupiter.api.Test;

class MessageTest {

    @Test
    void lookupWithAndWithoutBundleKey() {
        assertEquals("Close", BasicMessages.CLB_CLOSE.get());
        assertEquals("!BasicMessages.noSuchKey!", new Message(BasicMessages.class, "noSuchKey").get());
        assertTrue(Ios.MSG_CANT_WRITE_TO_TMP_FILE.get("a.sgf").startsWith("a.sgf "));
    }
}
