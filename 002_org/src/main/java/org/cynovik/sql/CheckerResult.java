/*
 * A node in a tree of schema check results. Each node holds a message, its own result type and the
 * children added through addChild. getTreeType folds the whole subtree into one type, and toString
 * prints the node followed by its children.
 */
package org.cynovik.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * スキーマチェックの結果の木構造。
 */
public class CheckerResult {
    private final String message_;
    private final CheckerResultType type_;
    private final List<CheckerResult> children_ = new ArrayList<CheckerResult>();

    public CheckerResult(final String message, final CheckerResultType type) {
        message_ = message;
        type_ = type;
    }

    public String getMessage() {
        return message_;
    }

    /**
     * この節だけの結果。
     */
    public CheckerResultType getType() {
        return type_;
    }

    /**
     * 子孫も含めた結果。自分と子孫がすべてMATCHの場合のみMATCH、それ以外は最初に見つかったMATCH以外の結果。
     */
    public CheckerResultType getTreeType() {
        // The search is depth first: this node's own non-MATCH type wins, and after that the first
        // non-MATCH child in insertion order; e.g. self MATCH with children MATCH, NOT_FOUND,
        // UNMATCH gives NOT_FOUND.
        if (type_ != CheckerResultType.MATCH) {
            return type_;
        }
        for (final CheckerResult child : children_) {
            final CheckerResultType type = child.getTreeType();
            if (type != CheckerResultType.MATCH) {
                return type;
            }
        }
        return CheckerResultType.MATCH;
    }

    public void addChild(final CheckerResult child) {
        children_.add(child);
    }

    public List<CheckerResult> getChildren() {
        // Callers get a read-only view, so children can be added only through addChild.
        return Collections.unmodifiableList(children_);
    }

    @Override
    public String toString() {
        return type_ + ": " + message_ + (children_.isEmpty() ? "" : " " + children_);
    }
}
