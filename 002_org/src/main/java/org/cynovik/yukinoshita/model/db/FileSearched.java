/*
 * A flat bean for one search result that combines a file index, a game index and a master record.
 * Each getter and setter forwards to exactly one of three private objects created with the
 * instance. This lets callers read and write all three through a single type.
 */
package org.cynovik.yukinoshita.model.db;

public class FileSearched
{
	/**
	 * These parts are final and are never replaced, so every setter changes a field of an existing
	 * part in place. Two FileSearched instances never share a part.
	 */
	private final FileIndex fileIndex_ = new FileIndex();
	private final GameIndex gameIndex_ = new GameIndex();
	private final Master master_ = new Master();

	public byte[] getDigest() { return fileIndex_.getDigest(); }
	public int getFileId() { return fileIndex_.getFileId(); }
	public String getPath() { return fileIndex_.getPath(); }

	public void setDigest(byte[] digest) { fileIndex_.setDigest(digest); }
	public void setFileId(int fileId) { fileIndex_.setFileId(fileId); }
	public void setPath(String path) { fileIndex_.setPath(path); }

	public String getGameInfo() { return gameIndex_.getGameInfo(); }
	public int getFileOrder() { return gameIndex_.getFileOrder(); }

	public void setGameInfo(String gameInfo) { gameIndex_.setGameInfo(gameInfo); }
	public void setFileOrder(int fileOrder) { gameIndex_.setFileOrder(fileOrder); }

	public byte[] getFingerprint() { return master_.getFingerprint(); }
	public int getGameType() { return master_.getGameType(); }
	public int getHeight() { return master_.getHeight(); }
	public int getWidth() { return master_.getWidth(); }
	public int getMasterId() { return master_.getMasterId(); }

	/**
	 * These setters write only to the master record. None of the setters here touches more than
	 * one part, and no check is made across the parts.
	 */
	public void setFingerprint(byte[] fingerprint) { master_.setFingerprint(fingerprint); }
	public void setGameType(int gameType) { master_.setGameType(gameType); }
	public void setMasterId(int masterId) { master_.setMasterId(masterId); }
	public void setHeight(int height) { master_.setHeight(height); }
	public void setWidth(int width) { master_.setWidth(width); }
}
