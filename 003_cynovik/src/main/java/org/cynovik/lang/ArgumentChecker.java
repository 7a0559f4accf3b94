/*
 * Static guard methods that a method calls on entry so that bad arguments fail before any work is
 * done. Null checks throw NullArgumentException, and numeric checks throw IllegalArgumentException
 * with the offending value in the message. Overloads with one to four parameters check each
 * argument by name. The varargs overload covers longer lists, and also any single array argument,
 * since Java picks it over the Object overload for arrays. The int bounds check widens its values
 * and delegates to the long version, so both use the same half-open range [min, max). The
 * constructor is protected, so the class can be subclassed, but every member shown is static.
 */
package org.cynovik.lang;

import java.util.Collection;


/**
 * 引数の検証を行う共通機能をまとめたクラスです。
 */
public class ArgumentChecker {

    /**
     * コンストラクタです。
     */
    protected ArgumentChecker() {
    }

    /**
     * 指定されたオブジェクトがnullである時、{@link NullArgumentException}をスローします。
     * 
     * @param first
     *            任意のオブジェクト
     * @throws NullArgumentException
     *             <code>first</code>がnullの場合。
     */
    public static void throwIfNull(final Object first) {
        if (first == null) {
            throw new NullArgumentException(first);
        }
    }

    /**
     * 指定されたオブジェクトを含めて、引数内のオブジェクトがnullである時、{@link NullArgumentException}をスローします。
     * 
     * @param first
     *            任意のオブジェクト
     * @param second
     *            任意のオブジェクト
     * @throws NullArgumentException
     *             <code>first</code>、もしくは<code>second</code>がnullの場合。
     */
    public static void throwIfNull(final Object first, final Object second) {
        // The check stops at the first null, but every argument, including the non-null ones, is
        // handed to the exception.
        if (first == null || second == null) {
            throw new NullArgumentException(first, second);
        }
    }

    /**
     * 指定されたオブジェクトを含めて、引数内のオブジェクトがnullである時、{@link NullArgumentException}をスローします。
     * 
     * @param first
     *            任意のオブジェクト
     * @param second
     *            任意のオブジェクト
     * @param third
     *            任意のオブジェクト
     * @throws NullArgumentException
     *             <code>first</code>、または<code>second</code>、もしくは<code>third</code>がnullの場合。
     */
    public static void throwIfNull(final Object first, final Object second, final Object third) {
        if (first == null || second == null || third == null) {
            throw new NullArgumentException(first, second, third);
        }
    }

    /**
     * 指定されたオブジェクトを含めて、引数内のオブジェクトがnullである時、{@link NullArgumentException}をスローします。
     * 
     * @param first
     *            任意のオブジェクト
     * @param second
     *            任意のオブジェクト
     * @param third
     *            任意のオブジェクト
     * @param fourth
     *            任意のオブジェクト
     * @throws NullArgumentException
     *             <code>first</code>、または<code>second</code>、もしくは<code>third</code>が
     *             <code>fourth</code>、のいずれかが、nullの場合。
     */
    public static void throwIfNull(final Object first, final Object second, final Object third, final Object fourth) {
        if (first == null || second == null || third == null || fourth == null) {
            throw new NullArgumentException(first, second, third, fourth);
        }
    }

    /**
     * 指定されたオブジェクト配列がnullであるか、配列の中身がnullである時、{@link NullArgumentException}をスローします。
     * 
     * @param args
     *            任意の数のオブジェクト
     * @throws NullArgumentException
     *             <code>args</code>がnullの場合。
     */
    @SuppressWarnings("null")
    public static void throwIfNull(final Object... args) {
        // An array that is itself null, as in throwIfNull((Object[]) null), gets its own message;
        // without this check the loop below would throw NullPointerException instead.
        if (args == null) {
            throw new NullArgumentException("Argument array must not be null.");
        }

        // An empty array passes, because there is nothing to check.
        for (Object obj : args) {
            if (obj == null) {
                throw new NullArgumentException(args);
            }
        }
    }

    /**
     * 引数が負の値の場合、例外をスローします。
     * 
     * @param x
     *            正の値
     * @throws IllegalArgumentException
     *             引数が負の値の場合。
     */
    public static void throwIfNegative(final int x) {
        // Zero is accepted here, while throwIfZeroOrLess rejects it.
        if (x < 0) {
            throw new IllegalArgumentException("Argument must not be minus value. Parameter is " + x);
        }
    }

    /**
     * 引数が負の値の場合、例外をスローします。
     */
    public static void throwIfNegative(final long x) {
        if (x < 0) {
            throw new IllegalArgumentException("Argument must not be minus value. Parameter is " + x);
        }
    }

    /**
     * 引数が0以下の場合、例外をスローします。
     */
    public static void throwIfZeroOrLess(final int x) {
        if (x <= 0) {
            throw new IllegalArgumentException("Argument must be more than zero. Parameter is " + x);
        }
    }

    /**
     * 値が<code>min</code>以上<code>max</code>未満でない場合、例外をスローします。
     */
    public static void throwIfOutOfBounds(final int value, final int min, final int max) {
        // Widening to long lets the range test and its message come from one method.
        throwIfOutOfBounds((long) value, (long) min, (long) max);
    }

    /**
     * 値が<code>min</code>以上<code>max</code>未満でない場合、例外をスローします。
     */
    public static void throwIfOutOfBounds(final long value, final long min, final long max) {
        // The upper bound is exclusive: value 10 with min 0 and max 10 throws. If min is equal to
        // or greater than max, every value throws.
        if (value < min || max <= value) {
            throw new IllegalArgumentException("Argument is out of bounds [" + min + ", " + max + "). Parameter is "
                    + value);
        }
    }

    /**
     * コレクションの範囲外アクセスを検出します。
     * 
     * @param index
     *            添え字
     * @param collection
     *            コレクション
     * @throws IllegalArgumentException
     *             範囲外の場合。
     */
    public static void throwsIfOutOfBounds(final int index, final Collection<?> collection) {
        // The boxed index can never be null, so in effect only the collection is null-checked
        // here.
        throwIfNull(new Integer(index), collection);

        // The valid indices are 0 to size - 1, so an empty collection rejects every index.
        if (index < 0 || collection.size() <= index) {
            throw new IllegalArgumentException();
        }
    }

}
