/*
 * Lets the user pick a drone and saves the choice to the profile. onCreate sets up the title bar
 * and the list. loadDrones then parses a bundled JSON drone list on a background thread and hands
 * it to DroneAdapter, with a progress indicator up meanwhile. Tapping a row sends a ModifyInfoTask
 * carrying the drone's id. On success the drone's name is returned under INTENT_EXTRA_DRONE and
 * the screen closes; on failure the progress is dismissed and the list stays open.
 */
package com.evmero.ihp.shell.common.user.settings.drone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.cache.LoadJsonFile;
import com.evmero.ihp.libs.android.FileUtil;
import com.evmero.ihp.model.user.Drone;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.user.settings.ModifyInfoTask;
import com.evmero.ihp.shell.me.login.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickDroneActivity extends BaseActivity {

	/**
	 * Result extra key under which the chosen drone's name goes back to the caller.
	 */
	public static final String INTENT_EXTRA_DRONE = "drone";

	private IhpRequestTask mLoadDronesTask;
	private ModifyInfoTask mModifyInfoTask;
	private DroneAdapter mDroneAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pick_drone_layout);
		// init must run before loadDrones, because the load's onPostExecute writes into the
		// adapter that init creates.
		init();
		loadDrones();
	}

	private void init() {
		((TextView) findViewById(R.id.title_bar_text))
				.setText(R.string.drone_device);
		View backBtn = findViewById(R.id.title_bar_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView droneList = (ListView) findViewById(R.id.drone_list);
		mDroneAdapter = new DroneAdapter();
		droneList.setAdapter(mDroneAdapter);
		droneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Drone drone = (Drone) mDroneAdapter.getItem(position);
				if (drone != null) {
					selectDroneAndFinish(drone);
				}
			}
		});
	}

	private void loadDrones() {
		AsyncTask<Object, Integer, List<Drone>> loadTask = new AsyncTask<Object, Integer, List<Drone>>() {
			@Override
			protected List<Drone> doInBackground(Object[] params) {
				try {
					InputStream is = LoadJsonFile.getDronesInputStream();
					JSONObject data = new JSONObject(FileUtil.readFileData(is));
					
					List<Drone> list = new LinkedList<Drone>();
					// Reads a JSON object whose "list" array holds one object per drone. A missing
					// array gives an empty list, and entries that are not objects are skipped.
					JSONArray droneArray = data.optJSONArray("list");
					if(droneArray == null){
						return list;
					}
					
					int length = droneArray.length();
					for(int i=0;i<length;i++){
						JSONObject droneJson = droneArray.optJSONObject(i);
						if(droneJson!=null){
							Drone drone = new Drone();
							drone.loadFromJson(droneJson);
							list.add(drone);
						}
					}
					return list;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// After a read or parse failure null is returned; setDrones accepts it, and the
				// adapter then reports zero rows.
				return null;
			}

			@Override
			protected void onPostExecute(List<Drone> drones) {
				super.onPostExecute(drones);
				mDroneAdapter.setDrones(drones);
				dismissProgress();
			}
		};

		// The progress indicator is shown before the task starts and dismissed in onPostExecute,
		// which runs on the UI thread.
		showProgress(false);
		loadTask.execute();
	}

	private void selectDroneAndFinish(final Drone drone) {
		// Only the third constructor argument, the drone id, is given here; the first two are
		// null.
		mModifyInfoTask = new ModifyInfoTask(null, null, drone.getId()) {

			@Override
			public void onRequestBegin(IhpRequest ihpRequest) {
				super.onRequestBegin(ihpRequest);
				// Progress is shown when the request begins and is not dismissed on success,
				// because the activity finishes there.
				showProgress(true);
			}

			@Override
			protected void onModifySuccess() {
				super.onModifySuccess();
				if (drone != null) {
					Intent intent = new Intent();
					// The caller gets the drone's name, not its id, under INTENT_EXTRA_DRONE with
					// RESULT_OK.
					intent.putExtra(INTENT_EXTRA_DRONE, drone.getName());
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}

			@Override
			protected void onModifyFailed() {
				super.onModifyFailed();
				dismissProgress();
			}

			@Override
			protected void onLoginRequired() {
				// When the request needs a login, the login screen is started on top of this one.
				startActivity(new Intent(PickDroneActivity.this,
						LoginActivity.class));
			}

		};
		mModifyInfoTask.execute();
	}

	@Override
	public void finish() {
		super.finish();
		if (mLoadDronesTask != null) {
			mLoadDronesTask.abort();
		}
	}
}
