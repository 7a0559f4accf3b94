package org.cynovik.yukinoshita;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cynovik.util.TaskRunnable;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.DefaultContext;
import org.cynovik.yukinoshita.view.WindowController;

/**
 * Application for tests: a fresh DefaultContext that is never loaded or saved, no windows, and
 * message dialogs recorded instead of shown. {@link #install()} makes it the running application.
 */
public final class TestApplication implements Application {

    /** Messages of the dialogs that would have been shown. */
    public final List<String> messages_ = new ArrayList<String>();

    private final Context context_ = new DefaultContext();

    /**
     * Makes a TestApplication the application of {@link Yukinoshita} (once per JVM), without
     * reading the settings file.
     */
    public static synchronized TestApplication install() {
        if (Yukinoshita.application() instanceof TestApplication) {
            return (TestApplication) Yukinoshita.application();
        }
        try {
            final Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            u.setAccessible(true);
            final Object unsafe = u.get(null);
            final Object y = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Yukinoshita.class);
            final TestApplication app = new TestApplication();
            final Field a = Yukinoshita.class.getDeclaredField("application_");
            a.setAccessible(true);
            a.set(y, app);
            final Field s = Yukinoshita.class.getDeclaredField("yukinoshita_s_");
            s.setAccessible(true);
            s.set(null, y);
            return app;
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Status status() {
        return Status.RUNNING;
    }

    public void close() {
    }

    public void start(final File[] files) {
    }

    public void createWindow() {
    }

    public void closeAllWindows() {
    }

    public Context getContext() {
        return context_;
    }

    public boolean openMessageDialog(final MessageLevel level, final String title, final String message) {
        messages_.add(message);
        return true;
    }

    public File openDirectoryDialog(final String title, final String message, final File initialDirectory) {
        return null;
    }

    public WindowController getWindowController(final Object hint) {
        return null;
    }

    public List<WindowController> getWindowControllers() {
        return Collections.emptyList();
    }

    public boolean exec(final String title, final TaskRunnable task, final boolean fork, final boolean cancelable) {
        task.run();
        return true;
    }

    public void setCursorType(final CursorType type) {
    }
}
