/*
 * Gives each HandlerPhase constant its type name; the message-based superclass supplies the
 * display name from that name.
 */
package org.cynovik.yukinoshita.view;

import org.cynovik.ml.NamedEnumByMessages;

/**
 * {@link HandlerPhase}の定数です。表示名はメッセージから得ます。
 */
final class HandlerPhaseImpl extends NamedEnumByMessages implements HandlerPhase {

    /**
     * @param typeName
     *            名前
     */
    HandlerPhaseImpl(final String typeName) {
        super(typeName);
    }
}
