/*
 * Shared Message constants, each built from this interface's class and a key string such as
 * "lbCancel". The field name and the key need not match, as with CLB_RETRY and "clbRedo".
 */
package org.cynovik.ml;

public interface BasicMessages {

	/**
	 * Interface fields are implicitly public static final, and they are created once, when the
	 * interface is first initialized.
	 */
	Message CLB_EXIT = new Message(BasicMessages.class, "clbExit");

	Message CLB_RETRY = new Message(BasicMessages.class, "clbRedo");

	Message CLB_ABORT = new Message(BasicMessages.class, "clbAbort");

	Message CLB_CLOSE = new Message(BasicMessages.class, "clbClose");

	Message LB_CANCEL = new Message(BasicMessages.class, "lbCancel");

	/**
	 * 現在利用できない機能ですという意味の文字列です。
	 */
	Message LB_NOT_IN_SERVICE = new Message(BasicMessages.class, "lbNotInService");

	Message LB_NEW_FILE = new Message(BasicMessages.class, "lbNewFile");

	Message LB_FILTER = new Message(BasicMessages.class, "lbFilter");

	/**
	 * 何も選択していないことを表す文字列です。
	 */
	Message LB_NO_CHOICE = new Message(BasicMessages.class, "lbNoChoice");

	Message NT_ERROR = new Message(BasicMessages.class, "ntError");

	Message NT_ERROR_FILE_INPUT = new Message(BasicMessages.class, "ntErrorFileInput");

	Message NT_ERROR_FILE_OUTPUT = new Message(BasicMessages.class, "ntErrorFileOutput");

	Message NT_FILE_SAVE_FAILURE = new Message(BasicMessages.class, "ntFileSaveFailure");

	Message MSG_FILE_CANT_WRITE = new Message(BasicMessages.class, "msgFileCantWrite");

}
