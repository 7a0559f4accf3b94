/*
 * Holds the data for one root game tree within an SGF collection file: its file snapshot, its
 * position in the collection, the problem types found in it and its conversion status. The main
 * constructor analyzes the tree once; the copy constructor makes a separate record whose
 * problem-type set is cloned and whose file snapshot is shared.
 */
package org.cynovik.yukinoshita.view.jface.wizard.pc;

import java.util.EnumSet;

import org.cynovik.io.FileSnapshot;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.util.pc.ProblemType;

class RootGameTreeRecord {
	
	// フィールド
	
	private boolean checked_;
	private final int index_;
	private final FileSnapshot fileSnapshot_;
	private final int rgtIndex_;
	private EnumSet<ProblemType> problemTypes_;
	private TaskStatus status_;
	
	
	
	// コンストラクタ
	
	RootGameTreeRecord(int index, Collection collection, int rgtIndex) {
		ArgumentChecker.throwIfNull(collection);
		// rgtIndex must be zero or more; index is stored unchecked.
		ArgumentChecker.throwIfNegative(rgtIndex);
		this.checked_      = false;
		this.index_        = index;
		this.fileSnapshot_ = new FileSnapshot(collection.getFile());
		this.rgtIndex_     = rgtIndex;
		this.problemTypes_ = ProblemType.analyze(collection.get(this.rgtIndex_));
		// Every new record starts in the BEFORE state.
		this.status_       = TaskStatus.BEFORE;
	}
	
	RootGameTreeRecord(RootGameTreeRecord src) {
		ArgumentChecker.throwIfNull(src);
		this.checked_      = src.checked_;
		this.index_        = src.index_;
		this.fileSnapshot_ = src.fileSnapshot_;
		this.rgtIndex_     = src.rgtIndex_;
		// The set is cloned so that changing the copy's types leaves the source record's set
		// alone; the file snapshot is shared by both.
		this.problemTypes_ = src.problemTypes_.clone();
		this.status_       = src.status_;
	}
	
	
	
	
	// public (package) メソッド
	
	void setChecked(boolean checked) {
		this.checked_ = checked;
	}
	
	void setProblemTypes(EnumSet<ProblemType> types) {
		ArgumentChecker.throwIfNull(types);
		// The given set is stored as is, not copied, so later changes the caller makes to it reach
		// this record.
		this.problemTypes_ = types;
	}
	
	void setStatus(TaskStatus status) {
		ArgumentChecker.throwIfNull(status);
		this.status_  = status;
	}
	
	boolean isChecked() {
		return checked_;
	}
	
	int getIndex() {
		return index_;
	}
	
	FileSnapshot getFileSnapshot() {
		return fileSnapshot_;
	}
	
	int getRgtIndex() {
		return rgtIndex_;
	}
	
	EnumSet<ProblemType> getProblemTypes() {
		// Returns the record's own set, so a caller that changes it changes this record.
		return problemTypes_;
	}
	
	TaskStatus getStatus() {
		return status_;
	}
	
}
