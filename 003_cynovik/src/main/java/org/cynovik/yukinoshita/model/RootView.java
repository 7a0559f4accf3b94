/*
 * Gives read-only access to the root settings of a game: application, charset, file format, game
 * mode, game type, board size and style. Each getter passes straight through to the wrapped
 * RootGameTree, which must not be null. Nothing is cached, so every value is whatever the tree
 * holds at the time of the call.
 */
package org.cynovik.yukinoshita.model;

import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.SgfApplication;
import org.cynovik.sgf.type.FileFormat;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfCharset;
import org.cynovik.sgf.type.SgfNumber;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.Style;
import org.cynovik.lang.ArgumentChecker;

public class RootView {
	
	private final RootGameTree rootGameTree_;	

	public RootView( RootGameTree rootGameTree ){
		ArgumentChecker.throwIfNull( rootGameTree );
		rootGameTree_ = rootGameTree;
	}
	
    public SgfApplication getApplication(){
    	return rootGameTree_.getApplication();
    }

    public SgfCharset getSgfCharset(){
    	return rootGameTree_.getSgfCharset();
    }

    public FileFormat getFileFormat(){
    	return rootGameTree_.getFileFormat();
    }

    public SgfNumber getGameMode(){
    	return rootGameTree_.getGameMode();
    }

    public GameType getGameType() {
    	return rootGameTree_.getGameType();
    }

    public SgfSize getSize() {
        return rootGameTree_.getSize();
    }

    public Style getStyle() {
        return rootGameTree_.getStyle();
    }	
	
}
