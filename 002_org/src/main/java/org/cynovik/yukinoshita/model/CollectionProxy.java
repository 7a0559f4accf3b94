package org.cynovik.yukinoshita.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.CollectionEvent;
import org.cynovik.sgf.CollectionListener;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.Yukinoshita;

/**
 * A proxy generator of RgtProxy
 * 
 * <p>
 * A RgtProxy may be edited. An item of the collection may not be edited.
 * </p>
 * 
 * <p>
 * When the collection counts as changed, all proxies are created at
 * construction time, each counting as changed; otherwise they are created
 * lazily on first access.
 * </p>
 */
public class CollectionProxy {
    /**
     * Logger
     */
    private static final Log log_s_ = LogFactory.getLog(CollectionProxy.class);

    private final Collection collection_;
    private final CollectionListener listener_;
    /**
     * Slot i holds the proxy for collection_ tree i. A null slot means the proxy has not been
     * created yet, and its size must track collection_.size().
     */
    private final List<RgtProxy> games_;
    private int activeRgtIndex_;
    /**
     * Only remove and swap set this flag. Edits inside a tree are reported by getChangedFlags
     * instead.
     */
    private boolean isRgtEdited_; // Finer edited information is not devired.

    /**
     * Constructor
     * 
     * <p>
     * A collection should continue to exist during the collection proxy
     * exists. You must call dispose() method at last.
     * </p>
     * 
     * @param collection
     *            original collection
     * @param changed
     *            all trees count as changed
     * @see #dispose()
     */
    public CollectionProxy(Collection collection, boolean changed) {
        ArgumentChecker.throwIfNull(collection);
        collection_ = collection;
        listener_ = new CollectionListenerImpl();
        collection_.addListener(listener_);
        // The slots are filled with null so that set(index) in initializeGame is always in range.
        games_ = new ArrayList<RgtProxy>(collection_.size());
        for (int i = 0; i < collection_.size(); i++) {
            games_.add(null);
        }
        activeRgtIndex_ = 0;

        // Initialize all games as changed.
        if (changed) {
            for (int i = 0; i < collection_.size(); i++) {
                // Proxies created here count as changed. Those created later by get() do not.
                initializeGame(i, true);
            }
        }

        isRgtEdited_ = false;
    }

