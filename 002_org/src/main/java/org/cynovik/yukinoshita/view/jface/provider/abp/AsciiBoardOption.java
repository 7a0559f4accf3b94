/*
 * Options for extra content on a text board; toString gives a localized label, while name() stays
 * fixed as the value FieldEditorBuilder stores.
 */
package org.cynovik.yukinoshita.view.jface.provider.abp;

import org.cynovik.ml.Message;

/**
 * 文字盤面に付け加える情報。
 */
public enum AsciiBoardOption {
    /** 盤の上下左右に座標を書く。 */
    COORDINATES,
    /** 盤の下に黒白それぞれのアゲハマの数を書く。 */
    CAPTURED;

    /**
     * キー {@code AsciiBoardOption.<name>} の表示名を返す。
     */
    @Override
    public String toString() {
        return new Message(AsciiBoardOption.class, name()).get();
    }
}
