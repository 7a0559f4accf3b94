/*
 * Row for one game inside a file: file id and position, master id, game type, main-line move
 * count, concatenated moves and date. The tree constructor derives the game-based fields by
 * walking the first-child line and reading DT through parseDate. File id, order and master id stay
 * 0 until they are set.
 */
package org.cynovik.yukinoshita.model.db;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;

/**
 * GAME_INDEXテーブルの一行。ファイルの中の一局。
 */
public class GameIndex {
    private int fileId_;
    private int fileOrder_;
    private int masterId_;
    private int gameType_;
    private int move_;
    private String procedure_;
    private String date_;

    public GameIndex() {
    }

    /**
     * ゲームの種類、本譜 (各分岐の最初の子) の手数と着手の並び、日付を木から設定する。
     * 日付はDTの値が yyyy-mm-dd、yyyy-mm、yyyy のいずれかの形 ("/"は"-"とみなす) の場合だけ設定する。
     */
    public GameIndex(final RootGameTree tree) {
        gameType_ = tree.getGameType().getIntValue();
        final StringBuilder procedure = new StringBuilder();
        // Follows child 0 at every branching, from the root tree down to a tree with no children.
        for (GameTree t = tree; t != null; t = t.getChildrenSize() == 0 ? null : t.getChild(0)) {
            for (final Node node : t.getSequence()) {
                // Black is checked before White in each node, so a node that holds both adds two
                // moves, black first.
                for (final SgfId id : new SgfId[] { SgfId.BLACK, SgfId.WHITE }) {
                    final Property property = node.getProperty(id);
                    if (property != null) {
                        procedure.append(property.getString());
                        ++move_;
                    }
                }
            }
        }
        procedure_ = procedure.toString();
        // Only the first node of the root sequence is read for DT. An empty sequence or a missing
        // DT leaves the date null.
        final Property dt = tree.getSequence().isEmpty() ? null
            : tree.getSequence().getFirst().getProperty(SgfId.DATE);
        date_ = dt == null ? null : parseDate(dt.getString());
    }

    private static String parseDate(final String value) {
        // Folding '/' into '-' lets one set of patterns cover both separators; for example, "
        // 2001/05/03 " becomes "2001-05-03".
        final String string = value.trim().replace('/', '-');
        // The longest pattern is tried first: "2001-05" fails yyyy-MM-dd at the missing '-' after
        // the month and then matches yyyy-MM. The parsed Date is thrown away and the normalized
        // string is returned. DateFormat.parse(String) only needs a match at the start, so text
        // after a matching prefix stays in the result.
        for (final String pattern : new String[] { "yyyy-MM-dd", "yyyy-MM", "yyyy" }) {
            final DateFormat format = new SimpleDateFormat(pattern);
            try {
                format.parse(string);
                return string;
            } catch (final ParseException e) {
                // 次の形式を試す
            }
        }
        // Reached when no pattern matches at the start, for example for a value beginning with
        // letters.
        return null;
    }

    public int getFileId() {
        return fileId_;
    }

    public void setFileId(final int fileId) {
        fileId_ = fileId;
    }

    /**
     * @return ファイルの中の位置 (0から)
     */
    public int getFileOrder() {
        return fileOrder_;
    }

    public void setFileOrder(final int fileOrder) {
        fileOrder_ = fileOrder;
    }

    public int getMasterId() {
        return masterId_;
    }

    public void setMasterId(final int masterId) {
        masterId_ = masterId;
    }

    public int getGameType() {
        return gameType_;
    }

    public void setGameType(final int gameType) {
        gameType_ = gameType;
    }

    /**
     * @return 本譜の手数
     */
    public int getMove() {
        return move_;
    }

    public void setMove(final int move) {
        move_ = move;
    }

    /**
     * @return 本譜の着手の値を順に連結したもの (一手2文字)
     */
    public String getProcedure() {
        return procedure_;
    }

    public void setProcedure(final String procedure) {
        procedure_ = procedure;
    }

    /**
     * @return 日付。DTが日付の形でなければnull
     */
    public String getDate() {
        return date_;
    }

    public void setDate(final String date) {
        date_ = date;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof GameIndex)) {
            return false;
        }
        final GameIndex rhs = (GameIndex) obj;
        // The strings are compared with Objects.equals, so two null procedures or two null dates
        // count as equal.
        return fileId_ == rhs.fileId_ && fileOrder_ == rhs.fileOrder_ && masterId_ == rhs.masterId_
            && gameType_ == rhs.gameType_ && move_ == rhs.move_
            && java.util.Objects.equals(procedure_, rhs.procedure_)
            && java.util.Objects.equals(date_, rhs.date_);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, which keeps the two consistent.
        return java.util.Objects.hash(fileId_, fileOrder_, masterId_, gameType_, move_, procedure_, date_);
    }

    @Override
    public String toString() {
        return "GameIndex[fileId=" + fileId_ + ", fileOrder=" + fileOrder_ + ", masterId=" + masterId_
            + ", gameType=" + gameType_ + ", move=" + move_ + ", date=" + date_ + "]";
    }
}
