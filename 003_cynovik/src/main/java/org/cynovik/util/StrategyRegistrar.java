/*
 * Maps each registered abstract strategy type to the concrete classes filed under it. A type must
 * first be added with registerStrategy. registerConcreteStrategy then files a class under every
 * registered type it is assignable to, so one class can appear under several types. Lookups return
 * either the classes or fresh instances made through their no-argument constructors. Classes that
 * cannot be instantiated are skipped.
 */
package org.cynovik.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynovik.lang.ArgumentChecker;

/**
 * ストラテジー登録クラスです。
 * <p>
 * 抽象化したストラテジーを継承した具象ストラテジーを登録するクラスです。
 */
public final class StrategyRegistrar {

    /** ストラテジーマップです。 */
    private final Map<Class<?>, List<Class<?>>> registerMap_ = new HashMap<Class<?>, List<Class<?>>>();

    /**
     * 抽象ストラテジーを登録します。
     * 
     * @param abstractStragety
     *            抽象ストラテジーです。
     * @return 成功した場合はtrue、失敗した場合はfalseです。
     */
    public boolean registerStrategy(final Class<?> abstractStragety) {
        ArgumentChecker.throwIfNull(abstractStragety);

        List<Class<?>> list = registerMap_.get(abstractStragety);
        // A type that is already registered keeps its existing list, and the call returns false.
        if (list == null) {
            // まだ、リストが存在しない場合のみ、作成して追加します。
            list = new ArrayList<Class<?>>();
            registerMap_.put(abstractStragety, list);

            return true;
        }

        return false;
    }

    /**
     * 具象ストラテジーを抽象ストラテジーと関連付けて登録します。
     * <p>
     * 先に抽象ストラテジーを登録していない場合は登録は失敗します。
     * 
     * @param concreteStrategy
     *            具象ストラテジー
     * @return 登録に成功した抽象ストラテジーのリストです。
     */
    public Class<?>[] registerConcreteStrategy(final Class<?> concreteStrategy) {
        ArgumentChecker.throwIfNull(concreteStrategy);

        List<Class> registered = new ArrayList<Class>();
        for (Map.Entry<Class<?>, List<Class<?>>> entry : registerMap_.entrySet()) {
            Class<?> abstractStrategy = entry.getKey();
            // isAssignableFrom also holds when the concrete class is the abstract type itself. The
            // list does not check for duplicates, so registering the same class twice lists it
            // twice.
            if (abstractStrategy.isAssignableFrom(concreteStrategy)) {
                // 抽象クラスの関連付けを確認できたので、具象ストラテジーを登録します。
                List<Class<?>> list = entry.getValue();
                list.add(concreteStrategy);

                registered.add(abstractStrategy);
            }
        }

        // The result is empty when no registered type matches, for example before any
        // registerStrategy call.
        return registered.toArray(new Class[registered.size()]);
    }

    /**
     * ストラテジーの登録をすべて削除します。
     */
    public void clear() {
        // Abstract types are removed as well, so they must be registered again before any concrete
        // class can be added.
        registerMap_.clear();
    }

    /**
     * 登録された抽象ストラテジーのリストを返します。
     * 
     * @return 抽象ストラテジーの配列です。
     */
    public Class<?>[] getStrategies() {
        return registerMap_.keySet().toArray(new Class<?>[registerMap_.size()]);
    }

    /**
     * 抽象ストラテジー別に登録されている具象ストラテジーを返します。
     * 
     * @param abstractStrategy
     *            抽象ストラテジーです。
     * @return 具象ストラテジーの配列です。
     * @param <T>
     *            抽象ストラテジーの型
     */
    @SuppressWarnings("unchecked")
    public <T> Class<T>[] getConcreteStrategies(final Class<T> abstractStrategy) {
        ArgumentChecker.throwIfNull(abstractStrategy);

        // The zero-length array of Class serves as the toArray template, and is returned as is for
        // an unknown type.
        Class<T>[] ret = (Class<T>[]) Array.newInstance(abstractStrategy.getClass(), 0);
        List<Class<?>> list = registerMap_.get(abstractStrategy);
        if (list == null) {
            return ret;
        }

        List<Class<T>> classes = new ArrayList<Class<T>>(list.size());

        for (Class<?> clazz : list) {
            @SuppressWarnings("unchecked")
            Class<T> tClazz = (Class<T>)clazz;
            classes.add(tClazz);
        }

        return classes.toArray(ret);
    }

    /**
     * 抽象ストラテジー別に登録されている具象ストラテジーのインスタンスを返します。
     * 
     * @param abstractStrategy
     *            抽象ストラテジーです。
     * @return 具象ストラテジーのインスタンスの配列です。
     * @param <T>
     *            抽象ストラテジーの型
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getConcreteStrategyInstances(final Class<T> abstractStrategy) {
        ArgumentChecker.throwIfNull(abstractStrategy);

        // The array's runtime component type is T itself, so toArray below returns a real T[]
        // rather than Object[].
        T[] ret = (T[]) Array.newInstance(abstractStrategy, 0);
        List<Class<?>> list = registerMap_.get(abstractStrategy);
        if (list == null) {
            return ret;
        }

        List<T> instances = new ArrayList<T>(list.size());

        for (Class<?> clazz : list) {
            try {
                @SuppressWarnings("unchecked")
                T tClazz = (T)clazz.newInstance();
                instances.add(tClazz);
            } catch (InstantiationException | IllegalAccessException e) {
                // 生成できないストラテジーは無視します
            }
        }

        return instances.toArray(ret);
    }
}
