/*
 * Builds an SWT control under a parent, hands it back on request, and closes without declaring
 * IOException.
 */
package org.cynovik.swt;

import java.io.Closeable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface WidgetContainer extends Closeable {
    Control createContents(Composite parent);

    Control getControl();

    @Override
    void close();
}
