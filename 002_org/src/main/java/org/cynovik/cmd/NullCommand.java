/*
 * A single shared Command whose execute and undo have empty bodies, usable wherever a command is
 * required.
 */
package org.cynovik.cmd;

/** 実行時に何もしないデフォルトコマンド。 */
public class NullCommand implements Command {
	//stateless なので
	public static final NullCommand INSTANCE = new NullCommand();
	
	private NullCommand(){
		//do nothing
	}

	@Override
	public void execute() {
	}

	@Override
	public void undo() {
	}
}
