package org.cynovik.ml;

/**
 * Interface fields are static and final; all of them are created when the interface is
 * initialised.
 */
public interface BasicMessages {

	/**
	 * Keys are prefixed with this interface's simple name and looked up in the "messages" bundle
	 * of this package.
	 */
	MessageResource CLB_EXIT = new MessageResource(BasicMessages.class, "clbExit");

	MessageResource CLB_RETRY = new MessageResource(BasicMessages.class, "clbRedo");

	MessageResource CLB_ABORT = new MessageResource(BasicMessages.class, "clbAbort");

	MessageResource CLB_CLOSE = new MessageResource(BasicMessages.class, "clbClose");

	MessageResource LB_CANCEL = new MessageResource(BasicMessages.class, "lbCancel");

	/**
	 * 現在利用できない機能ですという意味の文字列です。
	 */
	MessageResource LB_NOT_IN_SERVICE = new MessageResource(BasicMessages.class, "lbNotInService");

	MessageResource LB_NEW_FILE = new MessageResource(BasicMessages.class, "lbNewFile");

	MessageResource NT_ERROR = new MessageResource(BasicMessages.class, "ntError");

	MessageResource NT_ERROR_FILE_INPUT = new MessageResource(BasicMessages.class, "ntErrorFileInput");

	MessageResource NT_ERROR_FILE_OUTPUT = new MessageResource(BasicMessages.class, "ntErrorFileOutput");

	MessageResource NT_FILE_SAVE_FAILURE = new MessageResource(BasicMessages.class, "ntFileSaveFailure");

	MessageResource MSG_FILE_CANT_WRITE = new MessageResource(BasicMessages.class, "msgFileCantWrite");

}
