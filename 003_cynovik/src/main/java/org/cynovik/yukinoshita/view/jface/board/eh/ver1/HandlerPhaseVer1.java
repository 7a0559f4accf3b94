/*
 * Enum-like set of two handler phases, MOVE and VARIATION. Each is built from a key string handled
 * by NamedEnumByMessages, and the protected constructor limits where new phases can be made.
 */
package org.cynovik.yukinoshita.view.jface.board.eh.ver1;

import org.cynovik.ml.NamedEnumByMessages;
import org.cynovik.yukinoshita.view.HandlerPhase;

/**
 * 列挙型風 クラス
 */
class HandlerPhaseVer1 extends NamedEnumByMessages implements HandlerPhase {
	/** 着手の状態。 */
	public static final HandlerPhase MOVE = (new HandlerPhaseVer1("move")); //$NON-NLS-1$
	/** 変化の修正・参照モード。 */
	public static final HandlerPhase VARIATION =(new HandlerPhaseVer1("variation")); //$NON-NLS-1$
	
	/**
	 * @param typeName
	 */
	protected HandlerPhaseVer1(final String typeName) {
		super(typeName);
	}
	
}
