/*
 * Keeps settings and provider instances in a tree of scopes keyed by object identity, and saves
 * the root scope to a per-user properties file. Each scope's values live in attributeMap_.
 * scopeMap_ links a RootGameTree to its Collection and a Collection to the root sentinel, and
 * lookups walk that chain upward until a value turns up. Providers are stored as attributes under
 * the interface's class name and are created from a registered implementation when none is found.
 * CurrentContextImpl binds one scope object and forwards every call here, while load fills the
 * root scope from the file and save writes it back.
 */
package org.cynovik.yukinoshita.context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.ReferenceList;
import org.cynovik.lang.Strings;
import org.cynovik.linecodec.LineCodecServer;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.util.Provider;
import org.cynovik.util.StrategyRegistrar;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.Yukinoshita;

/**
 * the implementation of {@link Context}.
 */
public class DefaultContext implements Context {
    /** logger. */
    private static final Log log_s_ = LogFactory.getLog(DefaultContext.class);
    /** message. */
    private static final Message MSG_IO_ERROR_IN_RESTORE =
            new Message(DefaultContext.class, "msgIoErrorInRestore");
    /** message. */
    private static final Message MSG_IO_ERROR_IN_SAVE =
            new Message(DefaultContext.class, "msgIoErrorInSave");
    
    /**
     * Sentinel that stands for the null scope; it keys the root entries of contextMap_ and
     * attributeMap_ and is the final parent in every scopeMap_ chain.
     */
    private final Object rootScope_ = new Object();
    private final StrategyRegistrar strategyRegistrar_ = new StrategyRegistrar();
    /**
     * One cached CurrentContext per scope, compared by identity, so two equal but distinct scope
     * objects get separate contexts.
     */
    private final IdentityHashMap<Object, CurrentContext> contextMap_ =
        new IdentityHashMap<Object, CurrentContext>();
    /**
     * Child-to-parent scope links, filled only by setAttribute: a Collection points to rootScope_,
     * and a RootGameTree points to the registered Collection that holds it.
     */
    private final IdentityHashMap<Object, Object> scopeMap_ =
        new IdentityHashMap<Object, Object>();
    /**
     * Attribute values per scope; the entry for rootScope_ must always exist because findMap and
     * getAttribute stop only when they reach it.
     */
    private final IdentityHashMap<Object, AttributeMap> attributeMap_ =
        new IdentityHashMap<Object, AttributeMap>();
    /**
     * Records defaults passed to setDefault, separately from the root attribute map, so getDefault
     * still answers after the root values are cleared.
     */
    private final AttributeMap defaultMap_;
    private final ReferenceList<ContextListener> listeners_;
    /** プロパティテーブル. */
    private final Properties properties_;
    /** 設定ファイルオブジェクト. */
    private final File file_;
    
    public DefaultContext() {
        // The root map is created before anything else because every upward lookup ends there.
        attributeMap_.put(rootScope_, new AttributeMap());
        defaultMap_ = new AttributeMap();
        listeners_ = new ReferenceList<ContextListener>();
        properties_ = new Properties();
        // The file name is resolved against the working directory when the context is built.
        file_ = new File(Yukinoshita.USER_NAME + ".properties").getAbsoluteFile();
    }

    /**
     * @see org.cynovik.util.StrategyRegistrar#registerStrategy(Class)
     */
    public boolean registerInterface(final Class<?> interface_) {
        // Null is rejected here, before anything reaches the registrar.
        ArgumentChecker.throwIfNull(interface_);
        return strategyRegistrar_.registerStrategy(interface_);
    }

    /**
     * @see org.cynovik.util.StrategyRegistrar#getStrategies()
     */
    public Class<?>[] getInterfaces() {
        return strategyRegistrar_.getStrategies();
    }
    
