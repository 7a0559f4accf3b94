/*
 * Lets the user choose folders and an update mode, then finds the SGF files under those folders
 * and registers them in the database in batches, with progress and cancel support. run opens the
 * dialog, builds an UpdateTask from its folders and mode, and passes the task to the application's
 * exec. After exec returns, run reads the database statistics and reports them with the task's
 * counters. UpdateTask works in two monitored subtasks: first it collects the files, then it reads
 * and registers them. While it reads, it overrides the FORCE_DB_UPDATE context attribute and
 * restores the old value in a finally block.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Sgfs;
import org.cynovik.util.TaskMonitor;
import org.cynovik.util.TaskRunnable;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.db.Database;
import org.cynovik.yukinoshita.model.db.DatabaseStatistics;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.db.UpdateDatabaseDialog;
import org.cynovik.yukinoshita.view.jface.db.UpdateMode;

/**
 * Registers the SGF files of the chosen folders in the database. The folders and the mode come
 * from UpdateDatabaseDialog; the job runs with a progress dialog and ends with the counts of the
 * database.
 */
public class UpdateDatabaseAction extends DatabaseAccessAction {

    private static final Message NT_UPDATE_DATABASE = new Message(UpdateDatabaseAction.class, "ntUpdateDatabase");
    private static final Message LB_SEARCH_FILES = new Message(UpdateDatabaseAction.class, "lbSearchFiles");
    private static final Message LB_READ_FILES = new Message(UpdateDatabaseAction.class, "lbReadFiles");
    private static final Message MSG_FINISHED = new Message(UpdateDatabaseAction.class, "msgFinished");
    private static final Message MSG_CANCELED = new Message(UpdateDatabaseAction.class, "msgCanceled");

    /** Number of files read and registered in one transaction. */
    private static final int FILES_PER_REFRESH = 100;

    public UpdateDatabaseAction(WindowController controller) {
        super(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        UpdateDatabaseDialog dialog = new UpdateDatabaseDialog(Display.getCurrent().getActiveShell());
        // If the dialog is closed any other way than OK, nothing is scanned and no message is
        // shown.
        if (dialog.open() != Window.OK) {
            return;
        }

        UpdateTask task = new UpdateTask(dialog.getPaths(), dialog.getUpdateMode());
        Application application = Yukinoshita.application();
        application.exec(NT_UPDATE_DATABASE.get(), task, true, true);

        // The file, game and problem counts come from the database itself after exec returns,
        // while the first number in the message is the task's own count of files read.
        DatabaseStatistics stats = DatabaseManager.instance().selectStatistics();
        Message message = task.isCanceled_ ? MSG_CANCELED : MSG_FINISHED;
        application.openMessageDialog(Application.MessageLevel.INFORMATION, NT_UPDATE_DATABASE.get(),
                message.get(task.readFiles_, stats.getFileCount(), stats.getGameCount(), stats.getProblemCount()));
    }

    /**
     * The update job. REBUILD empties the database first; REBUILD and ALL_FILES register every
     * file again, UPDATED_FILES only the files whose contents changed. Files that are gone are
     * removed from the database.
     */
    private static class UpdateTask implements TaskRunnable {
        private final File[] paths_;
        private final UpdateMode mode_;
        /**
         * The no-op monitor lets run work even if setTaskMonitor is never called.
         */
        private TaskMonitor monitor_ = TaskMonitor.NULL_OBJECT;
        /**
         * This counts every file opened, including those for which openNoDialog returns null, so
         * it can exceed the number of files registered.
         */
        private int readFiles_ = 0;
        private boolean isCanceled_ = false;

        private UpdateTask(File[] paths, UpdateMode mode) {
            ArgumentChecker.throwIfNull(paths, mode);
            paths_ = paths;
            mode_ = mode;
        }

        public void setTaskMonitor(TaskMonitor monitor) {
            ArgumentChecker.throwIfNull(monitor);
            monitor_ = monitor;
        }

        public void run() {
            // There are two subtasks: 0 collects the files and 1 reads them.
            monitor_.start(2, NT_UPDATE_DATABASE.get());

            // Progress in this phase advances once per chosen folder, not once per file found.
            monitor_.subTaskStated(0, LB_SEARCH_FILES.get(), paths_.length);
            List<File> files = new ArrayList<File>();
            for (File path : paths_) {
                monitor_.subTaskWorked(0, 1, null);
                // A folder removed since it was chosen is skipped, as the dialog skips grey rows.
                if (!Ios.isNormalDirectory(path)) {
                    continue;
                }
                // This matches the SGF extension in any letter case, and TrueFileFilter makes the
                // listing descend into every subfolder.
                files.addAll(FileUtils.listFiles(path, new SuffixFileFilter(Ios.EXTENSION_SEPARATOR + Sgfs.EXTENSION, IOCase.INSENSITIVE),
                        TrueFileFilter.INSTANCE));
            }
            monitor_.subTaskFinished(0);

            DatabaseManager manager = DatabaseManager.instance();
            CurrentContext context = Yukinoshita.context(null);
            // The previous value is saved so the finally block can put it back.
            Boolean forceUpdate = context.getAttribute(Database.FORCE_DB_UPDATE);
            // The value is true for REBUILD and ALL_FILES and false only for UPDATED_FILES.
            context.setAttribute(Database.FORCE_DB_UPDATE.id(), Boolean.valueOf(mode_ != UpdateMode.UPDATED_FILES));
            try {
                if (mode_ == UpdateMode.REBUILD) {
                    manager.deleteAllFileIndices();
                } else {
                    manager.deleteNotFoundFileIndex();
                }

                monitor_.subTaskStated(1, LB_READ_FILES.get(), files.size());
                List<Collection> collections = new ArrayList<Collection>(FILES_PER_REFRESH);
                for (File file : files) {
                    // Cancelling stops before the next file, but collections already opened are
                    // still registered by the final refresh below.
                    if (monitor_.isCanceled()) {
                        isCanceled_ = true;
                        break;
                    }
                    monitor_.subTaskWorked(1, 1, file.getPath());
                    Collection collection = FileManager.instance().openNoDialog(file, false);
                    ++readFiles_;
                    if (collection != null) {
                        collections.add(collection);
                    }
                    // Batches are written every 100 opened collections; for example, 250 readable
                    // files give writes at 100 and 200, and the remaining 50 are written after the
                    // loop.
                    if (collections.size() == FILES_PER_REFRESH) {
                        manager.refreshFileIndex(collections);
                        collections.clear();
                    }
                }
                // This writes the last partial batch, which is empty when the count is an exact
                // multiple of 100 or nothing was found.
                manager.refreshFileIndex(collections);
                monitor_.subTaskFinished(1);
            } finally {
                // The attribute is restored even when deleting, reading or refreshing throws.
                context.setAttribute(Database.FORCE_DB_UPDATE.id(), forceUpdate);
            }
            // This is not reached if the try block throws, so the monitor is then never told the
            // task finished.
            monitor_.finished();
        }
    }
}
