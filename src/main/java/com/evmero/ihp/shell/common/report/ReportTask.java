/*
 * A request task that posts a report to /api/report under Define.IHP_HOST. It sends the report
 * type's value, the tag's value and the content id as form fields. The class is abstract, so
 * callers supply the result callbacks, as ReportDialog does.
 */
package com.evmero.ihp.shell.common.report;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;

public abstract class ReportTask extends IhpRequestTask {
	private ReportType mReportType;
	private ReportTag mReportTag;
	private String mContentId;

	public ReportTask(ReportType reportType, ReportTag reportTag, String contentId) {
		super();
		mReportType = reportType;
		mReportTag = reportTag;
		mContentId = contentId;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/report");
		request.setMethod(IhpRequest.Method.post);

		request.setFormDataEntity(
				new Pair<String, Object>("type", mReportType.value),
				new Pair<String, Object>("tag", mReportTag.value),
				new Pair<String, Object>("content_id", mContentId));
	}
}
