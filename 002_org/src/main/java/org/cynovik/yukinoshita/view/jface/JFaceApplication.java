/*
 * Runs the whole program on SWT and JFace. The constructor builds the Display, the window manager,
 * the context and a hidden root shell, and installs one handler for both the JFace window and
 * SafeRunnable error hooks. start registers the painter and board providers, adds a display-wide
 * wheel filter, opens the first window and loads the given files into it, then runs the event
 * loop. The loop ends once no managed windows remain, and status_ moves from INITIALIZING to
 * RUNNING and finally to TERMINATED. The other methods are services for the rest of the program:
 * message and directory dialogs, window lookup, progress tasks and the cursor.
 */
package org.cynovik.yukinoshita.view.jface;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.ISafeRunnableRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.window.WindowManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.util.TaskMonitor;
import org.cynovik.util.TaskRunnable;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.board.bp.BoardPainter;
import org.cynovik.yukinoshita.view.jface.board.sp.ClamshellStonePainter;
import org.cynovik.yukinoshita.view.jface.board.sp.SolidStoneVer1Painter;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainter;
import org.cynovik.yukinoshita.view.jface.provider.abp.EnglishAsciiBoradProvider;
import org.cynovik.yukinoshita.view.monitor.MouseWheelMonitor;

/**
 * JFace implementation of {@code Application}.
 */
