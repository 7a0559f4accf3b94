/*
 * Holds one shared marker element built when the class loads; the private constructor blocks any
 * other instance.
 */
package org.cynovik.jface;

/**
 * フォルダツリーの最上位に置く「コンピュータ」を表す要素です。
 * 子要素はファイルシステムのルート({@link java.io.File#listRoots()})です。
 *
 */
public final class Computer
{
    private static final Computer instance_s_ = new Computer();

    private Computer() {}

    public static Computer instance() { return instance_s_; }
}