    /**
     * @see org.cynovik.util.StrategyRegistrar#registerConcreteStrategy(Class)
     */
    public Class<?>[] registerProvider(final Class<?> provider) {
        ArgumentChecker.throwIfNull(provider);
        // Each interface the provider implements is returned, and getProvider with a null scope
        // makes sure the root scope holds an instance of each one. If the root scope already has
        // an instance, nothing new is created.
        final Class<?>[] ifaces = strategyRegistrar_.registerConcreteStrategy(provider);
        for (Class iface : ifaces) {
            getProvider(iface, null);
        }
        return ifaces;
    }
    
    /**
     * Get current context for object.<br>
     * <p>
     * Call this when this context is used only for the object.
     * If value or provider is not found on the given object,
     * the context searches in the super scope objects.
     * </p>
     * <p>
     * If parameter object is null, it is regarded as {@link #rootScope_}.
     * </p>
     * @param scope identity object about scope.
     * @return the context for object.
     */
    @SuppressWarnings("PMD.LogicInversion")
    public CurrentContext getCurrent(final Object scope) {
        // A null scope maps to the root sentinel, so getCurrent(null) always returns the same root
        // context.
        final Object rootOrObject = toRootScopeIfNull(scope);
        CurrentContext context = contextMap_.get(rootOrObject);
        if (context == null) {
            // The context is created once per scope and reused by later calls until clearCurrent
            // removes the entry.
            context = new CurrentContextImpl(rootOrObject);
            contextMap_.put(rootOrObject, context);
            log_s_.log(LogLevel.DEBUG, "CONTEXT SIZE: {0}", contextMap_.size());
        }
        return context;
    }
    
    /**
     * Load context from the file
     * <code>{@value org.cynovik.yukinoshita.Yukinoshita#USER_NAME}.properties</code>.
     * Entries which can't be loaded are removed from the properties.
     */
    public void load() {
        FileInputStream istream = null;
        try {
            // touch creates an empty file when none exists, so the first run reads no entries
            // instead of failing.
            FileUtils.touch(file_);
            istream = new FileInputStream(file_);
            properties_.load(istream);
            // Keys that fail to load are collected first and removed after the loop, because
            // removing them while iterating entrySet would break the iteration.
            final List<String> ignores = new ArrayList<String>();
            for (Map.Entry<Object, Object> entry : properties_.entrySet()) {
                final String key = entry.getKey().toString();
                // Each decoded value goes into the root scope. A key that cannot be decoded is
                // dropped from properties_, so the next save no longer writes it.
                if (!loadContext(key, entry.getValue().toString())) {
                    ignores.add(key);
                }
            }
            for (String key : ignores) {
                properties_.remove(key);
            }
        } catch (IOException e) {
            // On an I/O failure the keys already loaded stay in place and the user is shown a
            // notice instead of getting an exception.
            log_s_.log(LogLevel.WARN, "{0} File: {1}", e.getMessage(), file_.toString());
            Yukinoshita.application().openMessageDialog(Application.MessageLevel.INFORMATION,
                    BasicMessages.NT_ERROR_FILE_INPUT.get(), MSG_IO_ERROR_IN_RESTORE.get(e.getMessage()));
        } finally {
            // Runs whether load succeeds or fails; closeQuietly accepts the null stream left when
            // opening the file failed.
            IOUtils.closeQuietly(istream);
        }
    }

    /**
     * Load one context attribute.
     * @param key attribute key in properties file.
     * @param value attribute value stored in the key.
     * @return <code>true</code> if loading succeed, otherwise <code>false</code>.
     */
    private boolean loadContext(final String key, final String value) {
        if (key == null || value == null) {
            log_s_.log(LogLevel.WARN, "[IGNORE] Null key or value is fonund. key={0}, value={1}.", key, value);
            return false;
        }
        // A null result from the codec means the text could not be turned back into an object.
        final Object object = LineCodecServer.instance().decode(value);
        if (object == null) {
            log_s_.log(LogLevel.WARN, "[IGNORE] Can''t parse value remove it. key={0}, value={1}.", key, value);
            return false;
        }
        // The null scope stores loaded values at the root, where save later reads them.
        setAttribute(key, object, null);
        return true;
    }

