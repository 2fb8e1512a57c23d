/*
 * A floating dialog for reporting a piece of content. A grid shows one cell per ReportTag, and
 * tapping a cell starts a ReportTask with the dialog's report type, that tag and the content id. A
 * progress dialog shows while the request runs. On success a toast appears and the dialog closes;
 * on failure a toast appears and the dialog stays open, so the user can try again. Only one task
 * is held at a time, and dismissing the dialog aborts it and hides the progress dialog.
 */
package com.evmero.ihp.shell.common.report;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.FloatDialog;
import com.evmero.ihp.common.dialog.IhpProgressDialog;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

public class ReportDialog extends FloatDialog {
	private ReportType mReportType;
	private String mContentId;
	private ReportTask mReportTask;
	private IhpProgressDialog mProgressDialog;

	public ReportDialog(Context context, ReportType reportType, String contentId) {
		super(context);
		mReportType = reportType;
		mContentId = contentId;

		init();
	}

	private void init() {
		setContentView(R.layout.report_dialog);

		GridView reportGrid = (GridView) findViewById(R.id.report_grid);
		reportGrid.setAdapter(new ReportAdapter());
		reportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
				// Grid positions map straight to enum ordinals, the same way the adapter below
				// does, so the order of the ReportTag constants decides which cell is which.
				report(ReportTag.values()[location]);
			}
		});
	}

	private void report(ReportTag reportTag) {
		// A task from an earlier tap is aborted before it is replaced.
		if (mReportTask != null) {
			mReportTask.abort();
		}
		mReportTask = new ReportTask(mReportType, reportTag, mContentId) {
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				showProgressDialog();
			}

			@Override
			public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
				hideProgressDialog();
				ToastUtil.release(R.string.report_success);
				ReportDialog.this.dismiss();
			}

			@Override
			public void onRequestFail(IhpRequest request, FailedResponse response) {
				hideProgressDialog();
				ToastUtil.release(R.string.report_failed);
			}
		};
		mReportTask.execute();

	}

	private void showProgressDialog() {
		// Created on first use and reused for later reports.
		if (mProgressDialog == null) {
			mProgressDialog = new IhpProgressDialog(getContext());
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
					// Key events on the progress dialog are passed to this dialog's own key
					// handling.
					return dispatchKeyEvent(keyEvent);
				}
			});
		}
		mProgressDialog.show();
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void dismiss() {
		// This also runs after a successful report, because the success callback calls
		// ReportDialog.this.dismiss.
		super.dismiss();
		if (mReportTask != null) {
			mReportTask.abort();
		}
		hideProgressDialog();
	}

	private class ReportAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell per tag, in declaration order.
			return ReportTag.values().length;
		}

		@Override
		public Object getItem(int i) {
			return ReportTag.values()[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int location, View view, ViewGroup parent) {
			// A recycled view is reused, and only its icon and label are set again.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.report_item, parent, false);
			}

			ReportTag reportTag = ReportTag.values()[location];
			ImageView iconView = (ImageView) view.findViewById(R.id.report_tag_icon);
			iconView.setImageResource(reportTag.iconId);

			TextView labelView = (TextView) view.findViewById(R.id.report_tag_label);
			labelView.setText(reportTag.labelId);

			return view;
		}
	}
}
