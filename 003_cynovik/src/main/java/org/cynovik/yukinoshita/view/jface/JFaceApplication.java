/*
 * Runs the Application environment on SWT and JFace. The constructor creates the Display, a
 * WindowManager and a JFaceContext with StonePainter registered as an interface, and installs a
 * process-wide handler for exceptions raised inside windows. start() is meant to follow
 * construction: it registers the default StonePainter provider, opens the main window blocking,
 * and disposes the thread's display when that window returns. createWindow adds non-blocking
 * windows to the same manager so closeAllWindows closes them together, while the dialog helpers
 * parent themselves on the current display's active shell.
 */
package org.cynovik.yukinoshita.view.jface;

import java.io.File;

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
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainter;

/**
 * JFaceApplicationは、Applicationのアプリケーション環境をJFaceで実装します。
 */
public class JFaceApplication implements Application {

  private static final Log log_s_ = LogFactory.getLog(JFaceApplication.class);

  private final WindowManager windowManager_;

  private final JFaceContext context_;
  
  private final Display display_;

  private static final MessageResource MSG_INNER_ERROR = 
    new MessageResource(JFaceApplication.class, "msgInnerError");
  
  /**
   * 新しいアプリケーションを生成します。<br>
   */
  public JFaceApplication() {
    display_ = new Display();
    windowManager_ = new WindowManager();
    context_ = new JFaceContext();
    context_.registerInterface(StonePainter.class);
    // Window.setExceptionHandler is static, so this handler serves every JFace window in the
    // process, not only the ones this object opens.
    Window.setExceptionHandler(new ExceptionHandler());
  }

  /**
   * Applicationの環境を終了させます。
   */
  public void dispose() {
    display_.dispose();
  }

  /**
   * アプリケーションを開始します。
   */
  public void start() {
    // Registering before the window opens lets JFaceContext give the StonePainter key its store
    // default before any window reads it.
    context_.registerProvider(StonePainter.CONTEXT.defaultProvider().getClass());
    final Window window = new JFaceWindow(null);
    try {
      windowManager_.add(window);
      // A blocking open runs the event loop here until the main window closes, so start() returns
      // only at the end of the session.
      window.setBlockOnOpen(true);
      window.open();
    } finally {
      // Runs even when open throws; it disposes the calling thread's display, which is display_
      // when start runs on the thread that built this object.
      Display.getCurrent().dispose();
    }
  }

  /**
   * アプリケーションのウインドウを新しく作ります。
   */
  public void createWindow() {
    final Window window = new JFaceWindow(null);
    windowManager_.add(window);
    window.setBlockOnOpen(false);
    window.open();
  }

  /**
   * 全てのウインドウを閉じます。
   */
  public void closeAllWindows() {
    windowManager_.close();
  }
  
  /**
   * @return コンテクストオブジェクト
   */
  public Context getContext() {
    return context_;
  }

  /**
   * 指定したレベルのメッセージダイアログを表示します。
   */
  public void openMessageDialog(MessageLevel level, String title, String message) {
    ArgumentChecker.throwIfNull(level, title, message);

    final Display display = Display.getCurrent();
    // With no display on this thread a temporary Shell is made for the dialog and disposed at the
    // end.
    final Shell shell = (display != null) ? display.getActiveShell() : new Shell();
    switch (level) {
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
        // An unknown level only trips the assertion; with assertions off no dialog is shown.
        assert false : new StringBuilder().append("Unknown type:").append(level).toString();
        break;
    }
    if (display == null) {
      shell.dispose();
    }
  }
  
  /**
   * ディレクトリ選択ダイアログを表示し、選択されたディレクトリを返します。
   * キャンセルされた場合はnullを返します。
   */
  public File openDirectoryDialog(String title, String message, File currentDirectory) {
    ArgumentChecker.throwIfNull(title, message, currentDirectory);

    // Display.getCurrent() is null off the UI thread, so this method must be called on that
    // thread.
    final DirectoryDialog directoryDialog = new DirectoryDialog(Display.getCurrent()
        .getActiveShell());
    directoryDialog.setText(title);
    directoryDialog.setMessage(message);
    // A path that is not an existing directory falls back to its parent, e.g. "/home/a/game.sgf"
    // starts the dialog in "/home/a".
    String directory = (currentDirectory.isDirectory()) ? currentDirectory.getAbsolutePath()
        : currentDirectory.getAbsoluteFile().getParentFile().getAbsolutePath();

    directoryDialog.setFilterPath(directory);
    directory = directoryDialog.open();
    return (directory == null) ? null : new File(directory);
  }
  
  /**
   * 予期せぬ例外を処理します。
   */
  private class ExceptionHandler implements Window.IExceptionHandler {
    public void handleException(Throwable t) {
      // ThreadDeath is rethrown so a stopping thread is not swallowed by the error dialog below.
      if (t instanceof ThreadDeath) { 
        // throw ThreadDeath to stop thread
        throw (ThreadDeath)t;
      }
      
      log_s_.error("Internal error occurred.", t);

      // Modal error dialog with a single close button at index 0, shown after the throwable is
      // logged.
      final MessageDialog dig = new MessageDialog(Display.getCurrent().getActiveShell(), 
          BasicMessages.NT_ERROR.get(), null, 
          MSG_INNER_ERROR.get(), MessageDialog.ERROR, new String[] {BasicMessages.CLB_CLOSE.get()}, 0);
      dig.open();
    }
  }
}
