/*
 * Stores a single file as its absolute path and rebuilds a File from that path.
 */
package org.cynovik.linecodec;

import java.io.File;

import org.cynovik.lang.ArgumentChecker;

public final class FileCodec implements LineCodec {
    @Override
    public boolean isEncodable(Object value) {
        return value instanceof File;
    }
    
    @Override
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);

        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        return encode((File)value);
    }

    public String encode(File value) {
        ArgumentChecker.throwIfNull(value);
        
        // A relative file is resolved against the current working directory at encode time, so the
        // stored path stays fixed after that.
        return value.getAbsolutePath();
    }

    @Override
    public File decode(String value) {
        ArgumentChecker.throwIfNull(value);
        
        // The path is used as given. No check is made that the file exists.
        return new File(value);
    }
}
