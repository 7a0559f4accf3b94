/*
 * Defines the SGF property identifiers as constants. Each constant gets its display name from the
 * package's typename messages and parses a comma-separated descriptor from its type messages. The
 * descriptor gives, in order, the version, the target game types, the property type, the
 * cardinality and the value type. Missing trailing fields fall back to defaults and log a warning.
 * find turns a raw id into a known constant after normalizing it with Sgfs.convertRegularId, or
 * builds a new instance with default attributes. The makeProperty methods check each TypedString
 * against the id before wrapping the strings into a Property.
 */
package org.cynovik.sgf;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.NamedEnum;
import org.cynovik.lang.UEnum;
import org.cynovik.ml.Message;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.TypedString;

/**
 * SGFのプロパティIDです。
 */
public final class SgfId extends NamedEnum {

    /**
     * Static fields initialize in textual order, so these bundles, the logger, the messages and
     * the default target set must stay above the constants; the constructor would otherwise find
     * them null. type_s_ holds each id's descriptor, and typeName_s_ holds display names,
     * including the id.gametype keys read by displayName(GameType).
     */
    private static final Messages type_s_ = Messages.createByPackage(SgfId.class, "type");
    private static final Messages typeName_s_ = Messages.createByPackage(SgfId.class, "typename");
    private static final Log log_s_ = LogFactory.getLog(SgfId.class);

    private static final Message MSG_TYPE_CANT_PARSED = new Message(SgfId.class,
            "msgTypeCantParsed");
    private static final Message LB_UNKNOWN = new Message(SgfId.class, "lbUnknown");
    /**
     * Shared fallback target set. It is assigned directly to constants whose descriptor lacks a
     * target, and it is passed to parseSetQuietly as its fallback. Callers never receive it,
     * because gameTypes() returns a copy.
     */
    private static final EnumSet<GameType> defaultTarget_s_ = EnumSet.of(GameType.GAME);

    /**
     * Each constant is built during class initialization by the one-argument constructor. Its id
     * string is both the SGF property code and the key into both message bundles.
     */
    public static final SgfId ADD_BLACK = new SgfId("AB");

    public static final SgfId ADD_EMPTY = new SgfId("AE");

    public static final SgfId ANNOTATION = new SgfId("AN");

    public static final SgfId APPLICATION = new SgfId("AP");

    public static final SgfId ARROW = new SgfId("AR");

    public static final SgfId ADD_WHITE = new SgfId("AW");

    public static final SgfId BLACK = new SgfId("B");

    public static final SgfId BLACK_TIME_LEFT = new SgfId("BL");

    public static final SgfId BAD_MOVE = new SgfId("BM");

    public static final SgfId BLACK_RANK = new SgfId("BR");

    public static final SgfId BLACK_TEAM = new SgfId("BT");

    public static final SgfId COMMENT = new SgfId("C");

    public static final SgfId CHARSET = new SgfId("CA");

    public static final SgfId COPYRIGHT = new SgfId("CP");

    public static final SgfId CIRCLE = new SgfId("CR");

    public static final SgfId DIM_POINTS = new SgfId("DD");

    public static final SgfId EVEN_POSITION = new SgfId("DM");

    public static final SgfId DOUBTFUL = new SgfId("DO");

    public static final SgfId DATE = new SgfId("DT");

    public static final SgfId EVENT = new SgfId("EV");

    public static final SgfId FILE_FORMAT = new SgfId("FF");

    public static final SgfId FIGURE = new SgfId("FG");

    public static final SgfId GOOD_FOR_BLACK = new SgfId("GB");

    public static final SgfId GAME_COMMENT = new SgfId("GC");

    public static final SgfId GAME_MODE = new SgfId("GM");

    public static final SgfId GAME_NAME = new SgfId("GN");

    public static final SgfId GAME_TYPE = new SgfId("GT");

    public static final SgfId GOOD_FOR_WHITE = new SgfId("GW");

    public static final SgfId HANDICAP = new SgfId("HA");

    public static final SgfId HOTSPOT = new SgfId("HO");