    /**
     * @see org.cynovik.yukinoshita.context.Context#save()
     */
    public void save() {
        // Only root-scope attributes are written. Values are merged into properties_, which is
        // never cleared, so keys loaded earlier but missing from the root map are saved again with
        // their old text.
        for (Map.Entry<String, Object> entry : attributeMap_.get(rootScope_).entrySet()) {
            final String key = entry.getKey();
            final Object object = entry.getValue();
            final String value = LineCodecServer.instance().encode(object);
            // When the codec cannot encode a value, the key is skipped and any text already in
            // properties_ for that key is written unchanged.
            if (value == null) {
                log_s_.log(LogLevel.WARN, "[IGNORE] Can''t encode. key={0}, object={1}.", key, object);
                continue;
            }
            properties_.setProperty(key, value);
        }
        FileOutputStream ostream = null;
        try {
            FileUtils.touch(file_);
            ostream = new FileOutputStream(file_);
            // Saves every property currently in properties_, with an empty header comment.
            properties_.store(ostream, "");
        } catch (IOException e) {
            log_s_.log(LogLevel.WARN, "Can''t save context. Reason: {0}", e.getMessage());
            Yukinoshita.application().openMessageDialog(Application.MessageLevel.INFORMATION,
                    BasicMessages.NT_ERROR_FILE_OUTPUT.get(), MSG_IO_ERROR_IN_SAVE.get(e.getMessage()));
        } finally {
            IOUtils.closeQuietly(ostream);
        }
    }

    /**
     * Set a new instance of the implementation as the provider of the interface for the scope.
     */
    private void setProvider(final Class<?> iface, final Class<?> impl, final Object scope) {
        ArgumentChecker.throwIfNull(iface, impl);
        // The implementation must be a subtype of the interface; otherwise an
        // IllegalArgumentException is thrown before any instance is created.
        if (!iface.isAssignableFrom(impl)) {
            throw new IllegalArgumentException("Interface mismatch: " + iface + " is no assignable from " + impl);
        }
        // Whether or not impl is among the registered implementations, setProviderImpl runs and
        // stores a new instance.
        final Class<?>[] concretes = strategyRegistrar_.getConcreteStrategies(iface);
        for (int i = 0; i < concretes.length; ++i) {
            if (concretes[i].equals(impl)) {
                setProviderImpl(iface, impl, scope);
                return;
            }
        }
        setProviderImpl(iface, impl, scope);
    }
    
