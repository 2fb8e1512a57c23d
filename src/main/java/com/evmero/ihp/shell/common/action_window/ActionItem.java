/*
 * One entry in a popup action list: its label text and the action run when it is clicked.
 */
package com.evmero.ihp.shell.common.action_window;

public interface ActionItem {
	public String getText();

	public void doAction();
}
