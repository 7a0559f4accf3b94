/*
 * Counts references per instance of one class, keyed weakly so that unreachable instances drop out
 * of the table. increment and decrement adjust a per-instance Counter under a lock on the shared
 * map. getEditable returns a fresh copy built with the class's copy constructor and moves one
 * reference from the original to that copy.
 */
package org.cynovik.memory;

import java.lang.reflect.Constructor;
import java.util.WeakHashMap;

import org.cynovik.lang.NullArgumentException;

/**
 * instanceの参照カウンタを管理するクラスです。
 */
public class ReferenceCounter {

	/**
	 * Keys are held weakly and matched by equals and hashCode; values are Counter objects that are
	 * changed only while this map is locked.
	 */
	private final WeakHashMap counterMap_;
	private final Constructor constructor_;

	private static final class Counter {
		private int count_ = 0;

		Counter() {
		}

		private void increase() {
			count_++;
		}

		private void decrease() {
			count_--;
		}

		private int count() {
			return count_;
		}
	}

	/**
	 * パラメータで指定されたクラスのインスタンスの参照数を数えるReferenceCounterクラスを作成します。
	 * 
	 * @param clazz
	 *            インスタンス参照数を数えるクラス
	 */
	public ReferenceCounter(Class clazz) {
		if (clazz == null)
			throw new NullArgumentException();

		try {
			this.counterMap_ = new WeakHashMap();
			// Needs a public constructor that takes the class itself; any lookup failure is
			// wrapped in ReferenceCounterException.
			this.constructor_ = clazz.getConstructor(new Class[] { clazz });
		} catch (Exception e) {
			// コピーコンストラクタが定義されていない場合など
			throw new ReferenceCounterException(e);
		}
	}

	/**
	 * パラメータで指定されたオブジェクトの参照数を数え始めます。 参照が最初の場合はその対象の参照数を1からと始めます。
	 * 
	 * @param instance
	 *            参照数を数えるオブジェクト
	 */
	public void increment(Object instance) {
		checkParameter(instance);

		Counter counter;
		synchronized (this.counterMap_) {
			counter = (Counter) this.counterMap_.get(instance);
			if (counter == null) {
				counter = new Counter();
				this.counterMap_.put(instance, counter);
			}
			counter.increase();
		}
	}

	/**
	 * パラメータで指定されたオブジェクトの参照数を減らします。 参照数が1の場合はこのオブジェクトの参照数を破棄します。
	 * 
	 * @param instance
	 *            参照数を減らすオブジェクト
	 */
	public void decrement(Object instance) {
		checkParameter(instance);

		synchronized (this.counterMap_) {
			Counter counter = (Counter) this.counterMap_.get(instance);
			if (counter == null)
				throw new IllegalArgumentException();

			// A count of 1 removes the entry instead of reaching 0, so count then returns 0 and
			// size drops by one.
			if (counter.count() == 1)
				this.counterMap_.remove(instance);
			else {
				counter.decrease();
			}
		}
	}

	/**
	 * パラメータで指定されたオブジェクトの参照数を減らし、コピーします。
	 * 参照数が1の場合はこのオブジェクトの参照数を破棄します。
	 * 
	 * @param instance
	 *            参照数を減らすオブジェクト
	 */
	public Object getEditable(Object instance) {
		// Decrementing first means an instance with no entry throws IllegalArgumentException
		// before any copy is made; the copy then starts at count 1.
		decrement(instance);
		Object ret = null;
		try {
			ret = constructor_.newInstance(new Object[] { instance });
			increment(ret);
		} catch (Exception ignore) {
			// If the copy constructor throws, the original's count is restored and the failure is reported.
			increment(instance);
			assert false : "Never reach this Statement.";
			throw new ReferenceCounterException(ignore);
		}
		return ret;
	}

	/**
	 * パラメータで指定されたオブジェクトの参照数を返します。
	 * 指定したオブジェクトがない場合は0を返します。
	 */
	public int count(Object instance) {
		checkParameter(instance);

		synchronized (this.counterMap_) {
			Counter counter = (Counter) this.counterMap_.get(instance);

			return (counter == null) ? 0 : counter.count_;
		}
	}

	/**
	 * 現在参照数を持っているオブジェクトの数を返します。
	 */
	public int size() {
		synchronized (this.counterMap_) {
			return this.counterMap_.size();
		}
	}

	private void checkParameter(Object instance) {
		if (instance == null)
			throw new NullArgumentException();
		// Requires an exact class match, so subclass instances are rejected even though they are
		// assignable.
		if (!(this.constructor_.getDeclaringClass().equals(instance.getClass())))
			throw new IllegalArgumentException(instance + "is not an instance of "
					+ this.constructor_.getDeclaringClass());
	}
}
