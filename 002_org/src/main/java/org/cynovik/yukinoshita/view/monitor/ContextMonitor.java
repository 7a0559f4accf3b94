/*
 * Monitor callback that receives the set of target names whose attributes changed.
 */
package org.cynovik.yukinoshita.view.monitor;

import java.util.Set;

public interface ContextMonitor extends YukinoshitaMonitor {
    void attributeChanged(Set<String> targets);
}
