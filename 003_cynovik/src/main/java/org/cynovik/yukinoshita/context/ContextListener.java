package org.cynovik.yukinoshita.context;

import java.util.EventListener;
import java.util.Set;

/**
 * 
 * Context listener.
 * 
 */
public interface ContextListener extends EventListener {
    /**
     * This method is called when the attribute value changes.
     * @param keys the keys the values of which are changed.
     */
    void attributeChanged(Set<String> keys);
}
