/*
 * Describes a board of 1 to 52 columns and rows for the SIZE property, built through the
 * range-checked factories or by parsing "19" or "19:13". Each size packs into a 12-bit primary
 * key, width in the upper six bits and height in the lower six. That key drives ordering, hashing
 * and the create(int) round trip; 19x19 gives 19 * 64 + 19 = 1235. all() builds every point of the
 * board once, in index order, and caches it as an unmodifiable set.
 */
package org.cynovik.sgf.type;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;

/**
 * 碁盤の大きさ (SZ) です。immutable.
 * 
 * <pre>
 * size := number | number ':' number   (幅 ':' 高さ, 1-52)
 * </pre>
 */
public final class SgfSize implements TypedString<SgfSize> {

    /** 盤の一辺の最大値 */
    private static final int MAX_LENGTH = 52;

    /** primaryKey で高さの占めるビット数 */
    private static final int HEIGHT_BITS = 6;

    /**
     * Six low one-bits (63), enough for any side up to 52; used to pull the height back out of a
     * primary key.
     */
    private static final int HEIGHT_MASK = (1 << HEIGHT_BITS) - 1;

    /**
     * Group 1 is the width and the optional group 2 the height; whitespace is allowed around each
     * number.
     */
    private static final Pattern condition_s_ = Pattern.compile("\\s*(\\d+)\\s*(?::\\s*(\\d+)\\s*)?");

    /** 19路盤 */
    public static final SgfSize DEFAULT = new SgfSize(19, 19);

    /** 最大の盤 (52x52)。盤の大きさが分からない点の解析に使います。 */
    public static final SgfSize MAX = new SgfSize(MAX_LENGTH, MAX_LENGTH);

    /**
     * 盤の大きさを作成します。
     * 
     * @param width
     *            幅 (1-52)
     * @param height
     *            高さ (1-52)
     * @return 盤の大きさ
     */
    public static SgfSize create(final int width, final int height) {
        ArgumentChecker.throwIfOutOfBounds(width, 1, MAX_LENGTH + 1);
        ArgumentChecker.throwIfOutOfBounds(height, 1, MAX_LENGTH + 1);
        // Every 19x19 request returns the shared DEFAULT instance instead of a new object.
        if (width == 19 && height == 19) {
            return DEFAULT;
        }
        return new SgfSize(width, height);
    }

    /**
     * {@link #primaryKey()} から盤の大きさを復元します。
     * 
     * @param primaryKey
     *            primaryKey() の値
     * @return 盤の大きさ
     */
    public static SgfSize create(final int primaryKey) {
        // Example: 1235 >> 6 is 19 and 1235 & 63 is 19, giving the default board again; parts out
        // of range still fail the checks in create(int, int).
        return create(primaryKey >> HEIGHT_BITS, primaryKey & HEIGHT_MASK);
    }

    /**
     * SZの値を解析します。
     * 
     * @param sz
     *            "19" または "19:13"
     * @return 盤の大きさ
     * @throws TypeParseException
     *             値が不正な場合
     */
    public static SgfSize parse(final String sz) throws TypeParseException {
        ArgumentChecker.throwIfNull(sz);
        final Matcher matcher = condition_s_.matcher(sz);
        if (!matcher.matches()) {
            throw new TypeParseException("Bad argument value = " + sz);
        }
        try {
            final int width = Integer.parseInt(matcher.group(1));
            // With a single number the board is square, so "13" means 13x13.
            final int height = matcher.group(2) == null ? width : Integer.parseInt(matcher.group(2));
            return create(width, height);
        } catch (final IllegalArgumentException e) {
            throw new TypeParseException("Bad argument value = " + sz);
        }
    }

    private final int width_;

    private final int height_;

    /** 全ての点 (初回に作成) */
    private Set<SgfPoint> all_;

    private SgfSize(final int width, final int height) {
        width_ = width;
        height_ = height;
    }

    /**
     * @return 幅
     */
    public int width() {
        return width_;
    }

    /**
     * @return 高さ
     */
    public int height() {
        return height_;
    }

    /**
     * 12ビットに収まる一意な値です。{@link #create(int)} で元に戻せます。
     * 
     * @return (幅 &lt;&lt; 6) | 高さ
     */
    public int primaryKey() {
        return (width_ << HEIGHT_BITS) | height_;
    }

    /**
     * @return 盤上の全ての点 (変更不可)
     */
    public synchronized Set<SgfPoint> all() {
        if (all_ == null) {
            // A capacity of twice the point count keeps the set below the default load factor, so
            // it does not rehash while filling.
            final Set<SgfPoint> all = new LinkedHashSet<SgfPoint>(width_ * height_ * 2);
            for (int index = 0; index < width_ * height_; index++) {
                all.add(SgfPoint.create(this, index));
            }
            all_ = Collections.unmodifiableSet(all);
        }
        // Because the method is synchronized, concurrent first calls build and publish the cache
        // only once.
        return all_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.SIZE.equals(sgfId);
    }

    public String getString() {
        // Square boards are written as one number and others as "width:height", the two forms
        // parse accepts.
        return width_ == height_ ? String.valueOf(width_) : width_ + ":" + height_;
    }

    public int compareTo(final SgfSize rhs) {
        return primaryKey() - rhs.primaryKey();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SgfSize)) {
            return false;
        }
        final SgfSize rhs = (SgfSize) obj;
        return width_ == rhs.width_ && height_ == rhs.height_;
    }

    @Override
    public int hashCode() {
        return primaryKey();
    }

    @Override
    public String toString() {
        return width_ + "x" + height_;
    }
}
