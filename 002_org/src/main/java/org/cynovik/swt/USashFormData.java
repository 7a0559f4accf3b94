package org.cynovik.swt;

@SuppressWarnings("nls")
class USashFormData {
	
	long weight;
	
	// ----------------------------------------------------------------
	// Actual size.
	
	/** ドラッグしていない状態での実際の幅または高さ(ピクセル)です。 */
	private int actualSize_;
	
	int getActualSize() {
		return actualSize_;
	}
	
	void setActualSize(final int width) {
		actualSize_ = width;
	}
	
	// ----------------------------------------------------------------
	// Drag minimum.
	
	/**
	 * SashFormをドラッグした際の最小幅または最小高さ(ピクセル)です。<br>
	 * 0より大きい値で初期化されている必要があります。 
	 */
	private int dragMinimum_ = 20;
	
	int getDragMinimum() {
		return dragMinimum_;
	}
	
	/**
	 * Callers must pass a value greater than zero; it is stored as given.
	 */
	void setDragMinimum(final int dragMinimum) {
		dragMinimum_ = dragMinimum;
	}
	
	@Override
	public String toString() {
		return getName() + " {" + "weight=" + weight + "}";
	}
	
	/**
	 * Returns the simple class name, for example "org.cynovik.swt.USashFormData" gives
	 * "USashFormData". A subclass reports its own name.
	 */
	String getName() {
		final String canonical = getClass().getName();
		final int lastPeriod = canonical.lastIndexOf('.');
		return lastPeriod == -1 ? canonical : canonical.substring(lastPeriod + 1, canonical.length());
	}
	
}
