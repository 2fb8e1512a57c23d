/*
 * Keeps a static registry mapping integer ids to ICommand handlers. Callers add handlers with
 * regist and trigger them with execute, and an id with no handler is ignored. The map is a plain
 * HashMap shared through static methods with no synchronization.
 */
package com.evmero.ihp.libs.commands;

import java.util.HashMap;
import java.util.Map;

public class CommandsCenter {
	
	private static Map<Integer, ICommand> commands = new HashMap<Integer, ICommand>();

	private CommandsCenter() {

	}

	public static ICommand getCommand(int commandId) {
		return commands.get(commandId);
	}

	public static void execute(int commandId, String value) {
		// A String[] is an Object[], so the command receives a one-element array holding the
		// value.
		execute(commandId, new String[]{value});
	}

	public static void execute(int commandId, Object object) {
		execute(commandId, new Object[]{object});

	}

	public static void execute(int commandId, Object[] objects) {
		ICommand command = CommandsCenter.getCommand(commandId);
		if (command != null) {
			command.execute(objects);
		}

	}

	public static void execute(int commandId) {
		ICommand command = CommandsCenter.getCommand(commandId);
		if (command != null) {
			// The command receives null rather than an empty array.
			command.execute(null);
		}

	}

	public static void regist(int commandId, ICommand command) {
		commands.put(commandId, command);
	}
	public static void unRegist(int commandId){
		// Stores null instead of removing the key; getCommand then returns null and execute skips
		// it.
		commands.put(commandId, null);
	}
	
	public static void unRegistAll(){
		commands = new HashMap<Integer, ICommand>();
	}

}
