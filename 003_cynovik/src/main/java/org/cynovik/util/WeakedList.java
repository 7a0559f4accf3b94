/*
 * Holds elements through WeakReferences in a linked list, so being in the list does not keep an
 * element from being garbage collected. References whose referent is gone are pruned lazily by
 * remove and by getLiveInstances, which backs toArray and iteration. An iterator works on a
 * snapshot of live elements taken when it is created. Elements collected or added afterwards do
 * not affect a running iteration, and the iterator does not support remove.
 */
package org.cynovik.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.cynovik.lang.ArgumentChecker;

/**
 * <code>WeakedList</code>は弱参照リストです。
 * <p>
 * 要素を弱参照で保持し、参照先が回収された要素は走査時に取り除きます。
 * 
 * @see WeakReference
 */
public class WeakedList<T> implements Iterable<T> {

    /** 内部変数 */
    private final ReferenceQueue<T> referenceQueue_;
    private final LinkedList<Reference<T>> linkedList_;

    /**
     * コンストラクタです。
     */
    public WeakedList() {
        referenceQueue_ = new ReferenceQueue<T>();
        linkedList_ = new LinkedList<Reference<T>>();
    }

    /**
     * リストを追加します。（弱参照）
     * 
     * @param o
     *            新規要素
     */
    public boolean add(final T o) {
        // A null element would look exactly like a collected one, because get returns null for
        // both.
        ArgumentChecker.throwIfNull(o);

        // The result is LinkedList.add's, which is true.
        return linkedList_.add(new WeakReference<T>(o, referenceQueue_));
    }

    /**
     * リストをの要素をまとめて追加します。（弱参照）
     * 
     * @param others
     *            追加されるリスト
     */
    public void addAll(final WeakedList<T> others) {
        ArgumentChecker.throwIfNull(others);

        // Only the other list's live elements are seen here. Because iteration runs over a
        // snapshot, addAll(this) works and doubles every live entry.
        for (T o : others) {
            linkedList_.add(new WeakReference<T>(o, referenceQueue_));
        }
    }

    /**
     * リストから指定された要素を削除します。
     * 
     * @param o
     *            要素
     * @return 最低1つの要素が削除された場合にtrue、そうでない場合にfalseが返されます。
     */
    public boolean remove(final T o) {
        boolean finds = false;

        // A single pass removes every element equal to o, not just the first one, and drops
        // cleared references along the way.
        for (Iterator<Reference<T>> iterator = linkedList_.iterator(); iterator.hasNext();) {
            Reference<T> reference = iterator.next();

            T obj = reference.get();
            if (obj == null) {
                // 参照先が削除されているのでリファレンスも削除します
                iterator.remove();
                continue;
            }
            if (obj.equals(o)) {
                iterator.remove();
                finds = true;
            }
        }

        return finds;
    }

    /**
     * リスト内の生きている要素をJavaの配列に変換して返します。
     * 
     * @param holder
     *            変換に使用するJavaの配列
     * @return 変換に成功したJavaの配列
     */
    public T[] toArray(final T[] holder) {
        // The cast selects the one-argument overload, so only the array reference is checked.
        // Passed as an array, holder would go to the varargs overload, which rejects any null slot
        // in it.
        ArgumentChecker.throwIfNull((Object) holder);

        List<T> liveInstances = getLiveInstances();

        // If holder is large enough, it is filled and the slot after the last element is set to
        // null. Otherwise a new array of the same runtime type is returned.
        return liveInstances.toArray(holder);
    }

    /**
     * リスト内に含まれる生きたインスタンスをリストに詰めて返します。
     * 
     * @return リスト内に含まれる生きたインスタンスが返されます。
     */
    private List<T> getLiveInstances() {
        // The number of references is an upper bound on the number of live elements, so the list
        // never needs to grow.
        List<T> instances = new ArrayList<T>(linkedList_.size());

        for (Iterator<Reference<T>> iterator = linkedList_.iterator(); iterator.hasNext();) {
            Reference<T> reference = iterator.next();

            T obj = reference.get();
            if (obj == null) {
                iterator.remove();
            } else {
                // 生きたオブジェクトのみ配列に追加
                instances.add(obj);
            }
        }

        return instances;
    }

    /**
     * 独自実装イテレータを返します。
     * 
     * @return 独自実装イテレータ
     */
    public Iterator<T> iterator() {
        return new IteratorImpl();
    }

    /**
     * Iterator内部実装。
     */
    private class IteratorImpl implements Iterator<T> {

        /** 内部変数 */
        private final List<T> array_;
        private int index_;

        /**
         * コンストラクタです。
         */
        IteratorImpl() {
            // Copies the live elements once, so hasNext and next never see a referent that is
            // collected in the middle of an iteration.
            array_ = getLiveInstances();
            index_ = 0;
        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            if (index_ < array_.size()) {
                return true;
            }

            return false;
        }

        /**
         * @see java.util.Iterator#next()
         */
        public T next() {
            if (hasNext()) {
                // Returns the current element and only then advances the index.
                return array_.get(index_++);
            }

            throw new NoSuchElementException();
        }

        /**
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
