package org.cynovik.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IosTest {

    @Test
    void normalFileAndDirectory(@TempDir final Path dir) throws IOException {
        final File file = dir.resolve("a.sgf").toFile();
        assertFalse(Ios.isNormalFile(file));
        assertTrue(file.createNewFile());
        assertTrue(Ios.isNormalFile(file));
        assertFalse(Ios.isNormalFile(dir.toFile()));
        assertTrue(Ios.isNormalDirectory(dir.toFile()));
        assertFalse(Ios.isNormalDirectory(file));
    }

    @Test
    void closeQuietlyClosesTheRestAfterAFailure() {
        final int[] closed = new int[1];
        final Closeable failing = () -> { throw new IOException(); };
        final Closeable counting = () -> closed[0]++;
        Ios.closeQuietly(failing, null, counting);
        assertEquals(1, closed[0]);
    }
}
