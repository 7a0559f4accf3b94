package org.cynovik.sgf;

import java.nio.charset.Charset;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.UEnum;
import org.cynovik.sgf.type.FileFormat;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfApplication;
import org.cynovik.sgf.type.SgfCharset;
import org.cynovik.sgf.type.SgfNumber;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.Style;
import org.cynovik.sgf.type.TypeParseException;

/**
 * Collection 直下のゲームツリー (一局) です。ルートノード (シーケンスの最初のノード) のプロパティを型付きで読み書きできます。
 */
public class RootGameTree extends GameTree {

    /** GMがない場合の値 (囲碁) */
    private static final int DEFAULT_GAME_MODE = 1;

    /** 読み込んだときの文字コード (SGFには書かれません)。nullは未設定です。 */
    private Charset actualCharset_;

    /**
     * 空のルート木を作成します。
     */
    public RootGameTree() {
        super();
        actualCharset_ = null;
    }

    /**
     * コピーコンストラクタです。
     * 
     * @param gameTree
     *            コピー元 (RootGameTree なら読み込んだときの文字コードもコピーします)
     */
    public RootGameTree(final GameTree gameTree) {
        super(gameTree);
        actualCharset_ = (gameTree instanceof RootGameTree) ? ((RootGameTree) gameTree).actualCharset_ : null;
    }

    /**
     * @return ルートノード (シーケンスが空なら null)
     */
    public Node getRootNode() {
        return getSequence().isEmpty() ? null : getSequence().getFirst();
    }

    /**
     * @return GT の値 (ない、または不正なら GAME)
     */
    public GameType getGameType() {
        final String value = getDatum(SgfId.GAME_TYPE);
        return value == null ? GameType.GAME : GameType.parseQuietly(value, GameType.GAME);
    }

    /**
     * @return SZ の値 (ない、または不正なら 19x19)
     */
    public SgfSize getSize() {
        final String value = getDatum(SgfId.SIZE);
        if (value == null) {
            return SgfSize.DEFAULT;
        }
        try {
            return SgfSize.parse(value);
        } catch (final TypeParseException e) {
            return SgfSize.DEFAULT;
        }
    }

    /**
     * @return CA の値 (ない、または使えない文字コードなら null)
     */
    public SgfCharset getSgfCharset() {
        final String value = getDatum(SgfId.CHARSET);
        return value == null ? null : SgfCharset.parseQuietly(value);
    }

    /**
     * CA を設定します。
     * 
     * @param charset
     *            文字コード (null は CA を削除)
     */
    public void setCharset(final SgfCharset charset) {
        setDatum(SgfId.CHARSET, charset == null ? null : SgfId.CHARSET.makeProperty(charset));
    }

    /**
     * @return 読み込んだときの文字コード (未設定なら null)
     */
    public Charset getActualCharset() {
        return actualCharset_;
    }

    /**
     * @param charset
     *            読み込んだときの文字コード
     */
    public void setActualCharset(final Charset charset) {
        actualCharset_ = charset;
    }

    /**
     * @return FF の値 (ない、または不明なら FF1)
     */
    public FileFormat getFileFormat() {
        final String value = getDatum(SgfId.FILE_FORMAT);
        return value == null ? FileFormat.FF1 : FileFormat.parseQuietly(value, FileFormat.FF1);
    }

    /**
     * @return GM の値 (ない、または不正なら 1)
     */
    public SgfNumber getGameMode() {
        final String value = getDatum(SgfId.GAME_MODE);
        final SgfNumber number = value == null ? null : SgfNumber.parseQuietly(value);
        return number == null ? new SgfNumber(DEFAULT_GAME_MODE) : number;
    }

    /**
     * @return ST の値 (ない、または不明なら null)
     */
    public Style getStyle() {
        final String value = getDatum(SgfId.STYLE);
        return value == null ? null : UEnum.find(Style.class, value.trim());
    }

    /**
     * @return AP の値 (なければ null)
     */
    public SgfApplication getApplication() {
        final String value = getDatum(SgfId.APPLICATION);
        return value == null ? null : SgfApplication.parse(value);
    }

    /**
     * AP を設定します。
     * 
     * @param application
     *            アプリケーション (null は AP を削除)
     */
    public void setApplication(final SgfApplication application) {
        setDatum(SgfId.APPLICATION, application == null ? null : SgfId.APPLICATION.makeProperty(application));
    }

    /**
     * ルートノードの値を取得します。
     * 
     * @return 値 (ルートノードまたはプロパティがなければ null)
     */
    private String getDatum(final SgfId id) {
        final Node root = getRootNode();
        final Property property = root == null ? null : root.getProperty(id);
        return property == null || property.size() == 0 ? null : property.getStrings()[0];
    }

    /**
     * ルートノードのプロパティを置き換えます。ルートノードがなければ作成します。
     * 
     * @param property
     *            プロパティ (null は削除)
     */
    private void setDatum(final SgfId id, final Property property) {
        ArgumentChecker.throwIfNull(id);
        if (getSequence().isEmpty()) {
            if (property == null) {
                return;
            }
            getSequence().addLast(new Node());
        }
        if (property == null) {
            getRootNode().removeProperty(id);
        } else {
            getRootNode().addProperty(property);
        }
    }
}
