/*
 * Lists the destinations reachable from the start station passed in the Intent. Loader 0 fetches
 * them; when it finishes, loadHotStations either shows the cached hot destinations or starts
 * loader 1, whose HotStationCallbacks rewrites the FinalDb cache and draws the buttons. List taps
 * and hot buttons both end in selectEndStation, which returns the choice to a waiting caller or
 * moves on to the date screen. Both loaders share the progress dialog, which is shown in
 * onCreateLoader and dismissed in onLoadFinished.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.EndStationsLoader;
import com.brarimex.nbgy.loader.GetHotStationLoader;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.GetNews2;
import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.MyAdapter;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择目的地: the destinations of the start station (loader 0) in a ListView whose header holds the
 * hot destinations (cached with FinalDb, reloaded through loader 1), and a letter column beside it.
 */
public class EndStationActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {

	/**
	 * Number of hot buttons per row; showHotStations pads a short last row with empty views so
	 * each button gets a third of the width.
	 */
	private static final int HOT_COLUMNS = 3;

	ListView listView;
	LinearLayout letterLayout;
	LinearLayout hotLayout;
	MyAdapter adapter;
	List<EndStation> endStations = new ArrayList<EndStation>();
	SellStation startStation;
	boolean isExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.end_station, "请选择目的地");
		// Defaults to true, so unless the caller passes false, Back sets RESULTCODE_CANCLE_ORDER
		// and finishes instead of the normal back handling.
		isExit = getIntent().getBooleanExtra("isExit", true);
		// Must be present, because both loaders read its UnitID and loader 0 also reads its ID.
		startStation = (SellStation) getIntent().getSerializableExtra("start_station");

		listView = (ListView) findViewById(R.id.end_station_list);
		View header = LayoutInflater.from(this).inflate(R.layout.end_station_hot, null);
		hotLayout = (LinearLayout) header.findViewById(R.id.end_station_hot_layout);
		// One header row, which MyAdapter.getPositionForSection already counts.
		listView.addHeaderView(header, null, false);
		adapter = new MyAdapter(this, endStations);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include the header row, so the header count is subtracted;
				// the bounds check drops taps outside the station rows.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < endStations.size()) {
					selectEndStation(endStations.get(index));
				}
			}
		});

		letterLayout = (LinearLayout) findViewById(R.id.end_station_letters);
		// The 热 entry passes '!' as its section and each letter A to Z passes its own char;
		// MyAdapter decides where each one lands.
		addLetter("热", '!');
		for (char c = 'A'; c <= 'Z'; c++) {
			addLetter(String.valueOf(c), c);
		}

		getSupportLoaderManager().initLoader(0, null, this);
	}

	private void addLetter(String text, final char section) {
		TextView letter = new TextView(this);
		letter.setText(text);
		letter.setGravity(Gravity.CENTER);
		letter.setTextSize(12);
		letter.setTextColor(getResources().getColor(R.color.text_gray));
		letter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative position means MyAdapter found no such section, so the list is left
				// where it is.
				int position = adapter.getPositionForSection(section);
				if (position >= 0) {
					listView.setSelection(position);
				}
			}
		});
		letterLayout.addView(letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * 选中目的地: back to the caller when started for a result, else on to the date screen.
	 */
	void selectEndStation(EndStation endStation) {
		// getCallingActivity is non-null only when this screen was started with
		// startActivityForResult.
		if (getCallingActivity() != null) {
			Intent intent = new Intent();
			intent.putExtra("endStation", endStation);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			startActivity(getIntentToSelectDate(this, startStation, endStation));
		}
	}

	@Override
	public void onBackPressed() {
		if (isExit) {
			setResult(RESULTCODE_CANCLE_ORDER);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Serves loader 0 only; the request names the start station's unit and sell station, and
		// the dialog stays up until onLoadFinished.
		dialog.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("unitID", startStation.UnitID));
		nameValuePairs.add(new BasicNameValuePair("sellStationID", startStation.ID));
		return new EndStationsLoader(this, NBPingYiApplication.GET_END_STATION, nameValuePairs);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();
		// Null means the request failed; the list keeps its previous rows and the hot destinations
		// are not loaded.
		if (data == null) {
			printDialog("网络故障", this);
			return;
		}
		endStations.clear();
		endStations.addAll((List<EndStation>) data);
		adapter.notifyDataSetChanged();
		// Hot destinations load only after the station list, because their buttons select a
		// destination by matching names in endStations.
		loadHotStations();
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		Static.printLog("reset");
	}

	/**
	 * Uses the cached hot destinations unless the flag forces a reload or the cache is empty or
	 * expired.
	 */
	private void loadHotStations() {
		List<GetNews2> cached = FinalDb.create(this).findAllByWhere(GetNews2.class, GetNews2.getWhereHotstation());
		// Only the first row's date is checked, which works because HotStationCallbacks saves all
		// rows with one timestamp.
		if (NBPingYiApplication.apiHotStationForceUpdateFlag || cached.size() == 0
				|| cached.get(0).getLastUpdateDate() == null
				|| GetNews2.isExpired(cached.get(0).getLastUpdateDate())) {
			// initLoader reuses loader 1 if it already exists instead of starting a new request.
			getSupportLoaderManager().initLoader(1, null, new HotStationCallbacks());
		} else {
			showHotStations(cached);
		}
	}

	private void showHotStations(List<GetNews2> hots) {
		hotLayout.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < hots.size(); i++) {
			// A new row starts at every third button; with 7 hots, rows open at i = 0, 3 and 6.
			if (i % HOT_COLUMNS == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				hotLayout.addView(row);
			}
			final String name = hots.get(i).getFormatStationName();
			Button button = new Button(this);
			button.setText(name);
			button.setTextSize(14);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (EndStation endStation : endStations) {
						// Matches by display name, and if no loaded destination has that name the
						// tap does nothing.
						if (name.equals(endStation.name)) {
							selectEndStation(endStation);
							return;
						}
					}
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// 补齐最后一行, 使按钮等宽
		if (row != null) {
			// Pads the last row to three cells. With 4 hots, 4 % 3 = 1, so spacers are added at i
			// = 1 and 2; with 6 hots the remainder is 0 and none are added.
			for (int i = hots.size() % HOT_COLUMNS; i > 0 && i < HOT_COLUMNS; i++) {
				row.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
			}
		}
	}

	/**
	 * 热门目的地: replaces the FinalDb cache with the server's list and clears the force flag.
	 */
	class HotStationCallbacks implements LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("unitID", startStation.UnitID));
			return new GetHotStationLoader(EndStationActivity.this, NBPingYiApplication.GET_HOT_STATION, nameValuePairs);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			FinalDb db = FinalDb.create(EndStationActivity.this);
			// A failed load keeps whatever is cached.
			if (data == null) {
				showHotStations(db.findAllByWhere(GetNews2.class, GetNews2.getWhereHotstation()));
				return;
			}
			List<GetNews2> hots = new ArrayList<GetNews2>();
			// Old rows are deleted before the new ones are saved, so the cache holds only the
			// latest server list.
			db.deleteByWhere(GetNews2.class, GetNews2.getWhereHotstation());
			Date now = new Date();
			for (NewsDefault news : (List<NewsDefault>) data) {
				GetNews2 hot = new GetNews2();
				hot.setType(GetNews2.TYPE_HOTSTATION);
				hot.setStationNames(news.Title);
				hot.setLastUpdateDate(now);
				db.save(hot);
				hots.add(hot);
			}
			// Cleared only here after a successful load, so a failed load keeps forcing a reload
			// next time.
			NBPingYiApplication.apiHotStationForceUpdateFlag = false;
			showHotStations(hots);
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			Static.printLog("reset");
		}
	}
}
