/*
 * Keeps objects in a list through weak or soft references, so listed objects can still be
 * reclaimed by the garbage collector. Each added instance is wrapped in a reference of the type
 * chosen at construction. Removal, array copies and iteration walk the list and drop entries whose
 * referent has been cleared, so the stored list shrinks as a side effect of reading. Iterators
 * work on a snapshot of live instances taken when they are created.
 */
package org.cynovik.lang;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class ReferenceList<T> implements Iterable<T> {
    public enum Type {
        WEAK,
        SOFT,
    }

    private final Type type_;
    private final ReferenceQueue<T> referenceQueue_;

    private final LinkedList<Reference<T>> linkedList_;

    /**
     * Defaults to weak references.
     */
    public ReferenceList() {
        this(Type.WEAK);
    }

    public ReferenceList(Type type) {
        ArgumentChecker.throwIfNull(type);
        type_ = type;
        referenceQueue_ = new ReferenceQueue<>();
        linkedList_ = new LinkedList<>();
    }

    public boolean add(T instance) {
        ArgumentChecker.throwIfNull(instance);
        return linkedList_.add(createReference(instance));
    }

    /**
     * Reads the other list through its snapshot iterator and wraps each instance in this list's
     * own reference type, so passing this list itself doubles its live entries instead of looping.
     */
    public void addAll(ReferenceList<T> referenceList) {
        ArgumentChecker.throwIfNull(referenceList);
        for (T instance: referenceList) {
            linkedList_.add(createReference(instance));
        }
    }

    private Reference<T> createReference(T instance) {
        switch (type_) {
            case SOFT:
                return new SoftReference<T>(instance, referenceQueue_);
            case WEAK:
                return new WeakReference<T>(instance, referenceQueue_);
            default:
                assert false: "Unknown type: " + type_.name();
                return null;
        }
    }

    /**
     * Removes every entry whose referent equals the instance, not only the first, and prunes
     * cleared entries on the way; for example, [a, cleared, a] with remove(a) leaves an empty list
     * and returns true.
     */
    public boolean remove(T instance) {
        boolean removed = false;

        for (Iterator<Reference<T>> i = linkedList_.iterator(); i.hasNext();) {
            final Reference<T> reference = i.next();
            final T refElement = reference.get();
            if (refElement == null) {
                i.remove();
            } else if (refElement.equals(instance)) {
                i.remove();
                removed = true;
            }
        }

        return removed;
    }

    @SuppressWarnings(value = "unchecked")
    public T[] toArray(T[] array) {
        ArgumentChecker.throwIfNull((Object) array);
        return getLiveInstances().toArray(array);
    }

    /**
     * Strong references in the returned list keep these instances reachable until it is discarded.
     */
    private List<T> getLiveInstances() {
        final List<T> list = new ArrayList<>(linkedList_.size());
        for (Iterator<Reference<T>> i = linkedList_.iterator(); i.hasNext();) {
            final Reference<T> reference = i.next();
            final T liveInstance = reference.get();
            if (liveInstance == null) {
                i.remove();
            } else {
                list.add(liveInstance);
            }
        }
        return list;
    }

    @Override
    public Iterator<T> iterator() {
        return new IteratorImpl();
    }

    private class IteratorImpl implements Iterator<T> {
        private final List<T> array_;
        private int index_;

        /**
         * The snapshot is fixed here, so later adds or removals don't affect this iterator.
         */
        private IteratorImpl() {
            array_ = getLiveInstances();
            index_ = 0;
        }

        @Override
        public boolean hasNext() {
            return index_ < array_.size();
        }

        @Override
        public T next() {
            if (hasNext()) {
                return array_.get(index_++);
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            // The snapshot has no link back to the stored references, so removal through the
            // iterator is rejected.
            throw new UnsupportedOperationException();
        }
    }
}
