/*
 * Owns the SWT Display, a root Shell and a JFace WindowManager, and runs the event loop. The
 * constructor builds these and installs the JFace exception handler. start registers the default
 * stone painter provider, opens one JFaceWindow, loads the given files into it, then dispatches
 * events until the root shell is disposed, which happens once no managed windows remain. The
 * dialog helpers use the active shell when there is one and fall back otherwise.
 */
package org.cynovik.yukinoshita.view.jface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.window.WindowManager;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.Collection;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainter;

/**
 * Main GUI part of yukinoshita based on JFace.
 */
public class JFaceApplication implements Application {
	private final static Log log_s_ = LogFactory.getLog(JFaceApplication.class);

	/**
	 * Tracks every window opened by createWindow; the event loop and getAllController both read
	 * it.
	 */
	private final WindowManager windowManager_; 
	private final JFaceContext context_;
	private final Display display_;
	/**
	 * The root shell is never opened; its disposal ends the event loop, and openDirectoryDialog
	 * uses it as a fallback parent.
	 */
	private final Shell shell_;
	
	private static final MessageResource MSG_INNER_ERROR = new MessageResource(JFaceApplication.class, "msgInnerError");
	private static final MessageResource MSG_FATAL_INNER_ERROR = new MessageResource(JFaceApplication.class, "msgFatalInnerError");
	
    public JFaceApplication() {
    	display_ = new Display();
        windowManager_ = new WindowManager();
        context_ = new JFaceContext();
        // The interface is registered here, while start registers its provider, so start must
        // follow construction.
        context_.registerInterface(StonePainter.class);
        // The handler is set statically, so it applies to all JFace windows in the process.
        Window.setExceptionHandler(new ExceptionHandler());
        shell_ = new Shell(display_);
    }

    public void dispose() {
        display_.dispose();
    }

    public void start(File[] files) {
        context_.registerProvider(StonePainter.CONTEXT.defaultProvider().getClass());
        try {
            createWindow();
            // Takes the first managed window, expected to be the one createWindow just added.
            final JFaceWindow window = (JFaceWindow)windowManager_.getWindows()[0];

            for(File f : files) {
                Collection c = FileManager.instance().open(f);
                // Files for which FileManager returns null are skipped without a message.
                if(c != null)
                    window.register(c, "", false);
            }
	        while (!shell_.isDisposed()) {
	            // readAndDispatch returns false when no event is pending; sleep then waits for the
	            // next one instead of spinning.
	            if (!display_.readAndDispatch())
	                display_.sleep();
	    		// Once the last window closes, disposing the root shell makes the loop condition
	    		// fail on the next pass.
	    		if (windowManager_.getWindowCount() == 0)
	                shell_.dispose();
	        }
	        // The context is saved only on a normal exit; the catch returns before reaching this
	        // line.
	        context_.saveContext();
        } catch(Throwable t) {
            log_s_.error("Fatal internal error occurred.", t);
            MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(), 
                                          BasicMessages.NT_ERROR.get(), null, MSG_FATAL_INNER_ERROR.get(), MessageDialog.ERROR, 
                                          new String[]{BasicMessages.CLB_CLOSE.get()}, 0);
            dialog.open();
            windowManager_.close();
            return;
        } finally {
            // The finally block runs on both the normal and the fatal path, after the error dialog
            // has closed.
            Display.getCurrent().dispose();
        }
    }

    public void createWindow() {
        JFaceWindow window = new JFaceWindow(null);
        windowManager_.add(window);
        // A non-blocking open lets createWindow return, so start's loop does the event
        // dispatching.
        window.setBlockOnOpen(false);
        window.open();
    }

    public void closeAllWindows() {
        windowManager_.close();
    }

    public Context getContext() {
        return context_;
    }
    
    public void openMessageDialog(MessageLevel level, String title, String message) {
    	ArgumentChecker.throwIfNull(level, title, message);
    	Display display = Display.getCurrent();
    	// Without a current Display, a temporary Shell is created here and disposed after the
    	// dialog closes.
    	Shell shell = (display != null) ? display.getActiveShell() : new Shell();

    	switch(level) {
    	case ERROR:
    		MessageDialog.openError(shell, title, message);
    		break;
    	case WARNING:
    		MessageDialog.openWarning(shell, title, message);
    		break;
    	case INFORMATION:
    		MessageDialog.openInformation(shell, title, message);
    		break;
    	default:
    		// Only reached for a level not handled above; with assertions disabled, nothing is
    		// shown.
    		assert false : "Unknown type:" + level;
    	}
    	if (display == null) {
    		shell.dispose();
    	}
    }
    
    public File openDirectoryDialog(String text, String message, File terminal) {
        ArgumentChecker.throwIfNull(text, message, terminal);
        Shell parent = Display.getCurrent().getActiveShell();
        DirectoryDialog d = new DirectoryDialog((parent != null) ? parent : shell_);
        d.setText(text);
        d.setMessage(message);
        // For a file, its parent directory becomes the start path; for example, dir/game.sgf
        // starts in dir.
        d.setFilterPath(terminal.isDirectory() ? terminal.getAbsolutePath() : terminal.getAbsoluteFile().getParentFile().getAbsolutePath());
        final String s = d.open();
        // The dialog returns null when cancelled, and that null is passed on to the caller.
        return s == null ? null : new File(s);
    }

    public WindowController[] getAllController() {
        Window[] windows = windowManager_.getWindows();
        // Only windows that implement WindowController are kept; other managed windows are
        // skipped.
        List<WindowController> list = new ArrayList<WindowController>(windows.length);
        for(Window w : windows)
            if(w instanceof WindowController)
                list.add((WindowController)w);
        return list.toArray(new WindowController[list.size()]);
    }

    /**
     * Handles exceptions that JFace windows catch during event processing. It logs them and shows
     * a close-only error dialog but, unlike start's catch, leaves the windows open.
     */
    private class ExceptionHandler implements Window.IExceptionHandler {
        public void handleException(final Throwable cause) {
            // ThreadDeath is rethrown so that stopping a thread is not swallowed by the dialog.
            if (cause instanceof ThreadDeath) {
                throw (ThreadDeath)cause;
            }
            log_s_.error("SWT internal error occurred.", cause);
            MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(), 
                    BasicMessages.NT_ERROR.get(), null, MSG_INNER_ERROR.get(), MessageDialog.ERROR, 
                    new String[]{BasicMessages.CLB_CLOSE.get()}, 0);
            dialog.open();
        }
    }
}
