/*
 * Static SWT helpers for disposing resources, adding sizes, mouse wheel and pointer checks, and
 * line breaks in widget text.
 */
package org.cynovik.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * SWTのウィジェットやリソースを扱う共通機能です。
 */
public final class Swts {

	/** マウスホイールによる既定の動作を取り消すリスナです。 */
	private static final Listener WHEEL_DEFEATER = new Listener() {
		// Setting doit to false cancels the event's default handling; one shared instance serves
		// every control.
		public void handleEvent(final Event event) {
			event.doit = false;
		}
	};

	private Swts() {
	}

	/**
	 * リソースを解放します。<code>null</code>や解放済みのリソースは無視します。
	 */
	public static void disposeQuietly(final Resource resource) {
		// Null and already-disposed resources are skipped, so the call can safely be repeated.
		if (resource != null && !resource.isDisposed()) {
			resource.dispose();
		}
	}

	/**
	 * 二つの大きさを並べた大きさを返します。
	 * 
	 * @param orientation
	 *            {@link SWT#HORIZONTAL}なら横に(幅を足し、高さは大きい方)、それ以外は縦に並べます。
	 */
	public static Point add(final Point a, final Point b, final int orientation) {
		if (orientation == SWT.HORIZONTAL) {
			// E.g. (10, 20) and (30, 5) side by side give (40, 20); stacked they give (30, 25).
			return new Point(a.x + b.x, Math.max(a.y, b.y));
		}
		return new Point(Math.max(a.x, b.x), a.y + b.y);
	}

	/**
	 * マウスホイールでコントロールの選択やスクロールが変わらないようにします。
	 */
	public static void defeatMouseWheel(final Control control) {
		control.addListener(SWT.MouseWheel, WHEEL_DEFEATER);
		// Both the generic and the vertical wheel events are hooked.
		control.addListener(SWT.MouseVerticalWheel, WHEEL_DEFEATER);
	}

	/**
	 * マウスポインタがコントロールの上にあるかどうかを判定します。
	 * <code>null</code>、破棄済み、非表示のコントロールでは<code>false</code>です。
	 */
	public static boolean isMouseOn(final Control control) {
		if (control == null || control.isDisposed() || !control.isVisible()) {
			return false;
		}
		// The cursor position is converted from display to control coordinates, and the test is
		// half-open, so a point at x = width is outside.
		final Point p = control.toControl(control.getDisplay().getCursorLocation());
		final Point size = control.getSize();
		return 0 <= p.x && p.x < size.x && 0 <= p.y && p.y < size.y;
	}

	/**
	 * 改行を{@link Text#DELIMITER}にそろえた文字列を返します。
	 */
	public static String toWidgetText(final String text) {
		// The regex tries \r\n before the single characters, so a CRLF pair becomes one delimiter,
		// not two.
		return text.replaceAll("\r\n|\r|\n", Text.DELIMITER);
	}
}
