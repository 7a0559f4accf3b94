package org.cynovik.yukinoshita;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.cynovik.util.Adaptable;
import org.cynovik.util.TaskMonitor;
import org.cynovik.util.TaskRunnable;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.DefaultContext;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.view.CollectionFrame;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.JFaceWindow;
import org.cynovik.yukinoshita.view.jface.board.bp.BoardPainter;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainter;
import org.cynovik.yukinoshita.view.jface.provider.abp.EnglishAsciiBoradProvider;
import org.eclipse.swt.widgets.Display;

/**
 * Application for tests: a fresh DefaultContext that is never loaded or saved, no windows, and
 * message dialogs recorded instead of shown. {@link #install()} makes it the running application,
 * {@link #setupProvider} and {@link #registerProviders} register the providers as the program's
 * start does and {@link #openWindow()} opens a main window on them; {@link #runJvm} runs a scenario
 * in a JVM of its own.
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
            final Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            final Object unsafe = unsafeField.get(null);
            final Object yukinoshita = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Yukinoshita.class);
            final TestApplication app = new TestApplication();
            final Field applicationField = Yukinoshita.class.getDeclaredField("application_");
            applicationField.setAccessible(true);
            applicationField.set(yukinoshita, app);
            final Field instanceField = Yukinoshita.class.getDeclaredField("yukinoshita_s_");
            instanceField.setAccessible(true);
            instanceField.set(null, yukinoshita);
            return app;
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers the interfaces and providers as the program's start does, on the context of the
     * running application (installed if none is): Yukinoshita's own setupProvider, with the further
     * providers that yukinoshita.properties would name.
     */
    public static Context setupProvider(final Class<?>... further) {
        install();
        final Properties properties = new Properties();
        for (int i = 0; i < further.length; i++) {
            properties.setProperty("provider." + i, further[i].getName());
        }
        try {
            final Field propertiesField = Yukinoshita.class.getDeclaredField("properties_");
            propertiesField.setAccessible(true);
            propertiesField.set(Yukinoshita.instance(), properties);
            final Method setup = Yukinoshita.class.getDeclaredMethod("setupProvider");
            setup.setAccessible(true);
            setup.invoke(Yukinoshita.instance());
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
        return Yukinoshita.context();
    }

    /**
     * {@link #setupProvider} inside the start of the JFace application: its display and painter
     * interfaces first, the painters and the text board after (JFaceApplication's constructor and
     * start, which also make a display of their own and run the main loop, so they are not called
     * here).
     */
    public static Context registerProviders(final Class<?>... further) {
        Display.getDefault();
        install();
        final Context context = Yukinoshita.context();
        context.registerInterface(BoardPainter.class);
        context.registerInterface(StonePainter.class);
        setupProvider(further);
        context.registerProvider(BoardPainter.CONTEXT.defaultValue().getClass());
        context.registerProvider(StonePainter.CONTEXT.defaultValue().getClass());
        context.registerProvider(EnglishAsciiBoradProvider.class);
        return context;
    }

    /**
     * Opens the first main window as JFaceApplication.createWindow does (without its window manager),
     * once the providers are registered; it does not block.
     */
    public static JFaceWindow openWindow() {
        final JFaceWindow window = new JFaceWindow(null, 1);
        window.setBlockOnOpen(false);
        window.open();
        return window;
    }

    /** Skips the test while the fixed port of the program's database server is taken. */
    public static void assumeDatabasePortFree() {
        try (ServerSocket socket = new ServerSocket(9001)) {
            socket.close();
        } catch (final IOException e) {
            assumeTrue(false, "port 9001 is in use");
        }
    }

    /**
     * Runs the main method of a class in a JVM of its own with the test classpath, in the given
     * working directory; fails with its output unless it ends with status 0 within a minute.
     */
    public static void runJvm(final Class<?> main, final File dir, final String... args) throws Exception {
        final List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", null, main.getName()));
        final List<String> classpath = new ArrayList<String>();
        if (main.getClassLoader() instanceof URLClassLoader) {
            for (final URL url : ((URLClassLoader) main.getClassLoader()).getURLs()) {
                classpath.add(new File(url.toURI()).getPath());
            }
        }
        classpath.add(System.getProperty("java.class.path"));
        command.set(2, String.join(File.pathSeparator, classpath));
        command.addAll(Arrays.asList(args));
        final File log = File.createTempFile("jvm", ".log");
        final Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(log).start();
        final boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        process.destroyForcibly();
        final String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        log.delete();
        assertTrue(ended, output);
        assertEquals(0, process.waitFor(), output);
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
        task.setTaskMonitor(TaskMonitor.NULL_OBJECT);
        task.run();
        return true;
    }

    public void setCursorType(final CursorType type) {
    }

    /** The frame of a tab: hands the broker on to its panels, as CollectionSingleFrame does. */
    public static final class Frame extends TieredModelEventNotifier implements CollectionFrame {
        private final Adaptable[] panels_;

        public Frame(final Adaptable... panels) {
            panels_ = panels;
        }

        @Override
        protected Adaptable[] getAdaptables() {
            return panels_;
        }

        public void close() {
        }
    }
}
