package org.cynovik.yukinoshita.view.jface.dr;

import java.io.File;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Collection;
import org.cynovik.yukinoshita.FileManager;

/**
 * Input file inside a directory, with its Collection loaded lazily.
 */
class IfElement {

	private String inputFileName_;
	private File inputFile_;
	private Collection collection_;
	

	IfElement(final String directoryName, final String inputFileName) {
		ArgumentChecker.throwIfNull(directoryName, inputFileName);
		inputFileName_ = inputFileName;
		inputFile_ = new File(directoryName, inputFileName);
	}

	
	
	Collection getCollection() {
		// The file is opened on the first call only and the result is cached. Changing the input
		// file later does not reload it unless setCollection(null) is called first. A file that
		// can't be read is told of once and holds no games.
		if (collection_ == null) {
			collection_ = FileManager.instance().open(getInputFile());
			if (collection_ == null) collection_ = new Collection();
		}
		return collection_;
	}

	File getInputFile() {
		return inputFile_;
	}

	String getInputFileName() {
		return inputFileName_;
	}


	void setCollection(final Collection collection) {
		collection_ = collection;
	}


	void setInputFile(final File inputFile) {
		inputFile_ = inputFile;
	}


	void setInputFileName(final String inputFileName) {
		inputFileName_ = inputFileName;
	}
	
}//IfElement
