package org.cynovik.yukinoshita.context;

/**
 * 整数配列のContextValue
 */
public class IntArrayContextValue extends ContextValue<int[]> {
    
    /**
     * @param contextClass コンテキスト値を利用するクラス
     * @param resourceKey コンテキスト値を決めるのに必要なリソースキー
     * @param defaultValue デフォルト値
     */
    public IntArrayContextValue(Class<?> contextClass, String resourceKey, int[] defaultValue) {
        super(contextClass, resourceKey, defaultValue);
    }
    
    /**
     * @return デフォルト値を返す
     */
    public int[] defaultIntArray() {
        return defaultValue();
    }
}
