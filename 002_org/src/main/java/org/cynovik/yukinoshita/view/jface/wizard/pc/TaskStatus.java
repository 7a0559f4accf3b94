/*
 * Per-record outcome of the conversion task. The five FAILURE_ constants report isFailure, which
 * saveFile uses to restore a record's earlier types. toString returns localized text keyed by
 * class and constant name.
 */
package org.cynovik.yukinoshita.view.jface.wizard.pc;

import org.cynovik.ml.Messages;

enum TaskStatus {
  BEFORE,
  CONVERTED,
  IGNORED,
  FAILURE_FILE_UNMATCH_DIGEST(true),
  FAILURE_FILE_CANT_OVERWRITE(true),
  FAILURE_FILE_NOT_FOUND(true),
  FAILURE_FILE_IO(true),
  FAILURE_OTHER(true),
  ;

  private final boolean isFailure_;

  private TaskStatus() {
    this(false);
  }

  private TaskStatus(boolean isFailure) {
    isFailure_ = isFailure;
  }

  boolean isFailure() {
    return isFailure_;
  }

  @Override
  public String toString() {
    return Messages.createByPackage(this.getClass()).get(
      Messages.createKey(this.getClass(), name()));
  }
}
