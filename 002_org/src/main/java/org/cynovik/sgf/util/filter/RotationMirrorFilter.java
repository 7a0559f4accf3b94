package org.cynovik.sgf.util.filter;

/**
 * 盤の回転と反転の組み合わせ。順番は{@link BasicFilter#mirrorRotate(org.cynovik.sgf.RootGameTree, int)}のIDと同じ。
 */
public enum RotationMirrorFilter {
    /** そのまま */
    IDENTITY,
    /** 90度回転 */
    ROTATE90,
    /** 180度回転 */
    ROTATE180,
    /** 270度回転 */
    ROTATE270,
    /** 左右反転 */
    MIRROR,
    /** 反転してから90度回転 */
    MIRROR_ROTATE90,
    /** 反転してから180度回転 */
    MIRROR_ROTATE180,
    /** 反転してから270度回転 */
    MIRROR_ROTATE270,
}
