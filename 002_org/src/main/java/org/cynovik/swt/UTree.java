/*
 * A WidgetContainer whose createContents and getControl both return null and whose close does
 * nothing, so it builds no widget.
 */
package org.cynovik.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class UTree<T> implements WidgetContainer {
    @Override
    public void close() {
    }

    @Override
    public Control createContents(Composite parent) {
        return null;
    }

    @Override
    public Control getControl() {
        return null;
    }
}