    /**
     * Dispose this proxy
     */
    public void dispose() {
        games_.clear();
        // The listener is detached before the contexts are cleared, so no collection event reaches
        // this half-disposed proxy.
        collection_.removeListener(listener_);
        for (RootGameTree rgt : collection_) {
            Yukinoshita.context(rgt).clearCurrent();
        }
        Yukinoshita.context(collection_).clearCurrent();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // An empty games_ marks an already disposed proxy, so dispose runs at most once from
            // here. An empty collection also has no slots and is skipped.
            if (!games_.isEmpty()) {
                log_s_.log(LogLevel.WARN, "{0} is not disposed.", this);
                dispose();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Set active. For UI. Outside of UNDO.
     * 
     * @param gameIndex
     *            index of active tree
     */
    public void setActive(int gameIndex) {
        // The valid range is 0 to size minus 1; with 3 trees, 0 to 2 are accepted.
        if (gameIndex < 0 || collection_.size() <= gameIndex) {
            throw new IllegalArgumentException("Parameter gameIndex is out of "
                    + "bounds. Game size is " + collection_.size()
                    + ". Parameter gameIndex is " + gameIndex);
        }
        activeRgtIndex_ = gameIndex;
    }

    /**
     * Return collection
     * 
     * @return collection of this proxy
     */
    public Collection getCollection() {
        return collection_;
    }

    /**
     * Return index of active SGF Tree
     * 
     * @return index of active SGF Tree
     */
    public int getActiveIndex() {
        return activeRgtIndex_;
    }

    /**
     * Return active tree
     * 
     * @return active tree
     */
    public RgtProxy getActive() {
        return get(activeRgtIndex_);
    }

    private RgtProxy initializeGame(int index, boolean changed) {
        RootGameTree rgt = collection_.get(index);
        RgtProxy rgtp = new RgtProxy(rgt, changed);
        games_.set(index, rgtp);
        rgtp.initializeByGameType();
        return rgtp;
    }

    /**
     * Return collection has been edited?
     * 
     * @return collection has been edited
     */
    public boolean isRgtEdited() {
        return isRgtEdited_;
    }

    /**
     * Return boolean array
     * 
     * @return changed paroperty array
     */
    public boolean[] getChangedFlags() {
        boolean[] array = new boolean[collection_.size()];
        for (int i = 0; i < array.length; i++) {
            RgtProxy rp = games_.get(i);
            // A proxy that was never created counts as unchanged.
            array[i] = rp != null && rp.isChanged();
        }
        return array;
    }

    /**
     * Set unchanged all children
     */
    public void clearChangedFlags() {
        for (RgtProxy rp : games_) {
            if (rp != null) {
                rp.clearChanged();
            }
        }
        isRgtEdited_ = false;
    }

    /**
     * Return a number of children
     * 
     * @return a number of children
     */
    public int size() {
        return collection_.size();
    }

    /**
     * Append a tree to the collection
     * <p>
     * This method may be called at edit mode
     * </p>
     * 
     * @param rgt
     *            new rootgametree
     * @return a new proxy
     */
    public RgtProxy createGame(RootGameTree rgt) {
        ArgumentChecker.throwIfNull(rgt);
        collection_.addLast(rgt);
        // initializeGame sets slot size()-1, so the append listener must already have added a null
        // slot for the new tree.
        return initializeGame(collection_.size() - 1, true);
    }

    /**
     * Return tree is a drill
     * 
     * @return true if the first tree is a drill tree. or not.
     */
    public boolean isDrill() {
        // Only the first tree is checked. An empty collection throws from get(0), and if the proxy
        // was not created yet this call creates it.
        return this.get(0).getGameType().equals(GameType.DRILL);
    }

    /**
     * Return proxy
     * 
     * @param index
     *            index of proxy
     * @return proxy
     */
    private RgtProxy get(int index) {
        if (index < 0 || collection_.size() <= index) {
            throw new IllegalArgumentException("Bad index:" + index);
        }
        RgtProxy rp = games_.get(index);
        if (rp == null) {
            rp = initializeGame(index, false);
        }
        return rp;
    }

    /**
     * Remove a tree at the index
     * 
     * <p>
     * This method may be called at edit mode
     * </p>
     * 
     * @param index
     *            index
     */
    public void remove(int index) {
        if (index < 0 || collection_.size() <= index) {
            throw new IllegalArgumentException("Bad index:" + index);
        }

        // A tree without a proxy cannot be matched by rootGameTreeRemoved, so its slot is dropped
        // here.
        if (games_.get(index) == null) {
            games_.remove(index);
            if (index < activeRgtIndex_) {
                activeRgtIndex_--;
            }
        }
        collection_.remove(index);
        isRgtEdited_ = true;
    }

    /**
     * Swap a index1-th tree to a index2-th tree
     * 
     * <p>
     * This method may be called at edit mode
     * </p>
     * 
     * @param index1
     *            index
     * @param index2
     *            index
     */
    public void swap(int index1, int index2) {
        if (index1 < 0 || collection_.size() <= index1 || index2 < 0
                || collection_.size() <= index2) {
            throw new IllegalArgumentException("Parameter is out of range. "
                    + "index1:" + index1 + ", index2:" + index2);
        }

        if (index1 == index2) {
            return;
        }

        collection_.swap(index1, index2);

        // The proxies are swapped along with the trees so that slot i still matches tree i.
        RgtProxy rgtp = games_.get(index1);
        games_.set(index1, games_.get(index2));
        games_.set(index2, rgtp);

        // The active index follows the moved tree. If tree 1 is active, swap(1,3) makes 3 active.
        if (activeRgtIndex_ == index1) {
            activeRgtIndex_ = index2;
        } else if (activeRgtIndex_ == index2) {
            activeRgtIndex_ = index1;
        }

        isRgtEdited_ = true;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    private class CollectionListenerImpl implements CollectionListener {
        public void rootGameTreeAppended(CollectionEvent e) {
            games_.add(null);
        }

        public void rootGameTreeRemoved(CollectionEvent e) {
            final RootGameTree rgt = e.getRootGameTree();
            for (int i = 0; i < games_.size(); i++) {
                RgtProxy rgtp = games_.get(i);
                if (rgtp != null && rgtp.getRootGameTree() == rgt) {
                    games_.remove(i);
                    if (i < activeRgtIndex_) {
                        activeRgtIndex_--;
                    }
                    break;
                }
            }
            // This clamps an index that points past the end. With 3 trees, active 2 and the last
            // tree removed, the index becomes 1; removing the only tree leaves it at -1.
            if (activeRgtIndex_ == collection_.size()) {
                activeRgtIndex_ = collection_.size() - 1;
            }
        }
    }
}
