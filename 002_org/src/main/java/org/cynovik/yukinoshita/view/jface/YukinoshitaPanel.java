package org.cynovik.yukinoshita.view.jface;

import org.cynovik.swt.WidgetContainer;
import org.cynovik.util.Adaptable;

/**
 * Panel of the main window. It builds its control on {@code createContents} (before that
 * {@code getControl} returns null) and hands its monitors out through {@code getAdapter}.
 */
public interface YukinoshitaPanel
        extends WidgetContainer, Adaptable {
}
