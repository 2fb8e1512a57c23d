/*
 * Checks two things that BaseActivity provides. Results from startActivityForResult reach the
 * handler given with the request, once only, and results for unknown request codes are dropped.
 * IhpApp reports the resumed BaseActivity as the current activity and clears it when that activity
 * stops.
 */
package com.evmero.ihp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.evmero.ihp.IhpApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evmero.ihp.IhpTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(IhpTestRunner.class)
public class BaseActivityTest {

	@Test
	public void resultGoesOnceToItsHandlerAndUnknownCodesAreIgnored() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		final List<Object> results = new ArrayList<Object>();
		// The request is kept so the test can check that the same object was passed through.
		Intent request = new Intent(Intent.ACTION_PICK);
		// This overload chooses the request code itself; the test reads it back from the shadow
		// instead of assuming a value.
		activity.startActivityForResult(request, new BaseActivity.ActivityResultHandler() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				results.add(resultCode);
				results.add(data);
			}
		});
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertSame(request, started.intent);

		// receiveResult finds the request code recorded for this intent and delivers the result
		// with it.
		shadow.receiveResult(request, Activity.RESULT_FIRST_USER, null);
		// No handler was registered for code 2048, so this result is ignored.
		shadow.callOnActivityResult(2048, Activity.RESULT_OK, new Intent());
		// Sending a second result with the same code reaches no handler, so the handler is dropped
		// after its first result.
		shadow.callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);

		// One handler call adds two entries, so a size of 2 means exactly one delivery.
		assertEquals(2, results.size());
		assertEquals(Activity.RESULT_FIRST_USER, results.get(0));
		assertNull(results.get(1));
	}

	@Test
	public void appTracksTheStartedActivity() {
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		assertSame(controller.get(), IhpApp.getInstance().getCurActivity());
		controller.stop();
		// Stopping the activity, not only destroying it, clears the app's current activity.
		assertNull(IhpApp.getInstance().getCurActivity());
	}
}
