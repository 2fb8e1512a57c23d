/*
 * Floating alert showing one text from a string resource id. Its confirm button simply dismisses
 * the dialog, and nothing else is notified.
 */
package com.evmero.ihp.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.R;

public class IhpAlertDialog extends FloatDialog {

	public IhpAlertDialog(Context context, int alertTextResId) {
		super(context);
		setContentView(R.layout.alert_dialog);
		TextView textView = (TextView) findViewById(R.id.alert_text);
		textView.setText(alertTextResId);
		findViewById(R.id.alert_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
}
