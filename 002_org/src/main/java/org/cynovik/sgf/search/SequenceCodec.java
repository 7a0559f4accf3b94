package org.cynovik.sgf.search;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.TypeParseException;

/**
 * Packs stones and record markers into single ints. Stones have bit 31 clear, with the size key in
 * bits 16-27, ADD_FLAG in bit 13, WHITE_FLAG in bit 12 and point index + 1 in bits 0-11. Markers
 * are bit 31 plus the rgtId.
 */
public class SequenceCodec {
    /** -1 is unused for rgtId. */
    public static final int UNUSED_RGT_ID = -1;

    private static final int  RGT_FLAG     = 0x80000000;     // 1000-0000-0000 0000-0000-0000-0000-0000
    private static final int  WHITE_FLAG   = 0x00001000;     // 0000-0000-0000 0000-0001-0000-0000-0000
    private static final int  ADD_FLAG     = 0x00002000;     // 0000-0000-0000 0000-0010-0000-0000-0000
    private static final int  SIZE_MASK    = 0x0fff0000;     // 0000-1111-1111 1111-0000-0000-0000-0000
    private static final int  SIZE_OFFSET  = 16;

    /**
     * @param rgtId
     *            rgtId
     * @return encoded value.
     */
    public int encodeRgtId(final int rgtId) {
        // A negative id already has bit 31 set and could not be told apart after encoding. For
        // example, 5 encodes to 0x80000005.
        ArgumentChecker.throwIfNegative(rgtId);
        return RGT_FLAG | rgtId;
    }

    /**
     * Decode value.
     * 
     * @param value
     *            Encodec value.
     * @return decoded rgtId.
     */
    public int decodeRgtId(final int value) {
        // Clears only bit 31. The deletion marker -1 decodes to 0x7FFFFFFF, so callers check for
        // -1 first.
        return (~RGT_FLAG) & (value);
    }

    /**
     * Also false for the -1 deletion marker.
     */
    public boolean isStoneEncoded(final int value) {
        return (RGT_FLAG & value) == 0;
    }

    /**
     * Encode a stone to int value.
     * 
     * @param moveProperty
     *            Move property.
     * @param size
     *            Board size.
     * @return encoded number of stone. 1 bit is black or white, 12 bits are size, 12 bits are position of point.
     * @throws TypeParseException
     *             Parse error.
     */
    @Deprecated
    public int encode(final Property moveProperty, final SgfSize size) throws TypeParseException {
        final SgfPoint point = SgfPoint.parseMove(size, moveProperty.getString());
        return encode(moveProperty.sgfId(), point, size);
    }

    /**
     * Encode a stone to int value.
     * 
     * @param sgfId
     *            Target property SgfID.
     * @param point
     *            Position of move.
     * @param size
     *            Board size.
     * @return encoded number of stone. 1 bit is black or white, 12 bits are size, 12 bits are position of point.
     */
    public int encode(final SgfId sgfId, final SgfPoint point, final SgfSize size) {
        // primaryKey must fit in 12 bits and index()+1 must not exceed 0xFFF, or they overlap the
        // flag bits. For example, WHITE at index 3 gives (key << 16) | 0x1000 | 4.
        int ret = size.primaryKey() << SIZE_OFFSET;
        ret |= point.index() + 1;

        if (SgfId.ADD_BLACK.equals(sgfId) || SgfId.ADD_WHITE.equals(sgfId)) {
            ret |= ADD_FLAG;
        }
        if (SgfId.WHITE.equals(sgfId) || SgfId.ADD_WHITE.equals(sgfId)) {
            ret |= WHITE_FLAG;
        }
        return ret;
    }

    /**
     * Decode move stone.
     * 
     * @param value
     *            Encoded sgf point.
     * @return Decoded point.
     */
    public SgfPoint decode(final int value) {
        if (!isStoneEncoded(value)) {
            return null;
        }
        // The flags are dropped, so only the size and the point are recovered. Returns null for
        // markers and for -1.
        return SgfPoint.create(SgfSize.create((SIZE_MASK & value) >> SIZE_OFFSET), (0xfff & value) - 1);
    }

    public void decode(final StringBuilder sb, final int value) {
        if (!isStoneEncoded(value)) {
            final int rgtId = decodeRgtId(value);
            // A marker prints as '$' plus its id in upper-case hex, so id 26 prints as "$1A".
            sb.append('$').append(Integer.toHexString(rgtId).toUpperCase());
        } else {
            final SgfSize size = SgfSize.create((SIZE_MASK & value) >> SIZE_OFFSET);
            if (0 != (WHITE_FLAG & value)) {
                sb.append('W');
            } else {
                sb.append('B');
            }
            // The size is printed only when the board is not 19x19, for example "W(9x9)[..]".
            if (19 != size.width() || 19 != size.height()) {
                sb.append('(').append(size.width()).append('x').append(size.height()).append(')');
            }
            final SgfPoint point = SgfPoint.create(size, (0xfff & value) - 1);
            sb.append('[').append(point.getString()).append(']');
        }
    }
}