    public static final SgfId INPUT_FILES = new SgfId("IF");

    public static final SgfId INTERESTING = new SgfId("IT");

    public static final SgfId KOMI = new SgfId("KM");

    public static final SgfId KO = new SgfId("KO");

    public static final SgfId LABEL = new SgfId("LB");

    public static final SgfId LINE = new SgfId("LN");

    public static final SgfId MARK_WITH_X = new SgfId("MA");

    public static final SgfId SET_MOVE_NUMBER = new SgfId("MN");

    public static final SgfId NODENAME = new SgfId("N");

    public static final SgfId OVER_TIME_STONES_BLACK = new SgfId("OB");

    public static final SgfId OPENING = new SgfId("ON");

    public static final SgfId OVERTIME_MOVE = new SgfId("OM");

    public static final SgfId OVERTIME_PERIOD = new SgfId("OP");

    public static final SgfId OVERTIME = new SgfId("OT");

    public static final SgfId OVER_TIME_STONES_WHITE = new SgfId("OW");

    public static final SgfId PLAYER_BLACK = new SgfId("PB");

    public static final SgfId PLACE = new SgfId("PC");

    public static final SgfId PLAYER_TO_PLAY = new SgfId("PL");

    public static final SgfId PRINT_MOVE_MODE = new SgfId("PM");

    public static final SgfId PROBLEM_PROPERTIES = new SgfId("PP");

    public static final SgfId PLAYER_WHITE = new SgfId("PW");

    public static final SgfId RESULT = new SgfId("RE");

    public static final SgfId ROUND = new SgfId("RO");

    public static final SgfId RULE = new SgfId("RU");

    public static final SgfId SELECTED = new SgfId("SL");

    public static final SgfId SOURCE = new SgfId("SO");

    public static final SgfId SQUARE = new SgfId("SQ");

    public static final SgfId STYLE = new SgfId("ST");

    public static final SgfId SIZE = new SgfId("SZ");

    public static final SgfId TERRITORY_BLACK = new SgfId("TB");

    public static final SgfId TESUJI = new SgfId("TE");

    public static final SgfId TIME_LAPSED = new SgfId("TL");

    public static final SgfId TIMELIMIT = new SgfId("TM");

    public static final SgfId TRIANGLE = new SgfId("TR");

    public static final SgfId TERRITORY_WHITE = new SgfId("TW");

    public static final SgfId UNCLEAR_POS = new SgfId("UC");

    public static final SgfId USER = new SgfId("US");

    public static final SgfId VALUE = new SgfId("V");

    public static final SgfId VIEW = new SgfId("VW");

    public static final SgfId WHITE_TIME_LEFT = new SgfId("WL");

    public static final SgfId WHITE_RANK = new SgfId("WR");

    public static final SgfId WHITE_TEAM = new SgfId("WT");

    public static final SgfId WHITE = new SgfId("W");

    public static final SgfId WRONG_VARIATION = new SgfId("WV");

    /**
     * Holds the id normalized by convertRegularId when built through find; the constants store
     * their literal code unchanged.
     */
    private final String id_;

    private final VersionType version_;

    /**
     * May be the shared default set, so it must never be modified in place; the accessor hands out
     * copies only.
     */
    private final EnumSet<GameType> gameTypes_;

    private final String name_;

    private final PropertyType propertyType_;

    private final CardinalityType cardinalityType_;

    private final ValueType valueType_;

    /**
     * IDに対応する{@link SgfId}を取得します。見つからない場合は新たに作成します。
     * 
     * @param id
     *            ID
     * @return ID
     */
    public static SgfId find(final String id) {
        ArgumentChecker.throwIfNull(id);
        // The key passed to UEnum.find is the normalized id, which keeps only the first two
        // uppercase letters; for example, "AddBlack" becomes "AB".
        SgfId newId = UEnum.find(SgfId.class, Sgfs.convertRegularId(id));
        // A miss never returns null. It builds a fresh instance with an empty version, the default
        // targets, the localized unknown label, ANY, ELIST and OTHER. Two calls with the same
        // unknown id therefore produce two separate instances.
        if (newId == null) {
            newId = new SgfId(id, VersionType.get(""), defaultTarget_s_, LB_UNKNOWN.get(),
                    PropertyType.ANY, CardinalityType.ELIST, ValueType.OTHER);
        }
        return newId;
    }

