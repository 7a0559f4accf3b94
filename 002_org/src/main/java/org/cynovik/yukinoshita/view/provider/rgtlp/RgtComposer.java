package org.cynovik.yukinoshita.view.provider.rgtlp;

/**
 * 名前と段級位のように、主と副の文字列をひとつのラベルにまとめます。
 */
public final class RgtComposer {

    private RgtComposer() {
    }

    /**
     * 副があれば「主 [副]」、なければ主を返します。
     * 
     * @param main
     *            主、{@code null}は空とみなします。
     * @param sub
     *            副、{@code null}は空とみなします。
     * @return ラベル
     */
    public static CharSequence compose(final CharSequence main, final CharSequence sub) {
        final CharSequence m = (main == null) ? "" : main;
        if (sub == null || sub.length() == 0) {
            return m;
        }
        return new StringBuilder(m).append(" [").append(sub).append(']');
    }
}
