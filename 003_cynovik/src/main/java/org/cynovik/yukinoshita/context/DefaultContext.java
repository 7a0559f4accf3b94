/*
 * Stores attributes and provider instances per scope object and looks them up along a short chain
 * of parent scopes. A null scope means a private root scope; a Collection is linked to the root,
 * and a RootGameTree is linked to a Collection that is already a scope and holds it, so a lookup
 * checks the tree, then the collection, then the root. Providers are found first as attributes
 * under the interface name, and otherwise created from the registrar's first concrete class and
 * stored there. CurrentContextImpl wraps one scope for typed access, and listeners are told of
 * changes only when fireAttributeChanged is called.
 */
package org.cynovik.yukinoshita.context;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.util.Provider;
import org.cynovik.util.StrategyRegistrar;
import org.cynovik.util.WeakedList;

/**
 * The default implementation of the {@link Context}.
 * This class manages attributes with weak reference. 
 * 
 */
public class DefaultContext implements Context {
    /**
     * Stands in for a null scope; because this field keeps it strongly reachable, the root entry
     * in the weak maps is never dropped.
     */
    private final Object rootScope_ = new Object();
    private final StrategyRegistrar strategyRegistrar_;
    /**
     * Maps a child scope to its parent scope; a scope with no entry falls back to the root.
     */
    private final WeakHashMap<Object, Object> scopeMap_;
    /**
     * Maps each scope to its own key/value map; the root always has a map, which ends every walk
     * in findMap and getAttribute.
     */
    private final WeakHashMap<Object, Map<String, Object>> attributeMap_;
    /**
     * Caches one CurrentContext per scope so getCurrent returns the same wrapper for the same
     * scope object.
     */
    private final WeakHashMap<Object, CurrentContext> contextMap_;
    private final WeakedList<ContextListener> listeners_;

    /** Constructor. */
    public DefaultContext() {
        strategyRegistrar_ = new StrategyRegistrar();
        scopeMap_ = new WeakHashMap<Object, Object>();
        attributeMap_ = new WeakHashMap<Object, Map<String, Object>>();
        // The root map must exist from the start, since findMap loops until it finds some map and
        // relies on reaching this one.
        attributeMap_.put(rootScope_, new HashMap<String, Object>());
        contextMap_ = new WeakHashMap<Object, CurrentContext>();
        listeners_ = new WeakedList<ContextListener>();
    }

    /** {@inheritDoc}. */
    @SuppressWarnings("unchecked")
    public boolean registerInterface(Class provider) {
        ArgumentChecker.throwIfNull(provider);
        return strategyRegistrar_.registerStrategy(provider);
    }

    /** {@inheritDoc}. */
    public Class<?>[] getInterfaces() {
        return strategyRegistrar_.getStrategies();
    }

    /** {@inheritDoc}. */
    public Class<?>[] registerProvider(Class<?> provider) {
        ArgumentChecker.throwIfNull(provider);
        // Every interface the new class implements gets a provider at once: getProvider with a
        // null scope creates one in the root scope unless an attribute already holds one, and the
        // created instance is of the registrar's first concrete class for that interface.
        Class<?>[] ret = strategyRegistrar_.registerConcreteStrategy(provider);
        for (Class<?> c : ret) {
            getProvider((Class<? extends Provider>) c, null);
        }
        return ret;
    }

    /** {@inheritDoc}. */
    public void restore() {
    }

    /** {@inheritDoc}. */
    public void setProvider(Class<?> providerInterface, Class<?> provider, Object scope) {
        ArgumentChecker.throwIfNull(providerInterface, provider);
        // A provider that does not implement the interface is refused here, so
        // getProviderFromAttribute can later cast what it reads.
        if (!providerInterface.isAssignableFrom(provider)) {
            throw new IllegalArgumentException("Interface mismatch: " + providerInterface + " is no assignable from " + provider);
        }
        Class<?>[] classes = strategyRegistrar_.getConcreteStrategies(providerInterface);
        for (int i = 0; i < classes.length; ++i) {
            if (classes[i].equals(provider)) {
                setProviderImpl(providerInterface, provider, scope);
                return; // Found
            }
        }
        setProviderImpl(providerInterface, provider, scope);
    }

