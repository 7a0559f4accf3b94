/*
 * A StackLayout that remembers a WidgetContainer; setWidgetContainer rejects null and makes that
 * container's control the visible topControl.
 */
package org.cynovik.swt;

import org.eclipse.swt.custom.StackLayout;
import org.cynovik.lang.ArgumentChecker;

/**
 * {@link WidgetContainer}というinterfaceを実装したクラスのみセット可能な{@link StackLayout}です。
 */
public class UStackLayout<T extends WidgetContainer> extends StackLayout {
	
	private T widgetContainer_;
	
	public void setWidgetContainer(T container) {
		ArgumentChecker.throwIfNull(container);
		widgetContainer_ = container;
		topControl = widgetContainer_.getControl();
	}
	
	public T getWidgetContainer() {
		return widgetContainer_;
	}
	
}
