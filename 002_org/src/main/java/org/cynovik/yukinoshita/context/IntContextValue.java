package org.cynovik.yukinoshita.context;

import org.cynovik.ml.Message;

/**
 * 整数範囲指定つきContextValue
 */
public class IntContextValue extends ContextValue<Integer> {
    /** エラーメッセージ. */
    private static final Message MSG_ERROR = new Message(IntContextValue.class, "msgError");
    
    /**
     * Range bounds, inclusive, used by getInteger to clamp stored values.
     */
    private final int min_;
    private final int max_;
    
    /**
     * ContextValueとしては範囲外の値も受け入れるが
     * {@link CurrentContext#getInteger(IntContextValue)}で取り出す際は範囲内に収まるようになる。
     * 範囲内にデフォルト値を入れなければ例外が飛ぶ。
     * @param contextClass コンテキスト値を利用するクラス
     * @param resourceKey コンテキスト値を決めるのに必要なリソースキー
     * @param min 最小値
     * @param defaultValue デフォルト値
     * @param max 最大値
     */
    public IntContextValue(Class<?> contextClass, String resourceKey, int min, int defaultValue, int max) {
        super(contextClass, resourceKey, defaultValue);
        min_ = min;
        max_ = max;
        // The default must lie within min..max inclusive. With min 0 and max 5, a default of 5 is
        // accepted and 6 throws. If min is greater than max, every default throws.
        if (defaultValue < min_ || max_ < defaultValue) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * 定義されている最小値を返す。
     * @return 定義されている最小値を返す
     */
    public int minInt() {
        return min_;
    }
    
    /**
     * @return デフォルト値を返す
     */
    public int defaultInt() {
        return defaultValue().intValue();
    }
    
    /**
     * @return 最大値を返す
     */
    public int maxInt() {
        return max_;
    }
    
    /**
     * @return エラー時のメッセージを返す。
     */
    public String errorMessage() {
        // Message arguments are the display name, min and max, in that order.
        return MSG_ERROR.get(displayName(), min_, max_);
    }
}
