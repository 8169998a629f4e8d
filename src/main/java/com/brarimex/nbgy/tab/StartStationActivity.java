/*
 * Shows the departure cities from the application's station list, lets the user mark one, and
 * passes the marked station to the next screen. onCreate drops stations without a city code and
 * keeps one station per code. It picks the starting row from the "layoutId" extra, or from the
 * first cached hot-station record when a city name matches. It then starts a loader for the
 * disclaimer text. The adapter reads stationList and currentSelectedStationIndex directly, so
 * every change to the index must be followed by notifyDataSetChanged before the tick image moves.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetNewsLoader;
import com.brarimex.nbgy.models.GetNews2;
import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartStationActivity extends BaseActivity {

	ListView listView;
	TextView disclaimerDescription;
	LinearLayout content;

	ArrayList<SellStation> stationList;
	BaseAdapter adapter;

	int currentSelectedStationIndex;

	boolean isExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.start_station, "请选择出发地区");

		// When the extra is absent, isExit defaults to true, so back returns
		// RESULTCODE_CANCLE_ORDER unless the caller passed false.
		isExit = this.getIntent().getBooleanExtra("isExit", true);
		// The "layoutId" extra is used as a row index, not a layout; without it the first row
		// starts selected, and the hot-station match below can override it.
		currentSelectedStationIndex = this.getIntent().getIntExtra("layoutId", 0);

		content = (LinearLayout) findViewById(R.id.content);
		disclaimerDescription = (TextView) this.findViewById(R.id.disclaimer_description);
		disclaimerDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

		stationList = new ArrayList<SellStation>();
		// keep only stations with a city code, one per city code
		for (SellStation sell : app.stationList) {
			// Order matters: stations are kept in app.stationList order and the first one per city
			// code wins, e.g. codes A, "", A, B give a list of A (first one) and B.
			if (empty(sell))
				continue;
			if (!isContains(stationList, sell)) {
				stationList.add(sell);
			}
		}

		adapter = new StationListAdapter(this.getBaseContext());
		listView = (ListView) this.findViewById(R.id.station_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Both application-wide force-update flags are raised on every tap, even when the
			// tapped row was already selected.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentSelectedStationIndex = position;
				NBPingYiApplication.apiHotStationForceUpdateFlag = true;
				NBPingYiApplication.apiGpxzForceUpdateFlag = true;
				((StationListAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
		});

		// preselect the station whose city matches the cached hot-station news
		FinalDb db = FinalDb.create(this);
		// Only the first stored hot-station record is compared; because the loop never stops
		// early, if several rows share that city name the last one ends up selected.
		List<GetNews2> getNews2s = db.findAllByWhere(GetNews2.class, GetNews2.getWhereHotstation());
		if (getNews2s.size() > 0){
			GetNews2 hotStatinGetNews2 = getNews2s.get(0);
			for (int i = 0; i < stationList.size(); i ++){
				if (stationList.get(i).CityName.equals(hotStatinGetNews2.getFormatStationCityName())){
					currentSelectedStationIndex = i;
					
					( (StationListAdapter)listView.getAdapter()).notifyDataSetChanged() ; 
				}
				
			}
		}
		// Loader id 0 with no arguments; GetNewsCallback shows the dialog when the loader is
		// created and hides it when the result arrives.
		getSupportLoaderManager().initLoader(0, null, new GetNewsCallback(this));
	}

	/**
	 * Only null or zero-length codes count as empty; a code of spaces is kept as a real city.
	 */
	private boolean empty(SellStation sellStation) {
		if (sellStation.CityCode == null || "".equals(sellStation.CityCode))
			return true;
		return false;
	}

	/**
	 * Linear scan by CityCode equality, so building the list is quadratic in station count;
	 * calling equals on each kept element is fine because empty() has already rejected null codes.
	 */
	private boolean isContains(ArrayList<SellStation> stationList, SellStation sellStation) {
		boolean find = false;
		for (SellStation sell : stationList) {
			if (sell.CityCode.equals(sellStation.CityCode)) {
				find = true;
			}
		}
		return find;
	}

	/**
	 * When isExit is false no result is set here before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (isExit) {
			this.setResult(RESULTCODE_CANCLE_ORDER);
		}
		finish();
	}

	/**
	 * Uses the index as it stands, whether it came from the intent, the hot-station match or the
	 * last tap, and leaves this activity on the back stack.
	 */
	public void selectStation(View v) {
		SellStation station = stationList.get(currentSelectedStationIndex);
		Intent intent = getIntentToEndstation(this, station);
		startActivity(intent);
	}

	/**
	 * Rows are recycled through convertView, and every call resets the tick's visibility so a
	 * reused row never keeps a stale tick; INVISIBLE rather than GONE keeps the row's layout space
	 * the same for every row.
	 */
	class StationListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public StationListAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return stationList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.station_list_item, null);
			}
			TextView stationName = (TextView) convertView.findViewById(R.id.station_name);
			ImageView selectedImage = (ImageView) convertView.findViewById(R.id.selected_image);
			SellStation sellStation = stationList.get(position);
			stationName.setText(sellStation.CityName);
			if (position == currentSelectedStationIndex) {
				selectedImage.setVisibility(View.VISIBLE);
			} else {
				selectedImage.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Fetches the news of type "gpxz" from NBPingYiApplication.Get_News and shows its first item
	 * as the disclaimer, holding the progress dialog open for the whole load.
	 */
	class GetNewsCallback implements LoaderManager.LoaderCallbacks<Object> {

		BaseActivity context;

		public GetNewsCallback(BaseActivity context) {
			super();
			this.context = context;
		}

		@Override
		public Loader<Object> onCreateLoader(int arg0, Bundle arg1) {

			StartStationActivity.this.dialog.show();

			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("getType", "gpxz"));

			String url = NBPingYiApplication.Get_News;
			return new GetNewsLoader(this.context, url, getParams);
		}

		@Override
		public void onLoadFinished(Loader<Object> arg0, Object result) {
			StartStationActivity.this.dialog.dismiss();
			// An empty list leaves the disclaimer blank; otherwise the first item's Content is
			// rendered as HTML markup.
			List<NewsDefault> newsDefaults = (List<NewsDefault>) result;
			String html = "";
			if (newsDefaults.size() > 0) {
				html = newsDefaults.get(0).Content;
			}
			disclaimerDescription.setText(Html.fromHtml(html));
			// With no stations the content panel is not made visible here, so the user has nothing
			// to select.
			if (stationList.size() > 0)
				content.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoaderReset(Loader<Object> arg0) {

			Static.printLog("reset");
		}
	}

}
