/*
 * Builds a display label for a charset from its canonical name. A parenthesised text is appended
 * when the package messages hold a non-empty entry under the key.
 */
package org.cynovik.util;

import java.nio.charset.Charset;

import org.cynovik.lang.Classes;
import org.cynovik.ml.Messages;

public class CharsetLabeler implements Labeler<Charset> {
    private static final Messages messages_s_ =
            Messages.createByPackage(CharsetLabeler.class);

    private static final String CLASS_NAME = Classes.simpleName(CharsetLabeler.class);

    @Override
    public String label(Charset charset) {
        StringBuilder label = new StringBuilder();
        label.append(charset.name());

        // The key is CLASS_NAME, a dot and the charset name. When that entry is missing or empty,
        // the label for UTF-8 is just "UTF-8".
        final String messageKey = CLASS_NAME + '.' + charset.name();
        if (messages_s_.contains(messageKey) &&
                0 != messages_s_.get(messageKey).length()) {
            label.append(' ')
                    .append('(').append(messages_s_.get(messageKey)).append(')');
        }

        return label.toString();
    }
}
