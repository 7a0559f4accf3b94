/*
 * Singleton that ties each open SGF file to the single Collection loaded from it, so opening a
 * file again returns the same object. Reads go through CollectionRepository; writes format the
 * whole collection with SgfFormatter and report failures as YukinoshitaException. fileMap_ is the
 * shared state: open fills it, saveAs rebinds a collection to its target file, and close unbinds
 * it. Closing a collection that has never been saved moves its games to a trash can, from which
 * they can be picked up again. A recent-files list of up to ten entries is kept in the user
 * context.
 */
package org.cynovik.yukinoshita;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.io.CollectionRepository;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfCharset;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.context.ContextValue;

public final class FileManager {
    
    /**
     * 保存の結果です。
     */
    public enum SaveResult {
        /** 保存できた */
        SAVE_OK,
        /** 保存時にゲームの文字コードが変わった */
        CHANGE_CHARSET
    }
    
    /** クラスローカルのメッセージリソースです。 */
    private static final Messages msg_s_ = Messages.createByPackage(FileManager.class);

    /**
     * Each key is resolved through msg_s_, with a path or an exception message as its argument.
     */
    private static final String MSG_FILE_IO_ERROR = Messages.createKey(FileManager.class, "msgFileIoError");
    private static final String MSG_FILE_OPEN_ERROR = Messages.createKey(FileManager.class, "msgFileOpenError");
    private static final String MSG_ERROR_ON_WRITE = Messages.createKey(FileManager.class, "msgErrorOnWrite");
    private static final String MSG_FILE_READ_ERROR = Messages.createKey(FileManager.class, "msgFileReadError");

    /** 最近使ったファイルの上限数です。 */
    private static final int MAX_FILE_HISTORY = 10;

    /** 最近使ったファイル。利用者のコンテキストに保存されます。 */
    private static final ContextValue<File[]> FILE_HISTORY =
            new ContextValue<File[]>(FileManager.class, "fileHistory", new File[0]);

    /** Singleton Object. */
    private static final FileManager instance_s_ = new FileManager();

    /**
     * The instance is created eagerly, when the class loads.
     */
    public static FileManager instance() {
        return instance_s_;
    }

    /**
     * コンストラクタです。
     */
    private FileManager() {
    }

    /**
     * A file has an entry only if its collection was opened with caching or was saved through
     * saveAs.
     */
    private final Map<File, Collection> fileMap_ = new HashMap<File, Collection>();

    /** ゴミ箱です。閉じられた未保存のコレクションのゲームが入ります。 */
    private final Collection trashCan_ = new Collection();

    /**
     * ファイルを開きます。読めない場合は利用者に知らせて{@code null}を返します。
     * 
     * @param file
     *            SGFファイル
     * @return コレクション、読めない場合は{@code null}
     */
    public Collection open(final File file) {
        // Caching is on, so the dialog variant shares collections that are already open.
        final Collection collection = openNoDialog(file, true);
        if (collection == null) {
            Yukinoshita.application().openMessageDialog(Application.MessageLevel.ERROR,
                    BasicMessages.NT_ERROR_FILE_INPUT.get(), msg_s_.get(MSG_FILE_READ_ERROR, file.getPath()));
        }
        return collection;
    }

    /**
     * ダイアログを出さずにファイルを開きます。
     * 
     * @param file
     *            SGFファイル
     * @param cache
     *            {@code true}の場合は開いているコレクションを共有します。{@code false}の場合はファイルから読んだ別のものを返します。
     * @return コレクション、読めない場合は{@code null}
     */
    public Collection openNoDialog(final File file, final boolean cache) {
        ArgumentChecker.throwIfNull(file);

        // With cache false, the map is neither consulted nor updated, so each call returns a
        // separate collection.
        Collection collection = cache ? fileMap_.get(file) : null;
        if (collection != null) {
            return collection;
        }

        // An unreadable file gives an empty collection.
        collection = CollectionRepository.instance().retrieve(file);
        // A file holding zero games is also reported as unreadable.
        if (collection.size() == 0) {
            return null;
        }
        if (cache) {
            fileMap_.put(file, collection);
        }

        return collection;
    }

    /**
     * コレクションを閉じます。一度も保存されていないコレクションのゲームはゴミ箱に入ります。
     * 
     * @param collection
     *            コレクション
     */
    public void close(final Collection collection) {
        ArgumentChecker.throwIfNull(collection);
        if (collection.getFile() != null) {
            // The identity check keeps a separately opened, uncached copy from evicting the
            // collection that is shared for that file.
            if (fileMap_.get(collection.getFile()) == collection) {
                fileMap_.remove(collection.getFile());
            }
        } else {
            // Only collections without a file send their games to the trash; closing a saved
            // collection leaves the trash as it is.
            for (RootGameTree rgt : collection) {
                trashCan_.addLast(rgt);
            }
        }
    }

    /**
     * @return ゴミ箱
     */
    public Collection getTrashCan() {
        return trashCan_;
    }

    /**
     * ゴミ箱を空にします。
     */
    public void clearTrashCan() {
        // Removes trees one at a time from the end, each one by object.
        while (0 < trashCan_.size()) {
            trashCan_.remove(trashCan_.get(trashCan_.size() - 1));
        }
    }