    private void setProviderImpl(final Class<?> iface, final Class<?> impl, final Object scope) {
        try {
            // The new instance is stored under the interface's class name, the same key that
            // getProviderFromAttribute reads.
            setAttribute(iface.getName(), impl.newInstance(), scope);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Instantiation failure:" + impl);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Constructer access failure:" + impl);
        }
    }
    
    /**
     * @see org.cynovik.util.StrategyRegistrar#getConcreteStrategyInstances(Class)
     */
    @SuppressWarnings("unchecked")
    public <T extends Provider> T[] getProviders(final Class<T> interface_) {
        ArgumentChecker.throwIfNull(interface_);
        // Delegates to the registrar's instances for the interface, not to any scope, so
        // scope-specific providers are not included.
        return (T[])strategyRegistrar_.getConcreteStrategyInstances(interface_);
    }
    
    /**
     * Get provider instance for scope object.
     * 
     * <p>
     * Call this method at the following timing:<br>
     * The provider for business logic is frequently used.<br>
     * And the scope is rather narrow than application default.
     * </p>
     * <p>
     * If this method is called first time to the scope,
     * it searches the instance by the following way:
     * <ol>
     * <li>Call {@link #getProvider(Class, Object)}.</li>
     * <li>{@link #getProvider(Class, Object)} call <code>getAttribute(interface.getName(), object)</code>.</li>
     * <li>{@link #getAttribute(String, Object)} search to run up to the root scope to find an instance in the scopes.</li>
     * <li>If the instance is not found, return null.</li>
     * <li>{@link #getProviderByCreateInstance(Class, Object)} is called.</li>
     * <li>Create a new instance by the first registered implementation of the interface.</li>
     * <li>A new instance is set by <code>setAttribute(interface.getName(), object)</code>.</li>
     * <li>Return the instance.</li>
     * </ol>
     * </p>
     * @param provider class of the provider.
     * @param scope identity object about scope.
     * @return instance of the provider.
     */
    @SuppressWarnings("PMD.LogicInversion")
    private <T extends Provider> T getProvider(final Class<T> provider, final Object scope) {
        ArgumentChecker.throwIfNull(provider);
        // Looks through the scope chain first, and a new instance is made only when nothing is
        // found up to the root.
        final Provider ret = getProviderFromAttribute(provider, scope);
        if (ret != null) {
            return (T)ret;
        }
        return getProviderByCreateInstance(provider, scope);
    }

    @SuppressWarnings("unchecked")
    private <T extends Provider> T getProviderFromAttribute(final Class<T> provider, final Object scope) {
        // The attribute key is the interface's class name, so setProvider, setAttribute with that
        // name and this lookup all share one slot.
        final Object obj = getAttribute(provider.getName(), scope);
        if (obj == null) {
            return null;
        }
        // cast error may be occurred when bugs.
        if (!provider.isAssignableFrom(obj.getClass())) {
            throw new IllegalStateException("Bad attribute for " + provider + ". " + obj
                    + " is not an instance of " + Provider.class);
        }
        return (T)obj;
    }

    /**
     * Create and set the provider instance for scpoe object if it is not found.
     * @param <T> the provider class.
     * @param provider class.
     * @param scope identity object about scope.
     * @return created and set instance of the provider.
     */
    private <T> T getProviderByCreateInstance(final Class<T> provider, final Object scope) {
        // An empty result means nothing implementing this interface was registered, which causes
        // an IllegalStateException.
        final Class<?>[] concretes = strategyRegistrar_.getConcreteStrategies(provider);
        if (concretes.length == 0) {
            // TODO Getting only empty array should be a bug.
            throw new IllegalStateException("There are any concrete providers for " + provider);
        }
        // find first one.
        try {
            @SuppressWarnings("unchecked")
            final T ret = (T)concretes[0].newInstance();
            // The new instance is stored in the requested scope, so later lookups from that scope
            // or its child scopes find it there.
            setAttribute(provider.getName(), ret, scope);
            return ret;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Bad attribute for " + provider
                    + ". " + concretes[0] + " is not an instance of " + Provider.class);
        } catch (InstantiationException e) {
            throw new IllegalStateException("Provider " + concretes[0] + " has no default constructer.");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Default constructer for provider " + concretes[0] + " is not public scope.");
        }
    }

    @SuppressWarnings("PMD.LogicInversion")
    private void setAttribute(final String key, final Object attribute, final Object scope) {
        if (key == null || attribute == null) {
            log_s_.log(LogLevel.WARN, "[IGNORE] key or attribute is null(BUG). key=\"{0}\", attribute=\"{1}\"",
                    key, attribute);
        }
        // The parent link is recorded on each write. For example, a value set on Collection c
        // links c to the root, and a later value set on tree t links t to c only if c is already a
        // key in scopeMap_ and holds t.
        final Object superObject = toRootScopeIfNull(scope);
        if (superObject instanceof Collection) {
            scopeMap_.put(superObject, rootScope_);
        } else if (superObject instanceof RootGameTree) {
            final Collection col = findCollection((RootGameTree)superObject);
            if (col != null) {
                scopeMap_.put(superObject, col);
            }
        }
        // A scope gets its own map on its first write; before that, reads fall through to an
        // ancestor's map.
        AttributeMap map = attributeMap_.get(superObject);
        if (map == null) {
            map = new AttributeMap();
            attributeMap_.put(superObject, map);
        }
        map.put(key, attribute);
    }
    
    /**
     * <code>null</code>をルートスコープのオブジェクトに変換する。<br>
     * <code>null</code>以外のものは変換されずにそのまま返される。
     * @param scope スコープオブジェクト
     * @return スコープオブジェクトが<code>null</code>のとき{@link #rootScope_}、それ以外の場合は<code>scope</code>と同じオブジェクト
     */
    private Object toRootScopeIfNull(final Object scope) {
        return scope == null ? rootScope_ : scope;
    }
    
    private Collection findCollection(final RootGameTree tree) {
        // Looks only at Collections already linked in scopeMap_ and compares each element with ==
        // to the given tree, so a tree in an unlinked Collection gets no parent.
        for (Object o : scopeMap_.keySet()) {
            if (!(o instanceof Collection)) {
                continue;
            }
            final Collection col = (Collection)o;
            for (int i = 0; i < col.size(); ++i) {
                if (tree == col.get(i)) {
                    return col;
                }
            }
        }
        return null;
    }
    
    /**
     * @see org.cynovik.yukinoshita.context.Context#setDefault(ContextValue)
     */
    public <T> void setDefault(final ContextValue<T> cv) {
        ArgumentChecker.throwIfNull(cv);
        // The default is always recorded. It reaches the root scope only if no value is there yet,
        // so a value loaded from the file wins whether load runs before or after this call.
        defaultMap_.put(cv.id(), cv.defaultValue());
        if (null == getAttribute(cv.id(), rootScope_)) {
            setAttribute(cv.id(), cv.defaultValue(), rootScope_);
        }
    }
    
    /**
     * @see org.cynovik.yukinoshita.context.Context#rootKeys()
     */
    public String[] rootKeys() {
        // Keys set directly at the root scope only; keys that exist only in narrower scopes are
        // not included.
        final Map<String, Object> map = attributeMap_.get(rootScope_);
        return (String[])map.keySet().toArray(new String[map.size()]);
    }
    
    /**
     * スコープに依存した値を返す。
     * ターゲットオブジェクトからスーパーに向かって値を探して一番最初に見つかったものを返す。
     */
    @SuppressWarnings("PMD.LogicInversion")
    private Object getAttribute(final String key, final Object scope) {
        ArgumentChecker.throwIfNull(key);
        // Walks from the given scope upward. For example, with a tree linked to collection c and a
        // key set only at the root: the tree's lookup misses, c's lookup misses, and the root
        // returns the value.
        Object target = toRootScopeIfNull(scope);
        final AttributeMap root = attributeMap_.get(rootScope_);
        for (;;) {
            // findMap skips scopes that have no map yet, so target may jump several levels at
            // once.
            final AttributeMap map = findMap(target);
            final Object ret = map.get(key);
            if (ret != null) {
                return ret;
            }
            // Reaching the root map with no value ends the search and returns null.
            if (map == root) {
                return ret;
            }
            // ルートスコープはスーパーあへんよ
            target = toRootScopeIfNull(scopeMap_.get(target));
        }
    }
    
    protected Object getDefault(final String key) {
        ArgumentChecker.throwIfNull(key);
        return defaultMap_.get(key);
    }
    
    /**
     * Get map in the {@link #attributeMap_} related the scope object.
     * <p>
     * If the map is not found for the scope, search the super scope repeatedly until found.
     * </p>
     * @param object scope object.
     * @return found map.
     */
    private AttributeMap findMap(Object object) {
        // Climbs parent links until some scope has a map; a scope with no parent link climbs
        // straight to rootScope_, whose map always exists, so the loop ends.
        for (AttributeMap map = attributeMap_.get(object); ; map = attributeMap_.get(object)) {
            if (map != null) {
                return map;
            }
            object = toRootScopeIfNull(scopeMap_.get(object));
        }
    }
    
    /**
     * コンテキストの値をすべて消す。
     * デフォルト値はまたデフォルト値として動作する。
     * @param scope スコープ
     * @return このコンテキストが持っていた属性のキー名
     */
    protected String[] clearCurrent(final Object scope) {
        final Object rootOrObject = toRootScopeIfNull(scope);
        // Clears this scope's cached context, parent link and values. Child scopes keep their
        // links to it, but because it no longer has a map, their lookups pass through to the root.
        contextMap_.remove(rootOrObject);
        scopeMap_.remove(rootOrObject);
        final Map<String, Object> tmp = attributeMap_.remove(rootOrObject);
        // The root always gets a new empty map, so upward lookups still end, and ContextValue
        // reads fall back to their defaults.
        if (rootOrObject == rootScope_) {
            attributeMap_.put(rootScope_, new AttributeMap());
        }
        log_s_.log(LogLevel.DEBUG, "CONTEXT SIZE: {0}", contextMap_.size());
        // A scope that never held attributes returns an empty array.
        if (tmp == null) {
            return Strings.EMPTY_ARRAY;
        }
        return (String[])tmp.keySet().toArray(new String[tmp.size()]);
    }

    /**
     * @see org.cynovik.yukinoshita.context.Context#addListener(ContextListener)
     */
    public boolean addListener(final ContextListener listener) {
        // Null is refused with false rather than an exception. Duplicates are passed on to
        // ReferenceList.
        if (listener == null) {
            return false;
        }
        // 既に登録してあるものが二重登録される危険が残る。
        return listeners_.add(listener);
    }

    /**
     * @see org.cynovik.yukinoshita.context.Context#removeListener(ContextListener)
     */
    public boolean removeListener(final ContextListener listener) {
        return listeners_.remove(listener);
    }

    /**
     * @see org.cynovik.yukinoshita.context.Context#fireAttributeChanged(Set)
     */
    public void fireAttributeChanged(final Set<String> changedKeys) {
        ArgumentChecker.throwIfNull(changedKeys);
        if (changedKeys.isEmpty()) {
            return;
        }
        // Listeners get a read-only view of the caller's set, so they cannot change it.
        final Set<String> keys = Collections.unmodifiableSet(changedKeys);
        // Copying to an array first lets listeners add or remove listeners while the event is
        // being delivered.
        final ContextListener[] listeners = listeners_.toArray(new ContextListener[0]);
        for (int i = 0; i < listeners.length; ++i) {
            listeners[i].attributeChanged(keys);
        }
    }
    
    /**
     * 現在のスコープをセットするクラス。
     * スコープオブジェクトは弱参照で保持する。
     */
    private class CurrentContextImpl implements CurrentContext {
        /**
         * If the scope object has been collected, get() returns null, and every forwarded call
         * then acts on the root scope.
         */
        private final WeakReference<Object> reference_;
        
        private CurrentContextImpl(final Object target) {
            reference_ = new WeakReference<Object>(target);
        }

        /**
         * @see org.cynovik.yukinoshita.context.CurrentContext#clearCurrent()
         */
        public String[] clearCurrent() {
            return DefaultContext.this.clearCurrent(reference_.get());
        }

        /**
         * @see org.cynovik.yukinoshita.context.CurrentContext#getProvider(Class)
         */
        public <T extends Provider> T getProvider(final Class<T> interface_) {
            return DefaultContext.this.getProvider(interface_, reference_.get());
        }

        /**
         * @see org.cynovik.yukinoshita.context.CurrentContext#setProvider(Class,
         *  Provider)
         */
        public <T extends Provider> void setProvider(final Class<T> interface_, final Provider provider) {
            // Stores the given instance directly, so there is no check here that it implements the
            // interface.
            DefaultContext.this.setAttribute(interface_.getName(), provider, reference_.get());
        }
        
        public void setProvider(final Class<?> iface, final Class<?> impl) {
            DefaultContext.this.setProvider(iface, impl, reference_.get());
        }
        
        /**
         * @see CurrentContext#setAttribute(String, Object)
         */
        public void setAttribute(final String key, final Object attribute) {
            // Null keys are rejected here, so the outer setAttribute only sees them through other
            // paths.
            ArgumentChecker.throwIfNull(key);
            DefaultContext.this.setAttribute(key, attribute, reference_.get());
        }

        /**
         * {@inheritDoc}
         */
        public <T> void setAttribute(final ContextValue<T> contextValue) {
            // Writes the ContextValue's default into this scope, hiding any value set in a parent
            // scope.
            DefaultContext.this.setAttribute(contextValue.id(), contextValue.defaultValue(), reference_.get());
        }

        /**
         * {@inheritDoc}
         */
        public <T> void setAttribute(final ContextValue<T> contextValue, final T attribute) {
            DefaultContext.this.setAttribute(contextValue.id(), attribute, reference_.get());
        }

        /**
         * @see org.cynovik.yukinoshita.context.CurrentContext#getAttribute(String)
         */
        public Object getAttribute(final String key) {
            return DefaultContext.this.getAttribute(key, reference_.get());
        }

        /**
         * {@inheritDoc}
         */
        public <T> T getAttribute(final ContextValue<T> contextValue) {
            final Object obj = DefaultContext.this.getAttribute(contextValue.id(), reference_.get());
            if (obj == null) {
                return contextValue.defaultValue();
            }
            // キャストエラーを考慮すべきか
            if (!contextValue.defaultValue().getClass().isAssignableFrom(obj.getClass())) {
                return contextValue.defaultValue();
            }
            @SuppressWarnings("unchecked")
            final T ret = (T) obj;
            return ret;
        }
        
        /**
         * {@inheritDoc}
         */
        public int getInteger(final IntContextValue cv) {
            ArgumentChecker.throwIfNull(cv);
            final String key = cv.id();
            final int defaultValue = cv.defaultInt();
            final Object obj = DefaultContext.this.getAttribute(key, reference_.get());
            // 絶対に値が存在することを確認
            if (obj == null) {
                return defaultValue;
            }
            if (obj instanceof Integer) {
                // 範囲におさめて返す。
                final int tmp = ((Integer)obj).intValue();
                // Integers are clamped to the range. For example, with min 1 and max 10, a stored
                // 15 gives 10 and a stored -3 gives 1.
                return Math.min(Math.max(cv.minInt(), tmp), cv.maxInt());
            }
            // 文字列ならパースしてみる
            if (obj instanceof String) {
                try {
                    // A numeric string is parsed and returned. If parsing fails, control falls
                    // through to the warning and the default below.
                    return Integer.parseInt((String)obj);
                } catch (NumberFormatException e) {
                    log_s_.log(LogLevel.WARN, "Can''t parse value: {0}", obj);
                }
            }
            // うまく値が取れなかったのでデフォルト値を返す
            log_s_.log(LogLevel.WARN, composeMsgMismatchValueType(key, obj, int[].class));
            return defaultValue;
        }

        /**
         * {@inheritDoc}
         */
        public void setInteger(final String key, final int value) {
            // The int is boxed to Integer, so a later getInteger takes the clamping branch.
            DefaultContext.this.setAttribute(key, value, reference_.get());
        }
        
        private String composeMsgMismatchValueType(final String key, final Object obj, final Class<?> claz) {
            final StringBuilder buff = new StringBuilder();
            buff.append("Bad value type, use default value. key='").append(key);
            buff.append("', value='").append(obj);
            buff.append("', class=" + claz);
            return buff.toString();
        }
    }
}
