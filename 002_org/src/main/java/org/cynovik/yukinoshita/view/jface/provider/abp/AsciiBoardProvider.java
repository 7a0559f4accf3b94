/*
 * Provider interface that renders a position as text, with settable options and font; callers can
 * ask isSupported before relying on an option.
 */
package org.cynovik.yukinoshita.view.jface.provider.abp;

import java.util.EnumSet;

import org.eclipse.swt.graphics.FontData;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * 局面を文字で書き表すプロバイダ。
 */
public interface AsciiBoardProvider extends Provider {
    /**
     * @return 現在のオプション (呼び出し側が変更してよい複製)
     */
    EnumSet<AsciiBoardOption> getOptions();

    /**
     * オプションを設定する。対応していないオプションは無視される。
     */
    void setOptions(EnumSet<AsciiBoardOption> options);

    /**
     * @return option に対応していれば true
     */
    boolean isSupported(AsciiBoardOption option);

    /**
     * @return 文字盤面を表示するフォント
     */
    FontData getFontData();

    /**
     * Sets the font used to display the text board.
     */
    void setFontData(FontData fontData);

    /**
     * @return nodeView の局面の文字盤面
     */
    CharSequence getAsciiBoard(NodeView nodeView);
}
