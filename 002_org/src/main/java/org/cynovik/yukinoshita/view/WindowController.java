package org.cynovik.yukinoshita.view;

import java.util.List;

import org.cynovik.sgf.Collection;

/**
 * コレクションごとにタブを持つウインドウです。
 */
public interface WindowController {

    /**
     * @param listener
     *            有効なコレクションの変更を受け取るもの
     */
    void addListener(WindowControllerListener listener);

    /**
     * @param listener
     *            外すもの
     */
    void removeListener(WindowControllerListener listener);

    /**
     * @return 有効なコレクションのコントローラ。タブがない場合は{@code null}
     */
    CollectionController getActiveCollectionController();

    /**
     * @return このウインドウのすべてのコントローラ
     */
    List<CollectionController> getCollectionControllers();

    /**
     * コレクションを新しいタブに表示し、有効にします。
     * 
     * @param collection
     *            コレクション
     * @param name
     *            タブの名前
     * @param changed
     *            変更済みとして扱う場合は{@code true}
     * @param initialIndex
     *            最初に表示するゲーム
     */
    void registerCollection(Collection collection, String name, boolean changed, int initialIndex);

    /**
     * 有効なタブを閉じます。
     * 
     * @return タブを閉じた場合は{@code true}
     */
    boolean closeActive();

    /**
     * 有効なタブの配置を既定に戻します。
     */
    void defaultLayout();
}
