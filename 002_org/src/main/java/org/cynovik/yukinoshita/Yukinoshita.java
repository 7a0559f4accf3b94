/*
 * Starts the program and keeps it reachable as a single static instance. main builds the instance,
 * which reads a properties file from the working directory and creates the application class named
 * there, or a default class. It then calls start with the command-line arguments that name
 * existing files. start registers the provider interfaces and implementations in the application's
 * context, loads that context, starts DatabaseManager and hands the files to the application, in
 * that order. The static accessors return null until main or callDebugInitializer has set the
 * instance. A charset check compares how a charset round-trips a fixed ASCII string against
 * ISO-8859-1 bytes.
 */
package org.cynovik.yukinoshita;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.cynovik.io.Ios;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.io.dl.DefaultHttpDownloader;
import org.cynovik.sgf.io.dl.HttpDownloader;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.view.jface.provider.abp.AsciiBoardProvider;
import org.cynovik.yukinoshita.view.provider.blklp.BlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;
import org.cynovik.yukinoshita.view.provider.vlp.NoVariationProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

public class Yukinoshita {
	/**
	 * The path is relative, so which file is read depends on the directory the program is launched
	 * from.
	 */
	private static final String PROPERTIES_FILE_NAME =
	    "." + File.separator + "yukinoshita.properties";
	private static final Log    log_s_                         =
	    LogFactory.getLog(Yukinoshita.class);
	private static final Message NT_FILE_READ_ERROR =
	    new Message(Yukinoshita.class, "ntFileReadError");

	private static final Message MSG_PROPERTIES_FILE_NOT_FOUND =
	    new Message(Yukinoshita.class, "msgPropertiesFileNotFound");

	/**
	 * Holds letters, a space, brackets, semicolon, colon, both line-break characters and a
	 * backslash, 60 characters in all, each of them ASCII.
	 */
	private static final String target =
	    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz [];:\n\r\\";
	private static final byte[] asciiBytes_s_;

	// Reference bytes of the ASCII test string, used to check other charsets.
	static {
		// ISO-8859-1 encodes each of these ASCII characters as one byte with the same code, so the
		// reference array holds 60 bytes.
		final ByteBuffer buffer =
		    Charset.forName("ISO-8859-1").encode(target);
		asciiBytes_s_ = new byte[buffer.limit()];
		buffer.get(asciiBytes_s_);
	}
	private static final Message MSG_PROPERTIES_READ_ERROR =
	    new Message(Yukinoshita.class, "msgPropertiesReadError");

	private static final Message NT_BAD_PARAMETER_IN_PROPERTIES =
	    new Message(Yukinoshita.class, "ntBadParameterInProperties");
	private static final Message MSG_BAD_APPLICATION_CLASS_NAME =
	    new Message(Yukinoshita.class, "msgBadApplicationClassName");

	private static final Message MSG_BAD_PROVIDER_CLASS_NAME =
	    new Message(Yukinoshita.class, "msgBadProviderClassName");

	private static final Message MSG_BAD_ARGUMENT_FILE_NOT_FOUND =
	    new Message(Yukinoshita.class, "msgBadArgumentFileNotFound");

	private static final String PROP_KEY_APPLICATION = "application";
	private static final String PROP_DEF_APPLICATION =
	    "org.cynovik.yukinoshita.view.jface.JFaceApplication";

	/**
	 * Any property key that starts with this prefix names a provider class to register; other keys
	 * are ignored by registerProvider.
	 */
	private static final String PROP_KEY_PREFIX_PROVIDER = "provider.";

	/**
	 * When the system property is absent, the fixed name is used.
	 */
	public static final String USER_NAME =
	    System.getProperty("user.name", "yukinoshita");
	public static final String NAME         = "Yukinoshita";
	public static final String VERSION      = "2.2.8";
	public static final String LAST_UPDATE  = "2011/11";
	public static final String COPYRIGHT    =
	    "Copyright (c) 2001--2011 Sample Author.";
	public static final String ALL_RIGHTS_RESERVED = "All Rights Reserved.";
	public static final String MAIL         = "contact@mail.example";

	/**
	 * Every Throwable from setup or from the application is logged as FATAL and not rethrown. If
	 * the constructor throws, the field stays null, so the finally block skips close. The
	 * unused-message check runs only when start returns normally.
	 */
	public static void main(final String[] args) {
		try {
			yukinoshita_s_              = new Yukinoshita();
			final File[] files_to_open_ = parseFile(args);

			yukinoshita_s_.start(files_to_open_);

			Messages.inspectUnusedMessages();

		} catch (final Throwable ex) {
			log_s_.log(LogLevel.FATAL, ex, "Uncaught exception error.");
		} finally {
			if (yukinoshita_s_ != null) {
				yukinoshita_s_.close();
			}
		}
	}

