/*
 * Report reasons shown in the report grid. Each pairs the numeric tag value sent to the server
 * with an icon and a label resource, and their declaration order sets the order of the grid.
 */
package com.evmero.ihp.shell.common.report;

import com.evmero.ihp.R;

public enum ReportTag {
	Vulgar(1, R.drawable.report_vulgal, R.string.report_vulgal),
	Cheat(2, R.drawable.report_cheat, R.string.report_cheat),
	Violence(3, R.drawable.report_violence, R.string.report_violence),
	Rumour(4, R.drawable.report_rumour, R.string.report_rumour),
	Politics(5, R.drawable.report_politics, R.string.report_politics);

	public int value;
	public int iconId;
	public int labelId;

	ReportTag(int value, int iconId, int labelId) {
		this.value = value;
		this.iconId = iconId;
		this.labelId = labelId;
	}
}
