package org.cynovik.yukinoshita.view;

/**
 * ウインドウで有効なコレクションが変わったことを受け取ります。
 */
public interface WindowControllerListener {

    /**
     * @param active
     *            新しく有効になったコントローラ。なくなった場合は{@code null}
     */
    void changeActive(CollectionController active);
}
