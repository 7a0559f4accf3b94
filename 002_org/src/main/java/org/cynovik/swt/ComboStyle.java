package org.cynovik.swt;

/**
 * {@link UCombo}の表示方法です。
 */
public enum ComboStyle {
	/** 一覧からの選択のみを許し、文字を入力させない。 */
	READ_ONLY,
	/** 先頭に空の項目を置き、何も選ばないことを許す。 */
	PERMIT_NO_CHOICE,
}
