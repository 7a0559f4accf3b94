/*
 * Loads and caches per-package ResourceBundles and serves their strings, optionally formatted with
 * MessageFormat. createByPackage builds the bundle name from the class's package plus a file name,
 * "messages" by default, and reuses any instance already registered under that name. changeLocale
 * reloads every cached bundle and then notifies listeners. In debug mode, looked-up keys are
 * recorded so that inspectUnusedMessages can log the keys that were never read.
 */
package org.cynovik.ml;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.lang.Classes;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.WeakedList;

public class Messages {

	static private class PseudoResourceBundle extends ResourceBundle {

		PseudoResourceBundle() {
			super();
		}

		protected Object handleGetObject(String key) {
			return null;
		}

		public Enumeration<String> getKeys() {
			return new Vector<String>().elements();
		}
	}
	private static final Log logger_s_ = LogFactory.getLog(Messages.class);

	private static final String MESSAGES_NAME = "messages";

	public static Messages createByPackage(Class clazz) {
		ArgumentChecker.throwIfNull(clazz);

		return createByPackage(clazz, clazz.getClassLoader());
	}

	public static Messages createByPackage(Class clazz, ClassLoader classLoader) {
		ArgumentChecker.throwIfNull(clazz, classLoader);

		return createByPackage(clazz, MESSAGES_NAME, classLoader);
	}

	public static Messages createByPackage(Class clazz, String fileName) {
		ArgumentChecker.throwIfNull(clazz, fileName);

		return createByPackage(clazz, fileName, clazz.getClassLoader());
	}

	public static Messages createByPackage(Class clazz, String fileName, ClassLoader classLoader) {
		ArgumentChecker.throwIfNull(clazz, fileName, classLoader);

		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append(Classes.packageName(clazz)).append('.').append(fileName);
		String baseName = stringBuffer.toString();

		// A miss creates a new instance, whose constructor puts itself into messageMap_s_, so
		// later calls with the same base name share it.
		Messages messages = (Messages) messageMap_s_.get(baseName);
		if (messages == null) {
			messages = new Messages(baseName, classLoader);
		}

		return messages;
	}

	/**
	 * (class simpleName).propertyKey
	 */
	public static String createKey(Class clazz, String key) {
		ArgumentChecker.throwIfNull(clazz, key);

		// An empty key yields only the simple name; otherwise a dot joins the two, so if
		// simpleName returns "Foo", key "bar" gives "Foo.bar".
		return Classes.simpleName(clazz) + ((key.length() != 0) ? ('.' + key) : "");
	}

	private static final Map<String, Messages> messageMap_s_ = 
		new TreeMap<String, Messages>();

	private static Locale currentLocale_s_ = Locale.getDefault();
	
	private static final WeakedList<MessagesListener> listeners_s_ = 
		new WeakedList<MessagesListener>();

	public static void addMessagesListener(MessagesListener listener) {
		if (listener == null)
			return;

		listeners_s_.add(listener);
	}

	public static void removeMessagesListener(MessagesListener listener) {
		listeners_s_.remove(listener);
	}

	public static void changeLocale(Locale newLocale) {
		ArgumentChecker.throwIfNull(newLocale);
		// An unchanged locale returns early, so no bundle is reloaded and no listener is called.
		if (newLocale.equals(currentLocale_s_))
			return;

		currentLocale_s_ = newLocale;
		// Bundles are rebuilt before the event fires, so listeners that re-read strings see the
		// new locale.
		for (Messages messages : messageMap_s_.values()) {
			messages.makeResoureBundle();
		}
		MessagesEvent event = new MessagesEvent(Messages.class, currentLocale_s_);
		for (MessagesListener messagesListener : listeners_s_) {
			messagesListener.changeLocale(event);
		}
	}

	public static void inspectUnusedMessages() {
		if (!logger_s_.isDebugEnabled()) {
			return;
		}

		for (Messages messages : messageMap_s_.values()) {
			// Reads each cached instance's fields directly. A key counts as used only if it was
			// looked up while debug logging was on, because getString records keys only then.
			for (Enumeration keyEnumeration = messages.resourceBundle_.getKeys(); keyEnumeration.hasMoreElements();) {
				String key = (String) keyEnumeration.nextElement();
				if (!messages.usedKeySet_.contains(key))
					logger_s_.debug(key + " (bundleName: " + messages.bundleName_ + ")" + "is not used.");
			}
		}
	}

	private ResourceBundle resourceBundle_ = null;

	private final String bundleName_;

	private final ClassLoader classLoader_;

	private final Set<String> usedKeySet_;

	private Messages(String bundleName, ClassLoader classLoader) {
		bundleName_ = bundleName;
		classLoader_ = classLoader;
		usedKeySet_ = Collections.synchronizedSet(new HashSet<String>());
		makeResoureBundle();
		messageMap_s_.put(bundleName, this);
	}

	private void makeResoureBundle() {
		try {
			resourceBundle_ = ResourceBundle.getBundle(bundleName_, currentLocale_s_, classLoader_);
		} catch (MissingResourceException e) {
			logger_s_.warn("Can not find resource bundle. Use pseudo object. Bundle name=" + bundleName_
					+ ", Class loader=" + classLoader_ + ", Current locale=" + currentLocale_s_);
			resourceBundle_ = new PseudoResourceBundle();
		}
	}

	public boolean contains(String key) {
		ArgumentChecker.throwIfNull(key);

		// Probes the bundle directly instead of calling getString, so contains neither records the
		// key nor logs a missing one.
		try {
			resourceBundle_.getString(key);
			return true;
		} catch (MissingResourceException e) {
			return false;
		}
	}

	public String get(String key) {
		ArgumentChecker.throwIfNull(key);

		return getString(key);
	}

	public String get(String key, Object[] parameters) {
		ArgumentChecker.throwIfNull(key, parameters);
		
		// The raw string is trimmed before formatting, and a missing key is formatted as its
		// "!key!" marker.
		return MessageFormat.format( getString(key), parameters );
	}

	public String get(String key, Object parameter) {
		// Wraps the single parameter so that it fills placeholder {0}.
		return get(key, new Object[] { parameter });
	}

	/**
	 * 指定されたキーに該当する値を返します。
	 */
	private String getString(String key) {
		String ret;

		try {
			ret = resourceBundle_.getString(key) ;
			if(logger_s_.isDebugEnabled()) {
				usedKeySet_.add(key);
			}
		} catch (MissingResourceException e) {
			logger_s_.warn( "Cannot find the key = " + key );
			logger_s_.debug( "Plz find a lost key from:", e );
			// Missing keys never throw: if "lbCancel" is absent the result is "!lbCancel!", logged
			// at warn level with the stack trace at debug level.
			ret = "!" + key + "!" ;
		}
		
		// Every returned value is trimmed, so surrounding whitespace in bundle values is dropped.
		return ret.trim() ;
	}

	/**
	 * メッセージセット中の全てのキーと値のペアが格納されたプロパティハッシュテーブルを返します。
	 */
	public Properties getAll() {

		Properties properties = new Properties();

		for (Enumeration keyEnumeration = resourceBundle_.getKeys(); keyEnumeration.hasMoreElements();) {
			String key = (String) keyEnumeration.nextElement();
			// Values go through getString, so they come back trimmed and, in debug mode, every key
			// is marked as used.
			properties.setProperty(key, getString(key));
		}

		return properties;
	}
}
