/*
 * Base class for editors of a single property value. Subclasses call fireModifyText when the user
 * changes the widget, and each registered ModifyListener receives a ModifyEvent built from a fresh
 * SWT Event. getString exposes the package-private getDatum, whose empty result means the property
 * is removed.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.swt.WidgetContainer;

/**
 * 一つのプロパティの値を編集するエディタの基底クラスです。
 * <p>
 * 利用者の編集を{@link ModifyListener}に通知します。
 * </p>
 */
public abstract class Editor implements WidgetContainer {

	/** 通知先 */
	private final List<ModifyListener> listeners_ = new ArrayList<ModifyListener>();

	/**
	 * @param listener
	 *            編集を通知するリスナ
	 */
	public void addModifyListener(ModifyListener listener) {
		ArgumentChecker.throwIfNull(listener);
		listeners_.add(listener);
	}

	/**
	 * 編集を通知します。イベントのデータはウィジェットのデータです。
	 * 
	 * @param source
	 *            編集されたウィジェット
	 */
	protected void fireModifyText(Widget source) {
		// By default the event carries the widget's own data, which editors such as CharsetEditor
		// and SizeEditor set to their SgfId.
		fireModifyText(source, source.getData());
	}

	/**
	 * 編集を通知します。
	 * 
	 * @param source
	 *            編集されたウィジェット
	 * @param data
	 *            イベントのデータ
	 */
	protected void fireModifyText(Widget source, Object data) {
		Event event = new Event();
		event.widget = source;
		event.display = source.getDisplay();
		event.data = data;
		ModifyEvent modifyEvent = new ModifyEvent(event);
		// Iterating over a copy lets a listener add listeners during notification without a
		// ConcurrentModificationException; listeners added that way are first called on the next
		// edit.
		for (ModifyListener listener : listeners_.toArray(new ModifyListener[listeners_.size()])) {
			listener.modifyText(modifyEvent);
		}
	}

	/**
	 * @return SGFの値として書き込む文字列 (空なら削除)
	 */
	abstract String getDatum();

	/**
	 * @return SGFの値として書き込む文字列 (空なら削除)
	 */
	public String getString() {
		return getDatum();
	}
}