	/**
	 * Keeps, in argument order, only the paths that Ios.isNormalFile accepts, and logs each
	 * rejected path at INFO. Example: for {"a.sgf", "missing"} where only a.sgf exists, the result
	 * is a one-element array. No arguments give an empty array, never null.
	 */
	private static File[] parseFile(final String[] args) {
		final List<File> ret_file_vec =
		    new ArrayList<File>(args.length);
		for (final String arg : args) {
			final File temp_file = new File(arg);
			if (Ios.isNormalFile(temp_file)) {
				ret_file_vec.add(temp_file);
			} else {
				log_s_.log(LogLevel.INFO,
				    MSG_BAD_ARGUMENT_FILE_NOT_FOUND.get(arg));
			}
		}
		return ret_file_vec.toArray(new File[ret_file_vec.size()]);
	}

	/**
	 * Set by main or by callDebugInitializer, and read by every static accessor below.
	 */
	private static Yukinoshita yukinoshita_s_;

	public static Yukinoshita instance() {
		return yukinoshita_s_;
	}

	public static Application application() {
		return  yukinoshita_s_ == null ? null : yukinoshita_s_.application_;
	}

	public static Context context() {
		if (yukinoshita_s_ == null || yukinoshita_s_.application_ == null) {
			return null;
		}

		return yukinoshita_s_.application_.getContext();
	}

	/**
	 * Unlike context(), this overload does not check for null, so main or callDebugInitializer
	 * must have run first.
	 */
	public static CurrentContext context(final Object owner) {
		final CurrentContext current =
		    yukinoshita_s_.application_.getContext().getCurrent(owner);
		return current;
	}

	/**
	 * Repeats the setup done by start, without application.start and without files; if an instance
	 * already exists, the call returns at once.
	 */
	public static void callDebugInitializer() {
		if (yukinoshita_s_ != null) {
			return;
		}
		yukinoshita_s_ = new Yukinoshita();
		yukinoshita_s_.setupProvider();
		yukinoshita_s_.application_.getContext().load();
		DatabaseManager.instance().startup();
	}

	private final Properties  properties_;

	private final Application application_;

	/**
	 * readProperties must run first, because loadApplication reads properties_.
	 */
	private Yukinoshita() {
		properties_ = readProperties();
		application_ = loadApplication();
	}

	/**
	 * A missing or unreadable file is logged and reported in a warning dialog, and the method
	 * still returns. The Properties it returns may then be empty or partly loaded, and every
	 * lookup falls back to its default.
	 */
	private Properties readProperties() {
		final Properties properties = new Properties();

		FileInputStream stream = null;
		try {
			stream =
			    new FileInputStream(PROPERTIES_FILE_NAME);

			properties.load(stream);
		} catch (final FileNotFoundException ex) {
			log_s_.log(LogLevel.WARN, ex,
			    "Properties file is not found.");
			JOptionPane.showMessageDialog(null,
			    MSG_PROPERTIES_FILE_NOT_FOUND.get(PROPERTIES_FILE_NAME),
			    NT_FILE_READ_ERROR.get(), JOptionPane.WARNING_MESSAGE);
		} catch (final IOException ex) {
			log_s_.log(LogLevel.WARN, ex,
			    "Failure to read properties file.");
			JOptionPane.showMessageDialog(null,
			    MSG_PROPERTIES_READ_ERROR.get(PROPERTIES_FILE_NAME),
			    NT_FILE_READ_ERROR.get(), JOptionPane.WARNING_MESSAGE);
		} finally {
			// The stream is still null when opening failed; it is passed to closeQuietly either
			// way.
			IOUtils.closeQuietly(stream);
		}
		return properties;
	}