    /**
     * Creates a new instance on every call through the no-argument constructor and stores it under
     * the interface name, replacing any provider set earlier for that scope; reflection failures
     * become IllegalArgumentException.
     */
    private void setProviderImpl(Class providerInterface, Class<?> provider, Object scope) {
        try {
            setAttribute(providerInterface.getName(), provider.newInstance(), scope);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Instantiation failure:" + provider);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Constructer access failure:" + provider);
        }
    }
    
    /** {@inheritDoc}. */
    public <T extends Provider> T[] getProviders(Class<T> provider) {
        ArgumentChecker.throwIfNull(provider);
        return (T[]) strategyRegistrar_.getConcreteStrategyInstances(provider);
    }

    /** {@inheritDoc}. */
    public <T extends Provider> T getProvider(Class<T> provider, Object scope) {
        ArgumentChecker.throwIfNull(provider);
        T ret = getProviderFromAttribute(provider, scope);
        if (ret != null) {
            return ret;
        }
        return getProviderByCreateInstance(provider, scope);
    }

    /**
     * Reads the attribute keyed by the interface name along the scope chain; a stored value of the
     * wrong type is an error, not a miss.
     */
    private <T extends Provider> T getProviderFromAttribute(Class<T> provider, Object scope) {
        Object obj = getAttribute(provider.getName(), scope);
        if (obj == null) {
            return null;
        }
        if (!provider.isAssignableFrom(obj.getClass())) {
            throw new IllegalStateException("Bad attribute for " + provider + ". " + obj + " is not an instance of " + Provider.class);
        }
        return (T) obj;
    }

    /**
     * Called only when no attribute holds a provider: it instantiates the first concrete class the
     * registrar gives and stores it in the scope, so the next getProvider call returns the same
     * instance.
     */
    private <T> T getProviderByCreateInstance(Class<T> provider, Object scope) {
        Class<?>[] concreteStrategies = strategyRegistrar_.getConcreteStrategies(provider);
        if (concreteStrategies.length == 0) {
            throw new IllegalStateException("There are any concrete providers for " + provider);
        }
        try {
            T ret = (T) concreteStrategies[0].newInstance();
            setAttribute(provider.getName(), ret, scope);
            return ret;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Bad attribute for " + provider + ". " + concreteStrategies[0] + " is not an instance of " + Provider.class);
        } catch (InstantiationException e) {
            throw new IllegalStateException("Provider " + concreteStrategies[0] + " has no default constructer.");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Default constructer for provider " + concreteStrategies[0] + " is not public scope.");
        }
    }

    /** {@inheritDoc}. */
    public void setAttribute(String key, Object attribute, Object scope) {
        // Null values are refused, so a null from a map always means the key is absent, which
        // getAttribute relies on to move to the parent scope.
        ArgumentChecker.throwIfNull(key, attribute);
        scope = toRootScopeIfNull(scope);
        if (scope instanceof Collection) {
            scopeMap_.put(scope, rootScope_);
        } else if (scope instanceof RootGameTree) {
            // The tree is linked only to a collection that is already a key in scopeMap_, so an
            // attribute must be set on the collection before one on its trees; otherwise the tree
            // falls straight back to the root.
            Collection collection = findCollection((RootGameTree) scope);
            if (collection != null) {
                scopeMap_.put(scope, collection);
            }
        }
        Map<String, Object> map = (Map<String, Object>) attributeMap_.get(scope);
        if (map == null) {
            map = new HashMap<String, Object>();
            attributeMap_.put(scope, map);
        }
        map.put(key, attribute);
    }

    /** {@inheritDoc}. */
    public void setAttribute(ContextValue attribute, Object scope) {
        ArgumentChecker.throwIfNull(attribute);
        // Writes the default value, so this resets the attribute in the scope rather than reading
        // it.
        setAttribute(attribute.id(), attribute.defaultValue(), scope);
    }

    private Object toRootScopeIfNull(Object scope) {
        return scope == null ? rootScope_ : scope;
    }

    /**
     * Compares trees by identity with each collection's entries, checking only collections that
     * are keys in scopeMap_.
     */
    private Collection findCollection(RootGameTree tree) {
        for (Iterator ip = scopeMap_.keySet().iterator(); ip.hasNext(); ) {
            Object value = ip.next();
            if (!(value instanceof Collection)) {
                continue;
            }
            Collection collection = (Collection) value;
            for (int i = 0; i < collection.size(); ++i) {
                if (tree == collection.get(i)) {
                    return collection;
                }
            }
        }
        return null;
    }

    /** {@inheritDoc}. */
    public String[] rootKeys() {
        // Only keys stored directly in the root scope are returned; values held in other scopes
        // are not included.
        Map<String, Object> map = (Map<String, Object>) attributeMap_.get(rootScope_);
        return map.keySet().toArray(new String[map.size()]);
    }
    
    /** {@inheritDoc}. */
    public Object getAttribute(String key, Object scope) {
        ArgumentChecker.throwIfNull(key);
        scope = toRootScopeIfNull(scope);
        Map<String, Object> rootMap = (Map<String, Object>) attributeMap_.get(rootScope_);
        // Example: with tree linked to collection, a key missing in the tree's map but present in
        // the collection's map is returned on the second pass; if the root map also lacks it, the
        // pass over the root returns null.
        while (true) {
            // For a scope with no map of its own, findMap returns the nearest ancestor's map
            // instead.
            Map<String, Object> map = (Map<String, Object>) findMap(scope);
            Object ret = map.get(key);
            if (ret != null) {
                return ret;
            }
            scope = scopeMap_.get(scope);
            scope = toRootScopeIfNull(scope);
            if (map == rootMap) {
                return ret;
            }
        }
    }

    private Map findMap(Object scope) {
        Map map = (Map<String, Object>) attributeMap_.get(scope);
        // Ends once a map is found; since an unlinked scope maps to the root and the root map is
        // always present, the walk reaches the root map at the latest.
        for (; map == null; ) {
            scope = scopeMap_.get(scope);
            scope = toRootScopeIfNull(scope);
            map = (Map<String, Object>) attributeMap_.get(scope);
        }
        return map;
    }

    /** {@inheritDoc}. */
    public CurrentContext getCurrent(Object scope) {
        // A WeakHashMap holds its values strongly, which is why CurrentContextImpl keeps only a
        // weak reference to its scope and so lets the entry be dropped.
        CurrentContext ret = (CurrentContext) contextMap_.get(scope);
        if (ret == null) {
            ret = new CurrentContextImpl(scope);
            contextMap_.put(scope, ret);
        }
        return ret;
    }

    /** {@inheritDoc}. */
    public Object[] clearCurrent(Object scope) {
        scope = toRootScopeIfNull(scope);
        scopeMap_.remove(scope);
        Map map = (Map) attributeMap_.remove(scope);
        // After clearing, the root gets a fresh empty map so lookups still end at a root map.
        if (scope == rootScope_) {
            attributeMap_.put(rootScope_, new HashMap<String, Object>());
        }
        contextMap_.remove(scope);
        // Returns an empty array when the scope had no map of its own; no listeners are notified
        // here.
        if (map == null) {
            return new Object[0];
        }
        return map.keySet().toArray();
    }

    /** {@inheritDoc}. */
    public void addListener(ContextListener listener) {
        if (listener == null) {
            return;
        }
        listeners_.add(listener);
    }

    /** {@inheritDoc}. */
    public void removeListener(ContextListener listener) {
        listeners_.remove(listener);
    }

    /** {@inheritDoc}. */
    public void fireAttributeChanged(String[] keys) {
        ArgumentChecker.throwIfNull((Object) keys);
        // Duplicate keys collapse into one set, and every listener receives the same unmodifiable
        // view.
        Set<String> set = new HashSet<String>(Arrays.asList(keys));
        Set<String> keySet = Collections.unmodifiableSet(set);
        // Listeners are called from the array returned by toArray rather than by walking the list
        // itself.
        ContextListener[] listeners = listeners_.toArray(new ContextListener[0]);
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].attributeChanged(keySet);
        }
    }
    
    /**
     * Typed access to a single scope; once the scope object is collected, reference_.get() yields
     * null, and every call then works on the root scope.
     */
    private class CurrentContextImpl implements CurrentContext {
        private final WeakReference<Object> reference_;

        CurrentContextImpl(Object scope) {
            reference_ = new WeakReference<Object>(scope);
        }

        /** {@inheritDoc}. */
        public <T extends Provider> T getProvider(Class<T> providerInterface) {
            return DefaultContext.this.getProvider(providerInterface, reference_.get());
        }

        /** {@inheritDoc}. */
        public <T extends Provider> void setProvider(Class<T> providerInterface, Provider provider) {
            DefaultContext.this.setAttribute(providerInterface.getName(), provider, reference_.get());
        }

        /** {@inheritDoc}. */
        public boolean getBoolean(String key) {
            // A missing key throws just like a value that is not Boolean, so boolean attributes
            // need a stored default.
            Object value = DefaultContext.this.getAttribute(key, reference_.get());
            if (value == null || !(value instanceof Boolean)) {
                throwIllegalStateException(key, value);
            }
            return ((Boolean) value).booleanValue();
        }

        /** {@inheritDoc}. */
        public int getInteger(IntContextValue resource) {
            ArgumentChecker.throwIfNull(resource);
            Object value = DefaultContext.this.getAttribute(resource.id(), reference_.get());
            // Unlike the string-keyed overload, a wrong type here falls back to the resource's
            // default instead of throwing.
            if (value == null || !(value instanceof Integer)) {
                return resource.defaultInt();
            }
            return ((Integer) value).intValue();
        }

        /** {@inheritDoc}. */
        public int getInteger(String key, int defaultValue) {
            Object value = DefaultContext.this.getAttribute(key, reference_.get());
            // A missing key gives the caller's default, but a value of another type throws
            // IllegalStateException.
            if (value == null) {
                return defaultValue;
            }
            if (!(value instanceof Integer)) {
                throwIllegalStateException(key, value);
            }
            return ((Integer) value).intValue();
        }

        /** {@inheritDoc}. */
        public void setInteger(String key, int value) {
            DefaultContext.this.setAttribute(key, new Integer(value), reference_.get());
        }

        /** {@inheritDoc}. */
        public int[] getIntArray(String key, int[] defaultValue) {
            Object value = DefaultContext.this.getAttribute(key, reference_.get());
            if (value == null) {
                return defaultValue;
            }
            if (!(value instanceof int[])) {
                throwIllegalStateException(key, value);
            }
            return (int[]) value;
        }

        /** {@inheritDoc}. */
        public int[] getIntArray(IntArrayContextValue value) {
            ArgumentChecker.throwIfNull(value);
            // Delegates to the key-based lookup, so a missing key returns the context value's
            // default array, which is returned as is.
            return getIntArray(value.id(), value.defaultIntArray());
        }

        /** {@inheritDoc}. */
        public void setIntArray(String key, int[] value) {
            ArgumentChecker.throwIfNull(value);
            DefaultContext.this.setAttribute(key, value, reference_.get());
        }

        private void throwIllegalStateException(String key, Object value) {
            throw new IllegalStateException("Bad value. key='" + key + "', value='" + value + "'");
        }
    };

    /** Do nothing implementation. */
    static class NullCurrentContext implements CurrentContext {
        /** {@inheritDoc}. */
        public <T extends Provider> T getProvider(Class<T> providerInterface) {
            // Each getter here returns a fixed value and each setter does nothing, so callers can
            // use it where no scope is available.
            return null;
        }

        /** {@inheritDoc}. */
        public <T extends Provider> void setProvider(Class<T> providerInterface, Provider provider) {
        }

        /** {@inheritDoc}. */
        public boolean getBoolean(String key) {
            return false;
        }

        /** {@inheritDoc}. */
        public int getInteger(IntContextValue resource) {
            return 0;
        }

        /** {@inheritDoc}. */
        public int getInteger(String key, int defaultValue) {
            // Returns 0 whatever default is passed, unlike getIntArray, which returns the caller's
            // default.
            return 0;
        }

        /** {@inheritDoc}. */
        public void setInteger(String key, int value) {
        }

        /** {@inheritDoc}. */
        public int[] getIntArray(String key, int[] defaultValue) {
            return defaultValue;
        }

        /** {@inheritDoc}. */
        public void setIntArray(String key, int[] value) {
        }

        /** {@inheritDoc}. */
        public int[] getIntArray(IntArrayContextValue size) {
            // Only this method checks its argument; a null size throws before its default array is
            // read.
            ArgumentChecker.throwIfNull(size);
            return size.defaultIntArray();
        }
    };
}
