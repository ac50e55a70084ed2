/*
 * A linked list of commands with a deep copy, which copies each command in order, and a factory
 * that builds a one-command stack.
 */
package ru.prinoto.stickman.editor2.vector;

import java.util.LinkedList;

import ru.prinoto.stickman.editor2.commands.BaseCommand;

public class CommandStack extends LinkedList<BaseCommand> {
	
	public CommandStack copy() {
		CommandStack ins = new CommandStack();
		for (BaseCommand cmd : this) {
			ins.add(cmd.copy());
		} 
		return ins;
	}
	
	public static CommandStack single(BaseCommand cmd) {
		CommandStack ins = new CommandStack();
		ins.add(cmd);
		return ins;
	}

}
