/*
 * Builds a tree of terms joined by set operators: a node either holds a Term as a leaf or combines
 * its children with its operator, which starts as INTERSECT. addChild refuses a node that is this
 * one or already lies below it, and isValid requires every node in the subtree to have a term or
 * at least one child.
 */
package org.cynovik.yukinoshita.model.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.SetOperator;

/**
 * 集合演算子も含めた用語の木構造を構成するためのクラス。
 */
public class TermOperatorTree  {
    private Term term_;
    private final List<TermOperatorTree> children_;
    private SetOperator setOperator_;

    public TermOperatorTree() {
        term_ = null;
        children_ = new ArrayList<TermOperatorTree>();
        setOperator_ = SetOperator.INTERSECT;
    }

    public TermOperatorTree(final Term term) {
        ArgumentChecker.throwIfNull(term);

        term_ = term;
        children_ = new ArrayList<TermOperatorTree>();
        setOperator_ = SetOperator.INTERSECT;
    }

    /**
     * Recurses through the whole subtree and returns false at the first node with neither children
     * nor a term; a node holding both passes.
     */
    public boolean isValid() {
        if(children_.isEmpty() && term_ == null) {
            return false;
        }

        for(final TermOperatorTree child : children_) {
            if(!child.isValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param term
     * @see #getTerm()
     */
    public void setTerm(final Term term) {
        // Accepts null, unlike the Term constructor, which turns the node into a non-leaf whose
        // validity then rests on its children.
        term_ = term;
    }

    /**
     * 自分が終端記号の場合の用語。
     * @return 用語。自分が終端記号じゃない場合はnull。
     * @see #setTerm(Term)
     */
    public Term getTerm() {
        return term_;
    }

    /**
     * @param t 自分自身か既に子孫に含まれている場合にはIllegalArgumentException。
     */
    public void addChild(final TermOperatorTree t) {
        ArgumentChecker.throwIfNull(t);

        if(hasChild(t)) {
            throw new IllegalArgumentException();
        }

        children_.add(t);
    }

    /**
     * Compares by reference, not equals, searching this node and then its descendants depth first;
     * for a root A with child B, both A.addChild(B) and A.addChild(A) throw.
     */
    private boolean hasChild(final TermOperatorTree t) {
        if(t == this) {
            return true;
        }

        for(final TermOperatorTree child : children_) {
            if(child.hasChild(t)) {
                return true;
            }
        }

        return false;
    }

    public List<TermOperatorTree> getChildren() {
        return Collections.unmodifiableList(children_);
    }

    public void setOperator(final SetOperator op) {
        ArgumentChecker.throwIfNull(op);

        setOperator_ = op;
    }

    public SetOperator getOperator() {
        return setOperator_;
    }
}
