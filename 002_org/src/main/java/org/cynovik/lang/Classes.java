/*
 * Static helpers that derive short strings from a class's binary name; the private constructor
 * prevents instances.
 */
package org.cynovik.lang;

/**
 * クラスの名前に関する共通機能です。
 */
public final class Classes {

    private Classes() {
    }

    /**
     * パッケージ名を除いたクラス名を返します。入れ子のクラスは"Outer$Inner"となります。
     */
    public static String simpleName(Class<?> clazz) {
        final String name = clazz.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is kept; e.g. "a.b.Outer$Inner"
        // gives "Outer$Inner".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static String packageName(Class<?> clazz) {
        final String name = clazz.getName();
        final int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(0, index);
    }

    /**
     * クラスと名前ごとに一意なキーを返します。
     */
    public static String uniqueKey(Class<?> clazz, String name) {
        return clazz.getName() + '#' + name;
    }
}
