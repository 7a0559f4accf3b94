package org.cynovik.yukinoshita.events;

import java.util.IdentityHashMap;
import java.util.Map;

import org.cynovik.util.Adaptable;

/**
 * パネルの木にイベントブローカを順に渡します。
 * 
 * <p>
 * サブクラスは子のパネルを{@link #getAdaptables()}で返します。子が{@link EventBrokerMonitor}の
 * アダプタを持てば、そのアダプタにブローカを設定します。
 * </p>
 */
public abstract class TieredModelEventNotifier implements ModelEventNotifier {

    /**
     * @return ブローカを渡す子。{@code null}の要素は飛ばします。
     */
    protected abstract Adaptable[] getAdaptables();

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEventBroker(final EventBroker broker) {
        // The same child may be listed more than once; it gets the broker once.
        final Map<Object, Object> done = new IdentityHashMap<Object, Object>();
        for (final Adaptable adaptable : getAdaptables()) {
            if (adaptable == null || done.containsKey(adaptable)) {
                continue;
            }
            done.put(adaptable, adaptable);
            final Object monitor = adaptable.getAdapter(EventBrokerMonitor.class);
            if (monitor != null) {
                ((EventBrokerMonitor) monitor).setEventBroker(broker);
            }
        }
    }
}
