package org.cynovik.memory;

import java.lang.reflect.Constructor;
import java.util.WeakHashMap;

import org.cynovik.lang.ArgumentChecker;

/**
 * A reference counter.
 *
 */
public class ReferenceCounter {
  /**
   * Keys are held weakly, so an entry disappears once its object is otherwise unreachable. After
   * that, count() gives 0 and size() shrinks without any decrement.
   */
  private final WeakHashMap<Object, Counter> counterMap_;
  private final Constructor<?> constructor_;

  /**
   * Constructor.
   * @param clazz class to be target for reference counting
   */
  public ReferenceCounter(Class<?> clazz) {
    ArgumentChecker.throwIfNull(clazz);

    try {
      counterMap_ = new WeakHashMap<Object, Counter>();
      // Requires a public copy constructor that takes one argument of the same class. If it is
      // missing, the NoSuchMethodException is rethrown as an unchecked ReferenceCounterException.
      constructor_ = clazz.getConstructor(clazz);
    } catch (Exception e) {
      throw new ReferenceCounterException(e);
    }
  }

  /**
   * Count up.
   * @param obj reference will be increased
   */
  public void increment(Object obj) {
    checkParameter(obj);

    Counter counter;
    synchronized (counterMap_) {
      counter = counterMap_.get(obj);
      if (counter == null) {
        counter = new Counter();
        counterMap_.put(obj, counter);
      }
      counter.increase();
    }
  }

  /**
   * Count down.
   * @param obj reference will be decreased
   * @throws IllegalArgumentException if parameter is not associated with this counter
   */
  public void decrement(Object obj) {
    checkParameter(obj);

    synchronized (counterMap_) {
      Counter counter = counterMap_.get(obj);
      if (counter == null) {
        throw new IllegalArgumentException();
      } else if (counter.count() == 1){
        counterMap_.remove(obj);
      } else {
        counter.decrease();
      }
    }
  }

  /**
   * Count down and return new object.
   * @param obj reference will be decreased
   * @return new reference
   */
  public Object getEditable(Object obj) {
    decrement(obj);

    Object newObj = null;
    try {
      // The copy is built from obj after obj's count has dropped, and the copy is then counted
      // once.
      newObj = constructor_.newInstance(obj);
      increment(newObj);
    } catch (Exception e) {
      increment(obj);
      throw new ReferenceCounterException(e);
    }
    return newObj;
  }

  /**
   * Count specified object.
   * @param obj
   * @return how many objects specified by the parameter is associated with this counter
   * @throws IllegalArgumentException if parameter is not an instance of the target class
   */
  public int count(Object obj) {
    checkParameter(obj);
    synchronized (counterMap_) {
      Counter counter = counterMap_.get(obj);
      // Gives 0 both for objects never counted and for ones already released.
      return counter == null ? 0 : counter.count_;
    }
  }

  /**
   * Size of the objects counted.
   * @return how many objects are associated with this counter
   */
  public int size() {
    synchronized (counterMap_) {
      return counterMap_.size();
    }
  }

  /**
   * Check that param is an instance of the target class.
   * @param param
   * @throws IllegalArgumentException if param is not an instance of the target class
   */
  private void checkParameter(Object param) {
    ArgumentChecker.throwIfNull(param);
    // Requires an exact class match, so subclasses of the target class are rejected.
    if (!constructor_.getDeclaringClass().equals(param.getClass())) {
      throw new IllegalArgumentException(param + "is not an instance of " +
                                         constructor_.getDeclaringClass());
    }
  }

  /**
   * Counter Class.
   */
  private static final class Counter {
    private int count_ = 0;

    private void increase() {
      ++count_;
    }

    private void decrease() {
      --count_;
    }

    private int count() {
        return count_;
    }
  }
}
