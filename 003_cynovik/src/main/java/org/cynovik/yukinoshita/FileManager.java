package org.cynovik.yukinoshita;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.io.CollectionRepository;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.type.GameType;
import org.cynovik.lang.ArgumentChecker;

/**
 * Singleton that caches one Collection per File. Opening the same file again returns the same
 * object until close is called.
 */
public final class FileManager {
    
    /** クラスローカルのメッセージリソースです。 */
    private static final Messages msg_s_ = Messages.createByPackage(FileManager.class);

    private static final String MSG_FILE_IO_ERROR = Messages.createKey(FileManager.class, "msgFileIoError");
    private static final String MSG_FILE_OPEN_ERROR = Messages.createKey(FileManager.class, "msgFileOpenError");
    private static final String MSG_ERROR_ON_WRITE = Messages.createKey(FileManager.class, "msgErrorOnWrite");

    /** Singleton Object. */
    private static final FileManager instance_s_ = new FileManager();

    public static FileManager instance() {
        return instance_s_;
    }

    /**
     * コンストラクタです。
     */
    private FileManager() {
    }

    private final Map<File, Collection> fileMap_ = new HashMap<File, Collection>();

    public Collection open(final File file) {
        ArgumentChecker.throwIfNull(file);

        // Keys compare by File.equals, which compares path names. Two spellings of the same file
        // get separate entries.
        Collection collection = fileMap_.get(file);
        if (collection != null) {
            return collection;
        }

        collection = CollectionRepository.instance().retrieve(file);
        fileMap_.put(file, collection);

        return collection;
    }

    public void close(final Collection collection) {
        ArgumentChecker.throwIfNull(collection);
        // A collection without a file was never cached by path, so nothing is removed.
        if (collection.getFile() != null) {
            fileMap_.remove(collection.getFile());
        }
    }

    public void save(Collection collection) throws YukinoshitaException {
        ArgumentChecker.throwIfNull(collection);
        if (collection.getFile() == null) {
            throw new IllegalArgumentException("collection.getFile() must not be null.");
        }

        // The game type of the first game decides whether only one game is written.
        if (GameType.DRILL.equals(collection.get(0).getGameType())) {
            // ドリルファイルの場合は一局のみ保持するようにコレクションを再構築する
            collection = new Collection(collection);
            // Removing index 1 until one game remains leaves only the first game.
            while (1 < collection.size()) {
                collection.remove(collection.get(1));
            }
        }

        SgfFormatter sgfFormater = new SgfFormatter();
        FileOutputStream fileOutputStream = null;
        try {
            ByteBuffer byteBuffer = sgfFormater.format(collection);

            fileOutputStream = new FileOutputStream(collection.getFile());
            fileOutputStream.getChannel().write(byteBuffer);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get the open-error message.
            throw new YukinoshitaException(msg_s_.get(MSG_FILE_OPEN_ERROR, e.getLocalizedMessage()), e);
        } catch (IOException e) {
            throw new YukinoshitaException(msg_s_.get(MSG_FILE_IO_ERROR, e.getLocalizedMessage()), e);
        } finally {
            // Runs even when formatting or writing throws. closeQuietly also accepts the null left
            // when the stream was never opened.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }
}
