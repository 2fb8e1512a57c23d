package com.evmero.ihp.image;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evmero.ihp.IhpTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(IhpTestRunner.class)
public class ImageDisplayerTest {
	private final StringBuilder mCalls = new StringBuilder();

	private ImageDisplayer newDisplayer() {
		return new ImageDisplayer(new ImageView(RuntimeEnvironment.getApplication())) {
			@Override
			protected void onDelayLoadStart() {
				mCalls.append("delayStart ");
			}

			@Override
			protected void onDelayLoadFinish() {
				mCalls.append("delayFinish ");
			}

			@Override
			protected void onLoadFinish() {
				mCalls.append("finish ");
			}
		};
	}

	@Test
	public void cachedLoadSkipsTheDelayHooks() {
		ImageDisplayer displayer = newDisplayer();
		displayer.onLoadingStarted("u", null);
		displayer.onLoadingComplete("u", null, null);
		displayer.onLoadFinishIfNoDelay();
		assertEquals("finish ", mCalls.toString());
	}

	@Test
	public void laterLoadRunsTheDelayHooksAndAFailureDoesNotFinishTheDelay() {
		ImageDisplayer loaded = newDisplayer();
		loaded.onLoadFinishIfNoDelay();
		loaded.onLoadingComplete("u", null, null);
		assertEquals("delayStart delayFinish finish ", mCalls.toString());

		mCalls.setLength(0);
		ImageDisplayer failed = newDisplayer();
		failed.onLoadFinishIfNoDelay();
		failed.onLoadingFailed("u", null, null);
		assertEquals("delayStart finish ", mCalls.toString());
	}
}
