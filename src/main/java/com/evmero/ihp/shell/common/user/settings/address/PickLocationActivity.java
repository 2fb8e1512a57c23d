/*
 * Lets the user pick an address in up to three levels (province, city, area) from an address JSON
 * parsed in the background. The user can also tap the GPS location shown in the list header, and
 * the choice is returned to the caller as a result Intent. One adapter serves every level by
 * switching on mCurrentListType. selectProvince and selectedCity record the path taken so far, and
 * back navigation walks that path in reverse. The result joins province, city and area with "|",
 * and carries coordinates only when the header location was chosen.
 */
package com.evmero.ihp.shell.common.user.settings.address;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.cache.LoadJsonFile;
import com.evmero.ihp.libs.android.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickLocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	public static final String INTENT_EXTRA_ADDRESS = "address";
	public static final String INTENT_EXTRA_LONGITUDE = "longitude";
	public static final String INTENT_EXTRA_LATITUDE = "latitude";
	
	/**
	 * Values of mCurrentListType. Both click handlers and the adapter branch on them, and
	 * selectProvince or selectedCity must be set before moving to the city or area level.
	 */
	private static final int LISTPROVICE = 0;
	private static final int LISTCITY = 1;
	private static final int LISTAREA = 2;
	private int mCurrentListType;
	private AddressAdapter2 mAddressAdapter;
	private List<Province> provinceList;	
	private ListView mAddressLV;	
	private Province selectProvince;
	private City selectedCity;
	private BDLocation mGpsLocation;
	
	private TextView mLocationTV;	
	private View headContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_address_layout);
		mCurrentListType = LISTPROVICE;
		
		// init must run first: the load task's completion refreshes the adapter it creates, and
		// showLocation needs the header text view.
		init();
		loadAddress();
		loadLocation();
	}
	
	private void init(){
		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.district);
        View backBtn =findViewById(R.id.title_bar_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handBackClick();
				
			}
		});
		
		mAddressLV = (ListView) findViewById(R.id.drone_list);
		mAddressAdapter = new AddressAdapter2();
		
		
		// The header stays attached at every level, but headContainer inside it is hidden below
		// the province level so the GPS location is only offered there.
		View mHeadView = LayoutInflater.from(this).inflate( R.layout.pick_address_list_header, null, false);
		mLocationTV = (TextView) mHeadView.findViewById(R.id.location);
		headContainer = mHeadView.findViewById(R.id.headContainer);
		
		mAddressLV.addHeaderView(mHeadView);
		mAddressLV.setAdapter(mAddressAdapter);
		mAddressLV.setOnItemClickListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared helper comes from getInstance, so its listener is cleared here and it no
		// longer holds a reference to this destroyed activity.
		LocationUtil.getInstance(this).stopMonitor();
		LocationUtil.getInstance(this).setmLocationResultListener(null);
	}

	private void loadLocation(){
		LocationUtil.getInstance(this).setmLocationResultListener(new LocationUtil.LocationResultListener() {
			
			@Override
			public void success(BDLocation location) {
				// The location is re-read from the helper rather than taken from the callback
				// argument. showLocation then fills the header once province, city and district
				// are all present.
				mGpsLocation = LocationUtil.getInstance(PickLocationActivity.this).getLocation();
				showLocation();
			}
		});
		LocationUtil.getInstance(this).startMonitor();
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// ListView positions include the header row, so the header count is subtracted to get the
		// adapter index. A tap on the header yields a negative index and is ignored here, since
		// the header text has its own listener.
		pos = pos - mAddressLV.getHeaderViewsCount();
		if (pos >= 0) {
			if (mCurrentListType == LISTPROVICE){
				selectProvince = provinceList.get(pos);
				// Names matched here end the pick at once with empty city and area; for a province
				// "P" the result is "P||".
				if(isAutonomousRegion(selectProvince.getName())){
	        		finishWithLocation(selectProvince.getName(),"","",false);
	        	}else if(isMunicipalities(selectProvince.getName())){
					mCurrentListType = LISTAREA;
					selectedCity = selectProvince.getCites().get(0);
					headContainer.setVisibility(View.GONE);
					mAddressAdapter.notifyDataSetChanged();
				}else{
					mCurrentListType = LISTCITY;
					headContainer.setVisibility(View.GONE);
					mAddressAdapter.notifyDataSetChanged();
				}
			}else if (mCurrentListType == LISTCITY){
				mCurrentListType = LISTAREA;
				selectedCity = selectProvince.getCites().get(pos);
				mAddressAdapter.notifyDataSetChanged();
			}else if(mCurrentListType == LISTAREA){
				// For isMunicipalities names, the city part is left empty, so a pick of area "A"
				// under "P" gives "P||A". Otherwise it gives "P|C|A".
				String s = isMunicipalities(selectProvince.getName()) ? "" : selectedCity.getName(); 
				finishWithLocation(selectProvince.getName(),s , selectedCity.getAreaList().get(pos), false);
			}
		}
	}

	private static boolean isAutonomousRegion(String province){
    	return "台湾".equals(province) || "香港".equals(province)|| "澳门".equals(province);
    }
    
    private static boolean isMunicipalities(String province){
    	return "北京".equals(province) || "天津".equals(province) || "重庆".equals(province) || "上海".equals(province);
    }
	
	@Override
	public void onBackPressed() {
		handBackClick();
	}
	
	/**
	 * Steps back one level. Province level closes without setting a result, and city level returns
	 * to province. Area level returns to city, except for isMunicipalities names, which never
	 * showed a city level and go straight back to province. The header reappears whenever the
	 * province level is reached.
	 */
	private void handBackClick(){
		if (mCurrentListType == LISTPROVICE){
			finish();
		}else if (mCurrentListType == LISTCITY){
			mCurrentListType = LISTPROVICE;
			headContainer.setVisibility(View.VISIBLE);
			mAddressAdapter.notifyDataSetChanged();
		}else {
			if(isMunicipalities(selectProvince.getName())){
				selectedCity = null;
				mCurrentListType = LISTPROVICE;
				headContainer.setVisibility(View.VISIBLE);
			}else{
				mCurrentListType = LISTCITY;
			}
			mAddressAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Parses the address JSON off the main thread. onPostExecute runs on the main thread, where it
	 * installs the list, refreshes the adapter and dismisses the progress shown before execute.
	 */
	private void loadAddress(){
		AsyncTask<Object,Integer,List<Province>> loadTask = new AsyncTask<Object,Integer,List<Province>>(){

			@Override
			protected List<Province> doInBackground(Object... params) {
				try {
					InputStream is = LoadJsonFile.getAddressInputStream();
					JSONObject data = new JSONObject(FileUtil.readFileData(is));
					List<Province> list = new LinkedList<Province>();
					JSONArray addressArray = data.optJSONArray("address");
					// A missing "address" array, an IOException or a JSONException all produce
					// null, which the adapter counts as zero provinces.
					if(addressArray == null){
						return null;
					}
					int length = addressArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject addressJson = addressArray.optJSONObject(i);
						// Entries that are not JSON objects are skipped, so list positions match
						// only the parsed provinces.
						if (addressJson != null) {
							Province item = new Province();
							item.loadFromJson(addressJson);
							list.add(item);
						}
					}
					return list;
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e2) {
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(List<Province> provinces) {
				PickLocationActivity.this.provinceList= provinces;
				mAddressAdapter.notifyDataSetChanged();
				dismissProgress();
			}
		};
		showProgress(false);
		loadTask.execute();
	}
	
    private void showLocation(){
		// All three parts must be non-null before text and a click listener are set; until then
		// the header stays as inflated.
		if(mLocationTV != null && mGpsLocation != null && mGpsLocation.getProvince() != null && mGpsLocation.getCity() != null && mGpsLocation.getDistrict() != null){
			mLocationTV.setText(mGpsLocation.getProvince() + " " + mGpsLocation.getCity() + " " + mGpsLocation.getDistrict());
			mLocationTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IhpLog.d("click head");
					finishWithLocation(mGpsLocation.getProvince(), mGpsLocation.getCity(), mGpsLocation.getDistrict(), true);
				}
			});
		}
    }
    
    private void finishWithLocation(String province,String city, String area, boolean isLocation){
		Intent intent = new Intent();
		// For example, ("P", "C", "A") gives "P|C|A", and empty parts keep their separators, so
		// the caller can split into three fields.
		intent.putExtra(INTENT_EXTRA_ADDRESS, province + "|" + city + "|" + area);
		// Only the header pick passes true, so list picks never carry longitude or latitude
		// extras.
		if(mGpsLocation != null && isLocation){
			intent.putExtra(INTENT_EXTRA_LONGITUDE, mGpsLocation.getLongitude());
			intent.putExtra(INTENT_EXTRA_LATITUDE, mGpsLocation.getLatitude());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Rows come from whichever level mCurrentListType selects. A null list or missing selection
	 * counts as zero rows or an empty name, and getItem returns the text shown.
	 */
	class AddressAdapter2 extends BaseAdapter {
		
		@Override
		public int getCount() {
			int c = 0;
			if(mCurrentListType == LISTPROVICE){
				c = provinceList == null ? 0 : provinceList.size();
			}else if(mCurrentListType == LISTCITY){
				c = (selectProvince == null || selectProvince.getCites() == null)? 0 : selectProvince.getCites().size();
			}else {
				c = (selectedCity == null || selectedCity.getAreaList() == null) ? 0 : selectedCity.getAreaList().size();
			}
			return c;
		}

		@Override
		public String getItem(int position) {

			String r = "";
			if(mCurrentListType == LISTPROVICE){
				r= provinceList == null ? "" : provinceList.get(position).getName();
			}else if(mCurrentListType == LISTCITY){
				r= (selectProvince == null || selectProvince.getCites() == null) ? "" : selectProvince.getCites().get(position).getName();
			}else {
				r= (selectedCity == null || selectedCity.getAreaList() == null) ? ""
						: selectedCity.getAreaList().get(position);
			}
			return r;
		}

		@Override
		public long getItemId(int position) {
			// IDs are not used; onItemClick works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and only the name text is reset for each
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.pick_address_item_view, parent, false);
			}
			TextView nameText = (TextView) convertView.findViewById(R.id.address);
			nameText.setText(getItem(position));

			return convertView;
		}
	}
}