	/**
	 * Any failure is caught, shown in a dialog, and followed by a second attempt with the default
	 * class. Failures include an unknown class, a missing no-argument constructor, a constructor
	 * exception, or a class that is not an Application. If the default class also fails, the error
	 * is wrapped in a RuntimeException.
	 */
	private Application loadApplication() {
		final String application_name =
		    properties_.getProperty(PROP_KEY_APPLICATION,
		        PROP_DEF_APPLICATION);
		try {
			final Application application =
			    (Application) Class.forName(application_name)
			    .newInstance();

			return application;
		} catch (final Exception ex) {
			log_s_.log(LogLevel.WARN, ex,
			    "Failure to create an application instance.");
			JOptionPane.showMessageDialog(null,
			    MSG_BAD_APPLICATION_CLASS_NAME.get(PROP_KEY_APPLICATION,
			        application_name,
			        PROP_DEF_APPLICATION,
			        PROPERTIES_FILE_NAME),
			    NT_BAD_PARAMETER_IN_PROPERTIES.get(),
			    JOptionPane.WARNING_MESSAGE);

			try {
				return (Application)
				    Class.forName(PROP_DEF_APPLICATION).newInstance();
			} catch (final Exception ex2) {
				throw new RuntimeException(ex2);
			}
		}
	}

	/**
	 * Providers must be registered before the context loads, and the database must start before
	 * the application receives the files.
	 */
	private void start(final File[] files) {
		setupProvider();

		application_.getContext().load();
		DatabaseManager.instance().startup();
		application_.start(files);
	}

	/**
	 * Registers the six interfaces, then the built-in implementations, then any provider.* classes
	 * named in the properties. Copying the properties into a TreeMap registers those classes in
	 * key order, for example provider.a before provider.b, instead of the Hashtable's unordered
	 * iteration.
	 */
	private void setupProvider() {
		final Context context = application_.getContext();
		context.registerInterface(CoordinatesLabelProvider.class);
		context.registerInterface(VariationLabelProvider.class);
		context.registerInterface(BlockLabelProvider.class);
		context.registerInterface(RootGameTreeLabelProvider.class);
		context.registerInterface(HttpDownloader.class);
		context.registerInterface(AsciiBoardProvider.class);

		context.registerProvider(
		    CoordinatesLabelProvider.CONTEXT.defaultValue().getClass());
		context.registerProvider(
		    VariationLabelProvider.CONTEXT.defaultValue().getClass());
		context.registerProvider(
		    BlockLabelProvider.CONTEXT.defaultValue().getClass());
		context.registerProvider(
		    RootGameTreeLabelProvider.CONTEXT.defaultValue().getClass());
		context.registerProvider(DefaultHttpDownloader.class);
		context.registerProvider(NoVariationProvider.class);

		final SortedMap<String, String> providers =
		    new TreeMap<String, String>();

		for (final Map.Entry<Object, Object> entry :
				properties_.entrySet()) {
			providers.put(entry.getKey().toString(),
					      entry.getValue().toString());
		}

		for (final Map.Entry<String, String> entry : providers.entrySet()) {
			final String key = entry.getKey();
			final String value_str = entry.getValue();
			registerProvider(key, value_str, context);
		}
	}

	/**
	 * Only a ClassNotFoundException is caught and reported through the application's dialog.
	 * Anything thrown by context.registerProvider passes to the caller.
	 */
	private void registerProvider(final String key,
			                      final String value_str,
			                      final Context context) {
		try {
			if (key.startsWith(PROP_KEY_PREFIX_PROVIDER)) {
				final Class<?> provider =
					Class.forName(value_str);
				context.registerProvider(provider);
			}

		} catch (final ClassNotFoundException ex) {
			log_s_.log(LogLevel.WARN, ex,
			    "Failure to set provider class.");
			application_.openMessageDialog(
					Application.MessageLevel.WARNING,
					NT_BAD_PARAMETER_IN_PROPERTIES.get(),
					MSG_BAD_PROVIDER_CLASS_NAME.get(key,
							value_str, PROPERTIES_FILE_NAME));
		}
	}

	private void close() {
		Ios.closeQuietly(DatabaseManager.instance(), application_);
	}

	/**
	 * Returns true for null, for a decode-only charset, or for a charset that fails the ASCII
	 * round trip.
	 */
	public boolean isInvalidCharset(final Charset charset) {
		return charset == null
			|| (! charset.canEncode())
			|| isNoAsciiCodec(charset);
	}


    /**
     * Returns true when the encoded bytes differ from the ISO-8859-1 reference, or when decoding
     * them does not give back target. For example, US-ASCII passes, while UTF-16 fails because it
     * uses two bytes per character.
     */
    private boolean isNoAsciiCodec(final Charset charset) {
        final ByteBuffer buffer = charset.encode(target);

        final byte[] source = new byte[buffer.limit()];
        buffer.get(source);
        // get has moved the buffer position to the end; without rewinding, decode would see no
        // bytes and return an empty string.
        buffer.rewind();
        final CharBuffer library = charset.decode(buffer);

        return (! Arrays.equals(asciiBytes_s_, source))
                || (! target.equals(library.toString()));
    }

}
