/*
 * Static ImageResource constants for node icons, each loaded from a PNG next to this class;
 * VariationSelectorPanel picks BLACK, WHITE or VNONE by the move's color.
 */
package org.cynovik.yukinoshita.view.jface.resource;

import org.cynovik.jface.ImageResource;

/**
 * ノードの一覧や変化のボタンに使う 16x16 のアイコン。重ねて描けるように背景は透明。
 */
public final class NodeImage {

    /** 白の着手。 */
    public static final ImageResource WHITE = new ImageResource(NodeImage.class, "nodeWhite.png");
    /** 黒の着手。 */
    public static final ImageResource BLACK = new ImageResource(NodeImage.class, "nodeBlack.png");
    /** 変化がある。 */
    public static final ImageResource VNONE = new ImageResource(NodeImage.class, "nodeVariation.png");
    /** 盤面に不正な点がある。 */
    public static final ImageResource WARNING = new ImageResource(NodeImage.class, "nodeWarning.png");

    private NodeImage() {
        // holder
    }
}
