/*
 * Holder for one registered record file: its numeric id, its normalized path and a digest of its
 * contents.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * FILE_INDEXテーブルの一行。棋譜ファイル一つ。
 */
public class FileIndex {
    private int fileId_;
    private String path_;
    private byte[] digest_;

    public FileIndex() {
    }

    public int getFileId() {
        return fileId_;
    }

    public void setFileId(final int fileId) {
        fileId_ = fileId;
    }

    /**
     * @return 正規化されたパス
     */
    public String getPath() {
        return path_;
    }

    public void setPath(final String path) {
        path_ = path;
    }

    /**
     * @return ファイルの内容のダイジェスト
     */
    public byte[] getDigest() {
        return digest_;
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to it show through
     * getDigest.
     */
    public void setDigest(final byte[] digest) {
        digest_ = digest;
    }
}
