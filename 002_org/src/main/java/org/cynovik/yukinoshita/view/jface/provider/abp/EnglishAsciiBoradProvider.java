/*
 * Renders a board position as text: X for black, O for other stones and a dot for an empty point,
 * with optional coordinate labels on all four sides and a line of capture counts. Options and font
 * live as attributes in the shared context rather than in fields, so every instance reads and
 * writes the same settings. Options are copied both when read and when stored, so a caller's set
 * never aliases the stored one. getAsciiBoard reads the options once, then builds the text row by
 * row, top to bottom, in a single StringBuilder.
 */
package org.cynovik.yukinoshita.view.jface.provider.abp;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Strings;
import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.Stone;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.sgf.util.provider.crdlp.InternetStyleProvider;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.board.IgoBoardView;

/**
 * 英語圏で使われる書式の文字盤面 (黒 X、白 O、空点 .、座標 A-T/1-19)。
 * オプションとフォントはコンテキストに保存される。
 */
public class EnglishAsciiBoradProvider implements AsciiBoardProvider {
    private static final Message LB_DISPLAY_NAME = new Message(EnglishAsciiBoradProvider.class, "lbDisplayName");
    private static final Message LB_CAPTURED     = new Message(EnglishAsciiBoradProvider.class, "lbCaptured");

    /**
     * By default every option is on; EnumSet.class is passed as the value's type.
     */
    private static final ContextValue<EnumSet<AsciiBoardOption>> OPTIONS =
        new ContextValue<EnumSet<AsciiBoardOption>>(EnglishAsciiBoradProvider.class, "options",
                                                    EnumSet.allOf(AsciiBoardOption.class), EnumSet.class);

    private static final ContextValue<FontData> FONT =
        new ContextValue<FontData>(EnglishAsciiBoradProvider.class, "font",
                                   new FontData("Courier New", 10, SWT.NORMAL));

    /**
     * A fixed InternetStyleProvider is used, so the labels do not follow whatever coordinate style
     * the user has chosen elsewhere.
     */
    private static final CoordinatesLabelProvider COORDINATES = new InternetStyleProvider();

    public EnglishAsciiBoradProvider() {
        // nop
    }

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }

    @Override
    public EnumSet<AsciiBoardOption> getOptions() {
        // A copy is returned, so editing it changes nothing until setOptions is called.
        return EnumSet.copyOf(Yukinoshita.context(null).getAttribute(OPTIONS));
    }

    @Override
    public void setOptions(final EnumSet<AsciiBoardOption> options) {
        ArgumentChecker.throwIfNull(options);
        // A copy is stored, so later changes to the caller's set do not leak into the context.
        Yukinoshita.context(null).setAttribute(OPTIONS, EnumSet.copyOf(options));
    }

    @Override
    public boolean isSupported(final AsciiBoardOption option) {
        // Every option is supported, so setOptions never drops any.
        return true;
    }

    @Override
    public FontData getFontData() {
        return Yukinoshita.context(null).getAttribute(FONT);
    }

    @Override
    public void setFontData(final FontData fontData) {
        ArgumentChecker.throwIfNull(fontData);
        Yukinoshita.context(null).setAttribute(FONT, fontData);
    }

    @Override
    public CharSequence getAsciiBoard(final NodeView nodeView) {
        ArgumentChecker.throwIfNull(nodeView);
        final EnumSet<AsciiBoardOption> options = getOptions();
        final boolean coordinates = options.contains(AsciiBoardOption.COORDINATES);
        final IgoBoardView board = nodeView.getIgoBoard();
        final SgfSize size = board.size();
        // Row labels are right-aligned to the width of the longest one.
        final int labelWidth = String.valueOf(size.height()).length();

        final StringBuilder sb = new StringBuilder();
        if (coordinates) {
            // The column header is written above the board and again below it.
            appendXLabels(sb, size, labelWidth);
        }
        for (int y = 1; y <= size.height(); ++y) {
            // Only the row matters for the label, so column 1 is used; the label is fetched even
            // when coordinates are off.
            final String yLabel = COORDINATES.getYLabel(SgfPoint.create(size, 1, y));
            if (coordinates) {
                // With height 19 the width is 2, so row label 9 becomes " 9" and the board cells
                // line up under the header.
                appendPadded(sb, yLabel, labelWidth).append(' ');
            }
            for (int x = 1; x <= size.width(); ++x) {
                // Cells are one space apart and each header label is also preceded by one space,
                // so single-character column labels sit over their cells.
                if (x > 1) {
                    sb.append(' ');
                }
                final Stone stone = board.getStone(SgfPoint.create(size, x, y));
                if (stone == null) {
                    sb.append('.');
                } else {
                    // Any stone that is not black is shown as O.
                    sb.append(SgfColor.BLACK.equals(stone.getColor()) ? 'X' : 'O');
                }
            }
            if (coordinates) {
                // The right-hand label is not padded; it simply ends the line.
                sb.append(' ').append(yLabel);
            }
            sb.append(Strings.LINE_SEPARATOR);
        }
        if (coordinates) {
            appendXLabels(sb, size, labelWidth);
        }
        if (options.contains(AsciiBoardOption.CAPTURED)) {
            // The captured message gets two counts, for BLACK and then for WHITE, as the sizes of
            // the board's capture lists.
            sb.append(LB_CAPTURED.get(board.getCaptured(SgfColor.BLACK).size(),
                                      board.getCaptured(SgfColor.WHITE).size()));
            sb.append(Strings.LINE_SEPARATOR);
        }
        // The builder itself is returned as the CharSequence.
        return sb;
    }

    private static void appendXLabels(final StringBuilder sb, final SgfSize size, final int labelWidth) {
        // A blank of label width stands in for the row-label column, so the header lines up with
        // the rows.
        appendPadded(sb, "", labelWidth);
        for (int x = 1; x <= size.width(); ++x) {
            sb.append(' ').append(COORDINATES.getXLabel(SgfPoint.create(size, x, 1)));
        }
        sb.append(Strings.LINE_SEPARATOR);
    }

    private static StringBuilder appendPadded(final StringBuilder sb, final String s, final int width) {
        // Pads on the left; a string already as long as the width or longer is appended unchanged,
        // so "9" at width 2 becomes " 9".
        for (int i = s.length(); i < width; ++i) {
            sb.append(' ');
        }
        return sb.append(s);
    }
}