    /**
     * ゴミ箱からゲームを取り出します。
     * 
     * @param index
     *            ゴミ箱の中の位置
     * @return 取り出したゲーム
     */
    public RootGameTree pickUp(final int index) {
        // The index is a position within the trash can, and the removed tree is returned.
        return trashCan_.remove(index);
    }

    /**
     * 最近使ったファイルの先頭に加えます。
     * 
     * @param file
     *            ファイル
     */
    public void insertFileHistory(final File file) {
        ArgumentChecker.throwIfNull(file);
        // The new file goes first, then the old entries in order, skipping duplicates and stopping
        // at ten. With history a..j, inserting c gives c,a,b,d..j, while inserting a new file k
        // gives k,a..i and drops j.
        final List<File> history = new ArrayList<File>();
        history.add(file.getAbsoluteFile());
        for (File f : Yukinoshita.context(null).getAttribute(FILE_HISTORY)) {
            if (history.size() < MAX_FILE_HISTORY && !history.contains(f)) {
                history.add(f);
            }
        }
        Yukinoshita.context(null).setAttribute(FILE_HISTORY, history.toArray(new File[history.size()]));
    }

    /**
     * @return 保存に使う新しいフォーマッタ
     */
    public SgfFormatter getFormatter() {
        return new SgfFormatter();
    }

    /**
     * 上書き保存できるかを返します。
     * 
     * @param collection
     *            コレクション
     * @return このマネージャがファイルと結びつけていて書き込める場合に{@code true}
     */
    public boolean checkOverwritable(final Collection collection) {
        ArgumentChecker.throwIfNull(collection);
        final File file = collection.getFile();
        // Writable means bound by this manager, and the file either does not exist yet or can be
        // written.
        return file != null && fileMap_.get(file) == collection && (!file.exists() || file.canWrite());
    }

    public void save(Collection collection) throws YukinoshitaException {
        ArgumentChecker.throwIfNull(collection);
        // save needs a bound file and discards the result set that saveAs returns.
        if (collection.getFile() == null) {
            throw new IllegalArgumentException("collection.getFile() must not be null.");
        }
        saveAs(collection, collection.getFile());
    }

    /**
     * ファイルに保存し、コレクションをそのファイルと結びつけます。
     * 
     * @param collection
     *            コレクション
     * @param file
     *            保存先
     * @return 保存の結果
     * @throws YukinoshitaException
     *             書き込めない場合
     */
    public EnumSet<SaveResult> saveAs(final Collection collection, final File file) throws YukinoshitaException {
        ArgumentChecker.throwIfNull(collection, file);
        final EnumSet<SaveResult> result = EnumSet.noneOf(SaveResult.class);

        // The charsets are recorded before writing, because the write may change them on the
        // trees.
        final List<SgfCharset> charsets = new ArrayList<SgfCharset>();
        for (RootGameTree rgt : collection) {
            charsets.add(rgt.getSgfCharset());
        }
        write(collection, file);
        // The formatter stores the charset it wrote with on each tree.
        for (int i = 0; i < charsets.size(); i++) {
            final SgfCharset before = charsets.get(i);
            final SgfCharset after = collection.get(i).getSgfCharset();
            // A charset that was absent before and is present afterwards counts as a change. If
            // both are absent, it does not.
            if (before == null ? after != null : !before.getCharset().equals(after.getCharset())) {
                result.add(SaveResult.CHANGE_CHARSET);
            }
        }

        // The old path is released only if it belonged to this collection; then the collection is
        // rebound to the target file.
        final File oldFile = collection.getFile();
        if (oldFile != null && fileMap_.get(oldFile) == collection) {
            fileMap_.remove(oldFile);
        }
        collection.setFile(file);
        fileMap_.put(file, collection);

        // SAVE_OK is present after every successful save, so callers test for CHANGE_CHARSET with
        // contains.
        result.add(SaveResult.SAVE_OK);
        return result;
    }

    private void write(Collection collection, final File file) throws YukinoshitaException {
        // For a drill, only the first game is written.
        if (GameType.DRILL.equals(collection.get(0).getGameType())) {
            // ドリルファイルの場合は一局のみ保持するようにコレクションを再構築する
            collection = new Collection(collection);
            while (1 < collection.size()) {
                collection.remove(collection.get(1));
            }
        }

        SgfFormatter sgfFormater = getFormatter();
        FileOutputStream fileOutputStream = null;
        try {
            // Formatting happens before the stream is opened. Creating a FileOutputStream
            // truncates an existing file, so a failure here leaves the file on disk unchanged.
            ByteBuffer byteBuffer = sgfFormater.format(collection);

            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.getChannel().write(byteBuffer);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            throw new YukinoshitaException(msg_s_.get(MSG_FILE_OPEN_ERROR, e.getLocalizedMessage()), e);
        } catch (IOException e) {
            throw new YukinoshitaException(msg_s_.get(MSG_FILE_IO_ERROR, e.getLocalizedMessage()), e);
        } finally {
            // closeQuietly ignores a null stream, which is the case when opening failed.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }
}