public class JFaceApplication
        implements Application {
    
    //================================================================
    /**
     * <p>Logger.</p>
     */
    private static final Log log_s_ =
            LogFactory.getLog(JFaceApplication.class);
    
    /**
     * <pre>
     * [key] msgSystemError
     * </pre>
     */
    private static final Message MSG_SYSTEM_ERROR =
            new Message(JFaceApplication.class, "msgSystemError");
    
    /**
     * <pre>
     * [key] msgFatalSystemError
     * </pre>
     */
    private static final Message MSG_FATAL_SYSTEM_ERROR =
            new Message(JFaceApplication.class, "msgFatalSystemError");
    
    //----------------------------------------------------------------
    /**
     * <p>Current status of this application.</p>
     */
    private Status status_ = Status.INITIALIZING;
    
    /**
     * Holds every window opened by createWindow. The main loop stops once it is empty, and the
     * lookup methods cast its entries to JFaceWindow or WindowController.
     */
    private final WindowManager windowManager_;
    
    private final JFaceContext context_;
    
    private final Display display_;
    /**
     * A shell that is never opened. Its disposal is what ends startMainRoop, and it is the
     * fallback parent for the directory dialog.
     */
    private final Shell rootShell_;
    
    /**
     * <p>Serial number for a window.</p>
     */
    private int windowCount_;
    
    //================================================================
    /**
     * Constructor,
     */
    public JFaceApplication() {
        // The Display has to exist before any Shell, including rootShell_, can be built. The
        // thread that builds it becomes the UI thread that startMainRoop must run on.
        display_ = new Display();
        
        windowManager_ = new WindowManager();
        context_ = new JFaceContext();
        
        // The painter interfaces are registered here, and start later registers the providers that
        // implement them.
        context_.registerInterface(BoardPainter.class);
        context_.registerInterface(StonePainter.class);
        
        // A single object serves both hooks, so errors from window event handling and from
        // SafeRunnable code both end in the same log entry and dialog.
        ExceptionHandler handler = new ExceptionHandler();
        Window.setExceptionHandler(handler);
        SafeRunnable.setRunner(handler);
        
        rootShell_ = new Shell(display_);
        
        // initialized
        windowCount_ = 0;
    }
    
    //================================================================
    // Application
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Status status() {
        return status_;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // The context is saved while the display is still alive. After dispose no widget or
        // display call can be made.
        context_.save();
        display_.dispose();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void start(File[] files) {
        try {
            // The classes of the interfaces' default values are registered before the other
            // painters.
            context_.registerProvider(
                    BoardPainter.CONTEXT.defaultValue().getClass());
            context_.registerProvider(
                    StonePainter.CONTEXT.defaultValue().getClass());
            // The other stone painters come after the built-in one, which stays the default.
            context_.registerProvider(ClamshellStonePainter.class);
            context_.registerProvider(SolidStoneVer1Painter.class);
            context_.registerProvider(EnglishAsciiBoradProvider.class);
            
            // A filter on the Display sees wheel events from every widget before the widgets' own
            // listeners do.
            display_.addFilter(SWT.MouseWheel, new MouseWheelListener());
            
            createWindow();
            // createWindow has just added the only window, so index 0 is that window. An empty
            // files array leaves it with no collection.
            registerFilesToWindow(files, (JFaceWindow)windowManager_.getWindows()[0]);
            // Blocks here until every window has been closed.
            startMainRoop();
            
         } catch (Throwable e) {
            log_s_.log(LogLevel.FATAL, e, "Fatal internal error occurred.");
            
            new MessageDialog(
                    null,
                    BasicMessages.NT_ERROR.get(),
                    null,
                    MSG_FATAL_SYSTEM_ERROR.get(),
                    MessageDialog.ERROR,
                    new String[] { BasicMessages.CLB_CLOSE.get() },
                    0).open();
            // Closes any windows still open after the failure.
            windowManager_.close();
            
            return;
        } finally {
            // Runs both after a normal exit from the loop and after the early return in the catch
            // block, so status() reports TERMINATED either way.
            status_ = Status.TERMINATED;
        }
    }
    
    /**
     * Registers files to the method parameter window.
     * 
     * @param files
     * @param window
     */
    private void registerFilesToWindow(
            File[] files,
            JFaceWindow window) {
        
        for (File file : files) {
            // A file for which open returns null is skipped and is not added to the file history.
            Collection collection = FileManager.instance().open(file);
            
            if (collection != null) {
                FileManager.instance().insertFileHistory(file);
                window.registerCollection(collection, "", false, 0);
            }
        }
    }
    
    /**
     * Starts main roop of the application.
     */
    private void startMainRoop() {
        // RUNNING is set only here, so status() reports INITIALIZING for the whole of construction
        // and provider registration.
        status_ = Status.RUNNING;
        
        while (!rootShell_.isDisposed()) {
            // readAndDispatch returns false when no event is pending, and sleep then waits for the
            // next one instead of spinning.
            if (!display_.readAndDispatch()) {
                display_.sleep();
            }
            
            // Checked after every dispatched event. When the last window closes, the root shell is
            // disposed and the while condition ends the loop.
            if (windowManager_.getWindowCount() == 0) {
                rootShell_.dispose();
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void createWindow() {
        // Incremented before use, so the first window gets 1. Numbers are not reused after a
        // window closes.
        windowCount_++;
        JFaceWindow window = new JFaceWindow(null, windowCount_);
        windowManager_.add(window);
        
        // Non-blocking, so open returns at once and startMainRoop drives events for all windows. A
        // blocking open would run its own loop inside this call.
        window.setBlockOnOpen(false);
        window.open();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void closeAllWindows() {
        // syncExec runs the close on the UI thread and waits for it, so this can be called from a
        // worker thread.
        display_.syncExec(new Runnable() {
            @Override
            public void run() {
                windowManager_.close();
            }
        });
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Context getContext() {
        return context_;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean openMessageDialog(
            MessageLevel level,
            String message1,
            String message2) {
        
        ArgumentChecker.throwIfNull(level, message1, message2);
        
        Display display = Display.getCurrent();
        // With no Display on the current thread, a new parentless Shell is used as the parent. The
        // active shell can also be null, which gives a parentless dialog.
        Shell shell = (display != null) ? display.getActiveShell() : new Shell();
        
        // QUESTION and CONFIRM return the user's answer. ERROR, WARNING and INFORMATION return
        // true after the dialog is dismissed.
        switch (level) {
        case ERROR:
            MessageDialog.openError(shell, message1, message2);
            break;
        case WARNING:
            MessageDialog.openWarning(shell, message1, message2);
            break;
        case INFORMATION:
            MessageDialog.openInformation(shell, message1, message2);
            break;
        case QUESTION:
            return MessageDialog.openQuestion(shell, message1, message2);
        case CONFIRM:
            return MessageDialog.openConfirm(shell, message1, message2);
        default:
            // When assertions are disabled, an unhandled level opens no dialog and returns true.
            assert false : "Unknown type:" + level;
        }
        
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public File openDirectoryDialog(
            String nt,
            String msg,
            File defaultPath) {
        
        ArgumentChecker.throwIfNull(nt, msg, defaultPath);
        
        // Display.getCurrent() is used directly, so this must be called on the UI thread.
        Shell parent = Display.getCurrent().getActiveShell();
        DirectoryDialog dialog =
                new DirectoryDialog((parent != null) ? parent : rootShell_);
        
        dialog.setText(nt);
        dialog.setMessage(msg);
        
        // A directory is used as is. For anything else, including a path that does not exist, the
        // parent is used. For example, /games/a.sgf gives the filter path /games.
        String defDir = defaultPath.isDirectory() ?
                defaultPath.getAbsolutePath()
                : defaultPath.getAbsoluteFile().getParentFile().getAbsolutePath();
        dialog.setFilterPath(defDir);
        
        String savePath = dialog.open();
        // dialog.open() returns null when the user cancels, and that null is passed on.
        if (savePath == null) {
            return null;
        }
        
        return new File(savePath);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public WindowController getWindowController(Object hint) {
        
        // A null hint means the focused window. A hint that is not a Shell is logged and yields
        // null. A Shell is matched against each managed window's shell.
        if (hint == null) {
            return getFocusWindow();
        } else if (!(hint instanceof Shell)) {
            log_s_.log(LogLevel.WARN, "Invalid hint: {0}", hint);
            return null;
        }
        
        for (Window window : windowManager_.getWindows()) {
            if (hint.equals(window.getShell())) {
                return (WindowController)window;
            }
        }
        
        return null;
    }
    
    /**
     * Gets JFaceWindow of shell on which has focus.
     * 
     * @return <code>JFaceWindow</code>. If no JFaceWindow has focus,
     *         return <code>null</code>.
     */
    private JFaceWindow getFocusWindow() {
        // Matched by identity. When no shell is active, or the active shell is a dialog rather
        // than a managed window, the result is null.
        Shell activeShell = display_.getActiveShell();
        Window[] windows = windowManager_.getWindows();
        
        for (Window window : windows) {
            if (window.getShell() == activeShell) {
                return (JFaceWindow)window;
            }
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<WindowController> getWindowControllers() {
        Window[] windows = windowManager_.getWindows();
        // A new list in window manager order, sized to the current window count, so later window
        // changes do not affect it.
        List<WindowController> controllers = new ArrayList<WindowController>(windows.length);
        
        for (Window window : windows) {
            controllers.add((WindowController)window);
        }
        
        return controllers;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exec(final String title, final TaskRunnable taskRunnable, boolean fork, boolean cancelable) {
        ArgumentChecker.throwIfNull(title, taskRunnable);
        
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
                    @Override
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException,
                    InterruptedException{
                        // The task gets a monitor wrapping the dialog's IProgressMonitor before it
                        // runs, so its progress calls reach the dialog.
                        taskRunnable.setTaskMonitor(new TaskMonitorImpl(monitor));
                        taskRunnable.run();
            }
        };
        
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
        // create() builds the shell, which must exist before its title can be set.
        dialog.create();
        dialog.getShell().setText(title);
        
        try {
            // fork runs the task off the UI thread, and cancelable shows a cancel button. True is
            // returned only when run completes without throwing. A task exception arrives wrapped
            // in InvocationTargetException and leads to false.
            dialog.run(fork, cancelable, runnable);
            dialog.close();
            return true;
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        } catch(InterruptedException e1) {
            e1.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setCursorType(CursorType type) {

    	// Without an active shell nothing changes.
    	Shell shell = display_.getActiveShell();
        if (shell == null) {
        	return;
        }
     
        Cursor cursor = null;
        // Only WAIT maps to a system cursor. Every other type leaves cursor null, and
        // setCursor(null) returns the shell to its default cursor.
        switch (type) {
        case WAIT:
        	cursor = display_.getSystemCursor(SWT.CURSOR_WAIT);
        	break;
        default:
        }
        shell.setCursor(cursor);
    }
    
    //================================================================
    // static <<inner>> <<class>> TaskMonitorImpl
    /**
     * <p>TaskMonitor backed by an IProgressMonitor.</p>
     * 
     */
    private static class TaskMonitorImpl
            implements TaskMonitor {
        
        //============================================================
        private final IProgressMonitor monitor_;
        
        /**
         * Kept so that each subtask can restart the progress bar under the same task name.
         */
        private String taskName_;
        
        //============================================================
        /**
         * <p>Constructor.</p>
         * 
         * @param monitor
         */
        private TaskMonitorImpl(IProgressMonitor monitor) {
            monitor_ = monitor;
            taskName_ = "";
        }
        
        //============================================================
        // TaskMonitor
        
        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressWarnings("unused")
        public void start(int number, String taskName) {
            taskName_ = taskName;
            // Only the label is set here. The work total comes later from subTaskStated.
            monitor_.setTaskName(taskName_);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressWarnings("unused")
        public void subTaskStated(int level, String name, int workNum) {
            ArgumentChecker.throwIfNull(name);
            
            // Every subtask calls beginTask again, with its own workNum as the total for the bar.
            monitor_.beginTask(taskName_, workNum);
            monitor_.subTask(name);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void subTaskWorked(
                @SuppressWarnings("unused")
                int level,
                int workPiece,
                String newName) {
            
            // A null newName keeps the current subtask label.
            monitor_.worked(workPiece);
            if (newName != null) {
                monitor_.subTask(newName);
            }
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressWarnings("unused")
        public void subTaskFinished(int level) {
            // Clears the label shown for the finished subtask.
            monitor_.subTask("");
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void finished() {
            monitor_.done();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void abort(int er, Exception e) {
            // Only logs the error code and the exception. The progress monitor is left as it is.
            log_s_.log(LogLevel.ERROR, e, "Failure in subtask {0}", er);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isCanceled() {
            return monitor_.isCanceled();
        }
        
    }
    
    //================================================================
    // static <<inner>> <<class>> ExceptionHandler
    /**
     * <p>Handling a exception occurs in displaying of SWT.</p>
     */
    private static class ExceptionHandler
            implements Window.IExceptionHandler, ISafeRunnableRunner {
        
        //============================================================
        /**
         * Constructor.
         */
        private ExceptionHandler() {
        }
        
        //============================================================
        // IExceptionHandler
        
        /**
         * @see org.eclipse.jface.window.Window.IExceptionHandler#handleException(java.lang.Throwable)
         */
        @Override
        public void handleException(Throwable e) {
            // ThreadDeath is rethrown so that stopping a thread is not turned into an error
            // dialog.
            if (e instanceof ThreadDeath) {
                throw (ThreadDeath)e;
            }
            
            log_s_.log(LogLevel.ERROR, e, "SWT internal error occurred.");
            
            // Uses the active shell as parent, which may be null and then gives a parentless
            // dialog.
            new MessageDialog(
                    Display.getCurrent().getActiveShell(),
                    BasicMessages.NT_ERROR.get(),
                    null,
                    MSG_SYSTEM_ERROR.get(),
                    MessageDialog.ERROR,
                    new String[] { BasicMessages.CLB_CLOSE.get() },
                    0).open();
        }
        
        //============================================================
        // ISafeRunnableRunner
        
        /**
         * @see org.eclipse.jface.util.ISafeRunnableRunner#run(org.eclipse.core.runtime.ISafeRunnable)
         */
        @Override
        public void run(ISafeRunnable code) {
            try {
                // Exceptions and LinkageErrors are handled. Any other Error still propagates to
                // the caller.
                code.run();
            } catch (Exception e) {
                handleException(code, e);
            } catch (LinkageError e) {
                handleException(code, e);
            }
        }
        
        private void handleException(ISafeRunnable code, Throwable e) {
            // Logs the runnable's toString as a warning, then goes through the same log-and-dialog
            // path as window errors.
            log_s_.log(LogLevel.WARN, code.toString());
            handleException(e);
        }
        
    }
    
    //================================================================
    // private <<inner>> <<class>> MouseWheelListener
    private class MouseWheelListener
            implements Listener {

    	/**
    	 * Time of the last wheel event that reached a focused window. It starts at 0.
    	 */
    	private int lastTime = 0;

        //============================================================
        // Listener
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleEvent(Event event) {    	
        	
        	// Ignore repeated events with the same timestamp and non-control sources.
        	if (lastTime == event.time || !(event.widget instanceof Control)) {
        		return;
        	}
        	
            // Only a focused managed window is served. Events while a dialog or another shell is
            // active are dropped.
            JFaceWindow window = getFocusWindow();
            if (window == null) {
            	return;
            }
            
        	// Updated only after a focused window is found, so events dropped earlier do not count
        	// as duplicates.
        	lastTime = event.time;
        	
            CollectionController controller = window.getActiveCollectionController();
            // Integer division truncates, so a count of 3 gives -1, -6 gives 2, and 1 or -2 give 0
            // and are ignored. Positive counts give negative steps.
            int step = -event.count/3;
            
            if (controller == null || step == 0) {
            	return;
            }
            
            // Converts widget-relative coordinates to display coordinates, so each monitor gets a
            // position that does not depend on which widget received the event.
            Point p = ((Control)event.widget).toDisplay(event.x, event.y);
            List<MouseWheelMonitor> list =
                    controller.getEventBroker().getListeners(MouseWheelMonitor.class);
            
            // Stop at the first monitor that consumes the event.
            for (MouseWheelMonitor monitor : list) {
            	if (monitor.mouseWheelRolled(p, step)) {
            		break;
            	}
            }
        }

    }
    
}