    private SgfId(final String id, final VersionType version, final EnumSet<GameType> gameTypes,
            final String name, final PropertyType propertyType,
            final CardinalityType cardinalityType, final ValueType valueType) {

        // The id is normalized both for the NamedEnum name and for id_, so "AddBlack" yields "AB"
        // in both. The game-type set is copied, so later changes to the caller's set do not reach
        // this instance.
        super(Sgfs.convertRegularId(id));
        id_ = Sgfs.convertRegularId(id);
        version_ = version;
        gameTypes_ = EnumSet.copyOf(gameTypes);
        name_ = name;
        propertyType_ = propertyType;
        cardinalityType_ = cardinalityType;
        valueType_ = valueType;
    }

    private SgfId(final String id) {
        super(id);
        // Every early return first assigns each remaining final field, because Java requires each
        // final field to be definitely assigned exactly once on every path. The catch below
        // rethrows unchanged, so a failure while parsing a constant's descriptor aborts
        // initialization of the whole class.
        try {
            id_ = id;
            name_ = typeName_s_.get(id_);
            // Tokens are split on commas and trimmed one by one. If an entry holds only two
            // tokens, the version and targets are parsed, while the property type, cardinality and
            // value type become ANY, ELIST and OTHER, with one warning naming "type".
            final StringTokenizer token = new StringTokenizer(type_s_.get(id_), ",");

            // バージョンが取得できない場合
            if (!token.hasMoreTokens()) {
                log_s_.log(LogLevel.WARN, MSG_TYPE_CANT_PARSED.get(id, "version"));
                version_ = VersionType.get("");
                gameTypes_ = defaultTarget_s_;
                propertyType_ = PropertyType.ANY;
                cardinalityType_ = CardinalityType.ELIST;
                valueType_ = ValueType.OTHER;
                return;
            }
            // This branch is reached only when a first token exists. VersionType.get receives the
            // trimmed text, while the missing case above passes an empty string.
            version_ = VersionType.get(token.nextToken().trim());

            // ターゲットが取得できない場合
            if (!token.hasMoreTokens()) {
                log_s_.log(LogLevel.WARN, MSG_TYPE_CANT_PARSED.get(id, "target"));
                gameTypes_ = defaultTarget_s_;
                propertyType_ = PropertyType.ANY;
                cardinalityType_ = CardinalityType.ELIST;
                valueType_ = ValueType.OTHER;
                return;
            }
            // An unparsable target token falls back to the shared default set through
            // parseSetQuietly rather than throwing.
            gameTypes_ = GameType.parseSetQuietly(token.nextToken().trim(), defaultTarget_s_);

            // タイプが取得できない場合
            if (!token.hasMoreTokens()) {
                log_s_.log(LogLevel.WARN, MSG_TYPE_CANT_PARSED.get(id, "type"));
                propertyType_ = PropertyType.ANY;
                cardinalityType_ = CardinalityType.ELIST;
                valueType_ = ValueType.OTHER;
                return;
            }
            // Unlike the value type below, this lookup and the cardinality lookup have no local
            // fallback, so a token they reject propagates out of the constructor.
            propertyType_ = PropertyType.valueOf(token.nextToken().trim());

            // カーディナリティが取得できない場合
            if (!token.hasMoreTokens()) {
                log_s_.log(LogLevel.WARN, MSG_TYPE_CANT_PARSED.get(id, "cardinality"));
                cardinalityType_ = CardinalityType.ELIST;
                valueType_ = ValueType.OTHER;
                return;
            }
            cardinalityType_ = CardinalityType.valueOf(token.nextToken().trim());

            // 値型を取得します（取得できない場合はOTHER）
            if (token.hasMoreTokens()) {
                ValueType newValueType = null;
                final String valueTypeString = token.nextToken().trim();
                try {
                    newValueType = ValueType.valueOf(valueTypeString);
                } catch (IllegalArgumentException e) {
                    log_s_.log(LogLevel.WARN, "Unknown type: ID:{0} valueType:{1}",  // NOT_I18N
                        id_, valueTypeString);
                    newValueType = ValueType.OTHER;
                }
                valueType_ = newValueType;
            } else {
                log_s_.log(LogLevel.WARN, MSG_TYPE_CANT_PARSED.get(id, "valueType"));
                valueType_ = ValueType.OTHER;
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * @return ID
     */
    public String id() {
        return id_;
    }

    /**
     * @return バージョン
     */
    public VersionType version() {
        return version_;
    }

    /**
     * @return 対象となるゲームタイプのコピー
     */
    public EnumSet<GameType> gameTypes() {
        // Returns a fresh copy each call, so callers can modify the result without affecting this
        // id or the shared default set.
        return EnumSet.copyOf(gameTypes_);
    }

    @Override
    public String displayName() {
        return name_;
    }

    /**
     * 
     * @param type
     *            ゲームタイプ
     * @return 表示名
     */
    public String displayName(final GameType type) {
        // GAME uses the primary name read at construction. Any other type reads typename at the
        // key made of the id, a dot and type.getString(), each time it is called.
        ArgumentChecker.throwIfNull(type);
        switch (type) {
        case GAME:
            return name_;
        default:
            return typeName_s_.get(id_ + '.' + type.getString());
        }
    }

    /**
     * 
     * @return PropertyType
     */
    public PropertyType propertyType() {
        return propertyType_;
    }

    /**
     * 
     * @return CardinalityType
     */
    public CardinalityType cardinalityType() {
        return cardinalityType_;
    }

    /**
     * 
     * @return 値型
     */
    public ValueType valueType() {
        return valueType_;
    }

    @Override
    public String toString() {
        // Extends the NamedEnum text with the property type, cardinality and value type, separated
        // by ", ".
        final StringBuilder build = new StringBuilder(super.toString());
        build.append(", ").append(propertyType_).append(", ").append(cardinalityType_).append(", ")  // NOT_I18N
                .append(valueType_);
        return build.toString();
    }

    /**
     * 値が一つのプロパティを作成します
     * 
     * @param str
     *            String of property
     * @return 生成したプロパティ
     */
    public Property makeProperty(final TypedString<?> str) {
        // The string is rejected with IllegalArgumentException unless it accepts this id;
        // otherwise its plain string becomes the single value.
        ArgumentChecker.throwIfNull(str);
        if (!str.acceptable(this))
            throw new IllegalArgumentException("Bad type this: " + this + ", type: " + str); // NOT_I18N
        return new Property(this, str.getString());
    }

    /**
     * 値が複数あるプロパティを作成します。
     * 
     * @param strings
     *            プロパティの値
     * @return 生成したプロパティ
     */
    public Property makeProperty(
            final java.util.Collection<? extends TypedString<?>> strings) {
        // All strings are checked first, and the first unacceptable one throws before any Property
        // exists. An empty collection produces a Property with an empty value array.
        ArgumentChecker.throwIfNull(strings);
        final List<Value> values = new ArrayList<Value>(strings.size());
        for (final TypedString str : strings) {
            if (!str.acceptable(this))
                throw new IllegalArgumentException("Bad type this: " + this + ", type: " + str); // NOT_I18N
            values.add(new Value(str.getString()));
        }

        // Built through setId with the stored id string rather than the two-argument constructor
        // used for a single value. All values are added in one call, keeping the collection's
        // iteration order.
        final Property result = new Property();
        result.setId(id_);
        result.addValue(values.toArray(new Value[values.size()]));
        return result;
    }

    /**
     * 
     * @return 複数の値を許容するか
     */
    public boolean permitsMultiValues() {
        // Delegates entirely to the cardinality read from the descriptor; unknown ids default to
        // ELIST.
        return cardinalityType_.permitsMultiValues();
    }
}
