package org.cynovik.yukinoshita.view.monitor;

/**
 * Declares no methods and only groups monitor types such as ContextMonitor.
 */
public interface YukinoshitaMonitor {
    // marker interface
}
