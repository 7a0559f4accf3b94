/*
 * Keeps StateHandlers under a pair of game type and edit mode, and keeps at most one of them
 * connected at a time. connect always disconnects the current handler first, then connects the
 * handler registered for the pair, if there is one. clear disconnects before it forgets the
 * registrations, so the active handler still receives its disconnect call.
 */
package org.cynovik.yukinoshita.events;

import java.util.HashMap;
import java.util.Map;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.GameType;

/**
 * ゲームの種類と編集モードの組から、盤面の状態ハンドラを選びます。
 */
class HandlerSelector {

    /** 登録されたハンドラ。キーは{@link #key(GameType, boolean)}です。 */
    private final Map<String, StateHandler> handlers_ = new HashMap<String, StateHandler>();

    /** 接続中のハンドラ */
    private StateHandler current_ = null;

    /** ハンドラに渡すイベントブローカ */
    private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

    /**
     * コンストラクタです。
     */
    HandlerSelector() {
    }

    /**
     * @param eventBroker
     *            イベントブローカ
     */
    void setEventBroker(final EventBroker eventBroker) {
        // Null is rejected; until a broker is set, the field holds NULL_BROKER.
        ArgumentChecker.throwIfNull(eventBroker);
        eventBroker_ = eventBroker;
    }

    /**
     * ハンドラを登録します。同じ組のハンドラは置き換えます。
     */
    void put(final GameType type, final boolean editMode, final StateHandler handler) {
        ArgumentChecker.throwIfNull(type, handler);
        handlers_.put(key(type, editMode), handler);
    }

    /**
     * 現在のハンドラを切り離し、組に登録されたハンドラを接続します。
     */
    void connect(final GameType type, final boolean editMode) {
        ArgumentChecker.throwIfNull(type);
        disconnect();
        // A pair with no registered handler leaves nothing connected.
        current_ = handlers_.get(key(type, editMode));
        if (current_ != null) {
            current_.connect();
        }
    }

    /**
     * 現在のハンドラを切り離します。
     */
    void disconnect() {
        if (current_ != null) {
            current_.disconnect();
            current_ = null;
        }
    }

    /**
     * @return 接続中のハンドラ、なければ{@code null}
     */
    StateHandler getCurrent() {
        return current_;
    }

    /**
     * 切り離して、すべての登録を消します。
     */
    void clear() {
        disconnect();
        handlers_.clear();
    }

    private static String key(final GameType type, final boolean editMode) {
        // The key is the type's string, a slash, and "true" or "false".
        return type.getString() + '/' + editMode;
    }
}
