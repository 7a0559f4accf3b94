/*
 * Turns an RE property value into an immutable result made of an archetype, a score and the text
 * it came from, and orders and compares such results. parse trims the text and checks the fixed
 * words for draw, void and unknown. Otherwise it matches the win pattern, and the part after the
 * plus sign picks either a scored win or a win by resign, time or forfeit; anything else becomes
 * OTHER. The untrimmed input is kept as the value, so getString and toString give back exactly
 * what was parsed.
 */
package org.cynovik.sgf.type;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.Message;
import org.cynovik.sgf.SgfId;

/**
 * 対局の結果 (RE) です。
 * 
 * <pre>
 * result := "0" | "Draw"                     (持碁)
 *         | ("B" | "W") "+" [ real ]         (目数勝ち)
 *         | ("B" | "W") "+" ("R" | "Resign") (中押し勝ち)
 *         | ("B" | "W") "+" ("T" | "Time")   (時間切れ勝ち)
 *         | ("B" | "W") "+" ("F" | "Forfeit") (反則勝ち)
 *         | "Void"                           (無勝負)
 *         | "?"                              (不明)
 * </pre>
 * それ以外の値は {@link Archetype#OTHER} として、値をそのまま保持します。
 */
public final class Result implements TypedString<Result> {

    /**
     * 結果の種類です。typeName() は値 (目数勝ちでは目数の前まで) です。
     */
    public enum Archetype implements NameDisplayable {
        /** 黒の目数勝ち */
        BLACK_WIN("B+"),
        /** 黒の中押し勝ち */
        BLACK_WIN_BY_RESIGN("B+R"),
        /** 黒の時間切れ勝ち */
        BLACK_WIN_BY_TIME("B+T"),
        /** 黒の反則勝ち */
        BLACK_WIN_BY_FORFEIT("B+F"),
        /** 白の目数勝ち */
        WHITE_WIN("W+"),
        /** 白の中押し勝ち */
        WHITE_WIN_BY_RESIGN("W+R"),
        /** 白の時間切れ勝ち */
        WHITE_WIN_BY_TIME("W+T"),
        /** 白の反則勝ち */
        WHITE_WIN_BY_FORFEIT("W+F"),
        /** 持碁 */
        DRAW("0"),
        /** 無勝負 */
        VOID("Void"),
        /** 不明 */
        UNKNOWN("?"),
        /** その他 (解析できない値) */
        OTHER("");

        /** 目数を持つ種類 */
        public static final Set<Archetype> SCORED = Collections.unmodifiableSet(EnumSet.of(BLACK_WIN,
                WHITE_WIN));

        private final String typeName_;

        private Archetype(final String typeName) {
            typeName_ = typeName;
        }

        /**
         * @return 値 (目数勝ちでは "B+" または "W+")
         */
        public String typeName() {
            return typeName_;
        }

        public String displayName() {
            return new Message(Archetype.class, name()).get();
        }

        @Override
        public String toString() {
            return displayName();
        }
    }

    /** 勝ちの値: 色, 理由または目数 */
    private static final Pattern win_s_ = Pattern.compile("([BW])\\+\\s*(R|Resign|T|Time|F|Forfeit|\\d+(?:\\.\\d+)?)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * REの値を解析します。
     * 
     * @param value
     *            値
     * @return 結果 (解析できない値は {@link Archetype#OTHER})
     */
    public static Result parse(final String value) {
        // A null value throws. The text is trimmed only for matching, and the untrimmed input is
        // what gets stored.
        ArgumentChecker.throwIfNull(value);
        final String text = value.trim();
        // These checks use the trimmed text, so " 0" is a draw. "draw" and "JIGO" match in any
        // case, while "0" and "?" must match exactly.
        if ("0".equals(text) || "Draw".equalsIgnoreCase(text) || "Jigo".equalsIgnoreCase(text)) {
            return new Result(Archetype.DRAW, 0.0, value);
        }
        if ("Void".equalsIgnoreCase(text)) {
            return new Result(Archetype.VOID, 0.0, value);
        }
        if ("?".equals(text)) {
            return new Result(Archetype.UNKNOWN, 0.0, value);
        }
        // The pattern ignores case and allows blanks after the plus sign, so "w+ resign" and
        // "W+3.5" both match. A score with a sign or an exponent does not match and becomes OTHER.
        final Matcher matcher = win_s_.matcher(text);
        if (!matcher.matches()) {
            return new Result(Archetype.OTHER, 0.0, value);
        }
        final boolean black = "B".equalsIgnoreCase(matcher.group(1));
        final String reason = matcher.group(2);
        // A bare "B+" has no reason group and is read as a scored win with score 0. A group
        // starting with a digit is a score, so "W+3.5" gives WHITE_WIN with 3.5.
        if (reason == null || Character.isDigit(reason.charAt(0))) {
            final double score = reason == null ? 0.0 : Double.parseDouble(reason);
            return new Result(black ? Archetype.BLACK_WIN : Archetype.WHITE_WIN, score, value);
        }
        // The pattern only lets R, T or F words reach this switch, so the default branch means
        // forfeit. For example, "b+Time" gives 'T' and BLACK_WIN_BY_TIME.
        switch (Character.toUpperCase(reason.charAt(0))) {
        case 'R':
            return new Result(black ? Archetype.BLACK_WIN_BY_RESIGN : Archetype.WHITE_WIN_BY_RESIGN, 0.0, value);
        case 'T':
            return new Result(black ? Archetype.BLACK_WIN_BY_TIME : Archetype.WHITE_WIN_BY_TIME, 0.0, value);
        default:
            return new Result(black ? Archetype.BLACK_WIN_BY_FORFEIT : Archetype.WHITE_WIN_BY_FORFEIT, 0.0, value);
        }
    }

    private final Archetype archetype_;

    private final double score_;

    private final String value_;

    /**
     * 目数なしの結果を作成します。値は種類の typeName です。
     * 
     * @param archetype
     *            種類
     */
    public Result(final Archetype archetype) {
        // The value is the archetype's typeName, so new Result(BLACK_WIN_BY_RESIGN) reads "B+R"
        // and has score 0.
        this(archetype, 0.0, archetype.typeName());
    }

    private Result(final Archetype archetype, final double score, final String value) {
        ArgumentChecker.throwIfNull(archetype);
        archetype_ = archetype;
        score_ = score;
        value_ = value;
    }

    /**
     * @return 種類
     */
    public Archetype getArchetype() {
        return archetype_;
    }

    /**
     * @return 目数 (目数勝ち以外は0)
     */
    public double getScore() {
        return score_;
    }

    /**
     * @return 値
     */
    public String getValue() {
        return value_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.RESULT.equals(sgfId);
    }

    public String getString() {
        return value_;
    }

    /**
     * 種類の順、同じ種類では目数の順、その後は値の順に並べます。
     */
    public int compareTo(final Result rhs) {
        // Archetypes compare in declaration order, so every black win sorts before every white
        // win, followed by draw, void, unknown and other. "B+2" sorts before "B+5" by score. "B+R"
        // and "B+Resign" have the same archetype and score, so they are ordered by their value
        // text.
        int result = archetype_.compareTo(rhs.archetype_);
        if (result == 0) {
            result = Double.compare(score_, rhs.score_);
        }
        return result != 0 ? result : value_.compareTo(rhs.value_);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality follows compareTo, so "B+R" and "B+Resign" are unequal even though both are
        // black resign wins.
        return (obj instanceof Result) && compareTo((Result) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Hashing only the value agrees with equals, because equal results always have equal
        // values.
        return value_.hashCode();
    }

    @Override
    public String toString() {
        return value_;
    }
}
