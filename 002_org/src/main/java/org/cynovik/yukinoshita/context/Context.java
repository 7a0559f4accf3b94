/*
 * Declares the settings store used by the application. It holds typed ContextValue constants with
 * their defaults, and provider interfaces that must be registered before their implementations, as
 * setupProvider does. It also declares loading and saving, per-owner CurrentContext views, and
 * listeners told which attribute keys changed.
 */
package org.cynovik.yukinoshita.context;

import java.nio.charset.Charset;
import java.util.Set;

import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.util.Provider;

public interface Context {
    /**
     * Each constant's constructor calls Yukinoshita.context() and uses the result. The first use
     * of this interface must therefore come after the application exists.
     */
    ContextValue<Charset[]> CHARSET_OPTIONS =
        new ContextValue<Charset[]> (
            Context.class, "charsetOptions",
            new Charset[] {
                Charset.forName("UTF-8"),
                Charset.forName("US-ASCII"),
                Charset.forName("ISO-8859-1"),
            });
    ContextValue<Boolean> APPEND_SGF_EXTENSION_IN_SAVE =
        new ContextValue<Boolean>(Context.class,
            "appendSgfExtenstionInSave", Boolean.TRUE);
    ContextValue<Boolean> DEFAULT_EDIT_MODE =
        new ContextValue<Boolean>(Context.class,
            "defaultEditMode", Boolean.TRUE);
    ContextValue<Boolean> SHOW_LAST_MOVE_MARK =
        new ContextValue<Boolean>(Context.class,
            "showLastMoveMark", Boolean.TRUE);

    IntContextValue MAX_STONE_SIZE =
        new IntContextValue(Context.class, "maxStoneSize", 5, 62, 200);

    IntContextValue CHAR_LENGTH_PER_UPDATE =
        new IntContextValue(Context.class, "charLengthPerUpdate", 1, 5, 1000);

    ContextValue<Boolean> ENABLE_SOUND_EFFECT =
        new ContextValue<Boolean>(Context.class, "enableSoundEffect", Boolean.TRUE);


    /**
     * The default is the five listed flags combined into one integer by Flag.toIntValue.
     */
    IntContextValue PROBLEM_PROPERTIES =
    	new IntContextValue(Context.class, "problemProperties", 0,
    			ProblemProperties.Flag.toIntValue(ProblemProperties.Flag.SHOW_HINT,
    					                          ProblemProperties.Flag.RETRYABLE,
    					                          ProblemProperties.Flag.TIME_LIMIT,
    					                          ProblemProperties.Flag.SHOW_ENDPOINT,
    					                          ProblemProperties.Flag.SHOW_ANSWER),
                Integer.MAX_VALUE);

    ContextValue<Boolean> SAVE_PROBLEM_RESULT =
    	new ContextValue<Boolean>(Context.class, "saveProblemResult", Boolean.TRUE);

    boolean registerInterface(Class<?> clazz);
    Class<?>[] getInterfaces();

    Class<?>[] registerProvider(Class<?> clazz);
    void load();
    void save();
    CurrentContext getCurrent(Object owner);

    <T> void setDefault(ContextValue<T> cxt_val);

    boolean addListener(ContextListener listener);
    boolean removeListener(ContextListener listener);
    void fireAttributeChanged(Set<String> keys);

    <T extends Provider> T[] getProviders(Class<T> interface_class);
    String[] rootKeys();
}
