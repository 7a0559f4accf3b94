/*
 * Maps strategy types to the concrete classes registered for them. registerConcreteStrategy adds
 * an implementation only to strategies already registered that it is assignable to. A strategy
 * registered later therefore does not pick up earlier implementations. The lookup methods return
 * the classes, or new instances made with the no-argument constructor.
 */
package org.cynovik.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynovik.lang.ArgumentChecker;

public final class StrategyRegistrar {
    private final Map<Class<?>, List<Class<?>>> registerMap_ =
        new HashMap<Class<?>, List<Class<?>>>();

    /**
     * 新しく登録された場合のみtrue、そうでない場合falseを返します。
     */
    public boolean registerStrategy(Class<?> strategy) {
        ArgumentChecker.throwIfNull(strategy);
        // Registering a strategy again keeps its existing implementation list and returns false.
        List<Class<?>> list = registerMap_.get(strategy);
        if (null == list) {
            list = new ArrayList<Class<?>>();
            registerMap_.put(strategy, list);
            return true;
        } else {
            return false;
        }
    }

    public Class<?>[] registerConcreteStrategy(Class<?> implStrategy) {
        ArgumentChecker.throwIfNull(implStrategy);
        List<Class<?>> result = new ArrayList<Class<?>>();
        for (Map.Entry<Class<?>, List<Class<?>>> entry : registerMap_.entrySet()) {
            Class<?> strategy = entry.getKey();
            // If A and B are registered and C implements both, C joins both lists and both are
            // returned, in HashMap iteration order. Registering C twice adds it twice.
            if (strategy.isAssignableFrom(implStrategy)) {
                entry.getValue().add(implStrategy);
                result.add(strategy);
            }
        }
        return result.toArray(new Class<?>[result.size()]);
    }

    public void clear() {
        registerMap_.clear();
    }
    
    public Class<?>[] getStrategies() {
        // Returns every registered strategy, in HashMap iteration order.
        return registerMap_.keySet().toArray(new Class<?>[registerMap_.size()]);
    }

    /**
     * 指定された戦略の実装クラスのリストを返します。
     *
     * 戦略が登録されていない場合は、長さ0の配列を返します。
     *
     * @param strategy 戦略
     * @return 戦略の実装クラスのリスト
     */
    @SuppressWarnings("unchecked")
    public <T> Class<T>[] getConcreteStrategies(Class<T> strategy) {
        ArgumentChecker.throwIfNull(strategy);
        // The component type is strategy.getClass(), which is Class, so toArray yields an array of
        // Class objects.
        final Class<T>[] emptyArray = (Class<T>[]) Array.newInstance(strategy.getClass(), 0);
        List<Class<?>> strategies = registerMap_.get(strategy);
        if (null == strategies) {
            return emptyArray;
        }

        List<Class<T>> result = new ArrayList<Class<T>>(strategies.size());
        for (Class<?> impl : strategies) {
            result.add((Class<T>) impl);
        }
        return result.toArray(emptyArray);
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getConcreteStrategyInstances(Class<T> strategy) {
        ArgumentChecker.throwIfNull(strategy);
        // The array is typed to the strategy itself, so the result really is a T[].
        final T[] emptyArray = (T[]) Array.newInstance(strategy, 0);
        List<Class<?>> strategies = registerMap_.get(strategy);
        if (null == strategies) {
            return emptyArray;
        }

        List<T> result = new ArrayList<T>(strategies.size());
        for (Class<?> impl : strategies) {
            // Classes that cannot be instantiated or accessed are skipped, so the result can be
            // shorter than the registered list.
            try {
                result.add((T) impl.newInstance());
            } catch (InstantiationException ignore) {
            } catch (IllegalAccessException ignore) {
            }
        }
        return result.toArray(emptyArray);
    }
}
