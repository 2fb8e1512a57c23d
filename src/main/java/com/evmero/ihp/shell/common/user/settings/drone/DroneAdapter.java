/*
 * Backs a list view of drones: setDrones swaps in a new list and refreshes the view, and getView
 * inflates or reuses a row and shows the drone's name. A null name is shown as an empty string.
 */
package com.evmero.ihp.shell.common.user.settings.drone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.model.user.Drone;

import java.util.List;

public class DroneAdapter extends BaseAdapter {

	private List<Drone> mDrones;
	
	public void setDrones(List<Drone> droneUsers){
		mDrones = droneUsers;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until setDrones is given a list.
		return mDrones == null ? 0 : mDrones.size();
	}

	@Override
	public Object getItem(int position) {
		return mDrones == null ? 0 : mDrones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row from the list view is reused as is. Only a fresh row is inflated, with
		// attachToRoot false so that the list view attaches it itself.
		if(convertView == null){
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.pick_drone_item_view, parent, false);
		}
		Drone drone = mDrones.get(position);
		
		TextView nameText = (TextView) view.findViewById(R.id.drone_item_name);
		nameText.setText(drone.getName() == null ? "" : drone.getName());
		
		return view;
	}

}
