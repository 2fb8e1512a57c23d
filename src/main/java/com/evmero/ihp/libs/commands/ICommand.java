/*
 * Handler that CommandsCenter runs with its arguments; objects may be null.
 */
package com.evmero.ihp.libs.commands;

public interface ICommand {
	
	void execute(Object[] objects);
}
