package org.cynovik.sgf;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.cynovik.lang.NameDisplayable;
import org.cynovik.lang.UEnum;
import org.cynovik.ml.Message;

/**
 * SGFのプロパティの種類です。定数名は "type" リソースの PropertyType 欄と一致します。
 */
public enum PropertyType implements NameDisplayable {

    /** 着手 (B, W, KO, MN...) */
    MOVE,

    /** 配置 (AB, AW, AE, PL) */
    SETUP,

    /** ルートノードのみ (AP, CA, FF, GM, ST, SZ) */
    ROOT,

    /** 対局情報 (PB, PW, RE, KM...) */
    GAME_INFO,

    /** 継承される (DD, VW) */
    INHERIT,

    /** どのノードにも置ける (C, N, マーカーなど)。不明なIDもこの種類です。 */
    ANY;

    /**
     * この種類のIDの集合です。SgfId が PropertyType を参照するため、初回の呼び出しで作成します。
     */
    private Set<SgfId> sgfTypeSet_;

    /**
     * この種類に属する {@link SgfId} を取得します。
     * 
     * @return この種類のIDの集合 (変更不可)
     */
    public synchronized Set<SgfId> getSgfTypeSet() {
        if (sgfTypeSet_ == null) {
            final Set<SgfId> set = new HashSet<SgfId>();
            for (final SgfId id : UEnum.getAll(SgfId.class)) {
                if (id.propertyType() == this) {
                    set.add(id);
                }
            }
            sgfTypeSet_ = Collections.unmodifiableSet(set);
        }
        return sgfTypeSet_;
    }

    public String displayName() {
        return new Message(PropertyType.class, name()).get();
    }
}
