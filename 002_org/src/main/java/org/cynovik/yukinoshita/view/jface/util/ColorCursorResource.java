package org.cynovik.yukinoshita.view.jface.util;

import org.eclipse.swt.graphics.Cursor;
import org.cynovik.jface.CursorResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfColor;

/**
 * 黒石・白石・空に対応する、3つの色のリソースを保持・管理するクラスです。
 */
public class ColorCursorResource {
	
	// フィールド
	
	private CursorResource white_, black_, null_;
	
	
	
	// コンストラクタ
	
	/**
	 * 色のリソースを指定してオブジェクトを生成します。
	 * 
	 * @param white 白石に対応するリソース。
	 * @param black 黒石に対応するリソース。
	 * @param null_ 空に対応するリソース。
	 */
	public ColorCursorResource(CursorResource white, CursorResource black, CursorResource null_) {
		// All three resources must be non-null, so get() can always return a cursor without null
		// checks.
		ArgumentChecker.throwIfNull(white, black, null_);
		this.white_ = white;
		this.black_ = black;
		this.null_  = null_;
	}
	
	
	
	// public メソッド
	
	/**
	 * 色に対応するカーソルリソースを返します。
	 * 
	 * @param color 色。
	 * @return カーソルリソース。
	 */
	public Cursor get(SgfColor color) {
		// Calling equals on the constant keeps a null color from throwing. Null and any color
		// other than white or black fall through to the empty-point cursor.
		if (SgfColor.WHITE.equals(color)) return white_.getCursor();
		if (SgfColor.BLACK.equals(color)) return black_.getCursor();
		
		return null_.getCursor();
	}

}
