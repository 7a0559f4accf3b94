/*
 * A command that narrows the shown games to a list of indices. It may move the active game, then
 * passes the filter to every collection monitor on the broker, and refreshes the game and node
 * views only when the active game changed.
 */
package org.cynovik.yukinoshita.view.cmd;

import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;

/**
 * 表示するゲームを絞り込むコマンドです。
 */
public class FilterRgtCommand extends AbstractCommand4View {

    /** 表示するゲームのインデックス */
    private final List<Integer> indices_;

    /**
     * {@link FilterRgtCommand}を構築し、パラメータを設定します。
     * 
     * @param indices
     *            表示するゲームのインデックス
     */
    public FilterRgtCommand(List<Integer> indices) {
        ArgumentChecker.throwIfNull(indices);
        // The list is copied, so later changes to the caller's list do not reach the command.
        indices_ = new ArrayList<Integer>(indices);
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {
        throwIfNotSetup();
        CollectionProxy proxy = getCollectionProxy();
        // The active game must stay visible, so a hidden one gives way to the first listed game.
        boolean changeGame = !indices_.isEmpty() && !indices_.contains(Integer.valueOf(proxy.getActiveIndex()));
        if (changeGame) {
            // An empty list never changes the active game. For example, active index 3 with
            // indices [1, 5] makes game 1 active.
            proxy.setActive(indices_.get(0).intValue());
        }
        for (CollectionMonitor monitor : getEventBroker().getListeners(CollectionMonitor.class)) {
            monitor.changeIndexFilter(indices_);
        }
        if (changeGame) {
            // The broker is reconnected for the new game's type in the current edit mode before
            // the views redraw.
            getEventBroker().connect(proxy.getActive().getGameType(), isEditMode().booleanValue());
            fireGameViewerUpdate();
            fireNodeViewerUpdate();
        }
    }
}
