/*
 * The kinds of reportable content, each with the numeric type value sent to the server.
 */
package com.evmero.ihp.shell.common.report;

public enum ReportType {
	Aerial(0),
	Dynamic(1);

	public int value;

	ReportType(int value) {
		this.value = value;
	}
}
