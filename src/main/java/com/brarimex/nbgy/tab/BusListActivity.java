/*
 * Shows a paged list of bus departures for one date and route, with buttons to move the date by a
 * day. The search, date and stations come from the launching intent. Loader 1
 * (GetPageCountLoaderCallbacks) fetches only the total count; on success it restarts loader 0,
 * whose callbacks are this activity, to fetch rows page by page using pageNumber. onLoadFinished
 * turns each Bus into a display map in dataList and appends the Bus to busData, and the adapter
 * reads both lists by the same position. Scrolling to the end requests the next page, and a day
 * change resets pageNumber to 1 and restarts the count.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetBusLoader;
import com.brarimex.nbgy.loader.GetBusTotalLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.BusSearcher;
import com.brarimex.nbgy.models.BusTotal;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BusListActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	/**
	 * Sent as pageSize for row requests; the count request sends "0" instead.
	 */
	private static final String PAGE_SIZE = "10";
	/**
	 * 1-based page sent as pageSerial; when a page-1 result arrives, the old rows are cleared
	 * first.
	 */
	private int pageNumber = 1;

	ListView listView;
	BusListAdapter busListAdpter;
	Calendar busDateCalender;
	BusSearcher bs;

	private BusTotal busTotal;
	TextView dateAndBusCount;

	SellStation sellStation;
	EndStation endStation;

	private ImageView buttonback;

	private String simpleDateFormatString;

	/**
	 * The adapter is given this same list instance, so clearing or adding here changes what it
	 * shows once notifyDataSetChanged runs.
	 */
	ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Parallel to dataList: entry i is the Bus behind row i, and getView reads it by position; it
	 * is recreated when page 1 loads.
	 */
	private List<Bus> busData;
	private ViewGroup.LayoutParams param;
	TextView preDayLayout;
	TextView nextDayLayout;
	RelativeLayout r;

	public String getSimpleDateFormatString() {
		if (simpleDateFormatString == null) {
			// Month, day and short weekday name, e.g. "3月5日（" plus the weekday and "）"; the
			// weekday text depends on the default locale.
			simpleDateFormatString = "M月d日（EEE）";
		}
		return simpleDateFormatString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustomTitleContentView(R.layout.bus_list, "请选择班次");

		bs = (BusSearcher) getIntent().getSerializableExtra("busSearcher");

		busListAdpter = new BusListAdapter(this, dataList);
		listView = (ListView) findViewById(R.id.bus_list);
		listView.setAdapter(busListAdpter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The non-zero count check comes first so busTotal, which only the count callback
				// sets, is not read before any rows exist; paging stops once the loaded rows equal
				// the server total.
				if (listView.getAdapter().getCount() != 0
						&& listView.getAdapter().getCount() != busTotal.total) {
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						// The dialog is shown in onCreateLoader and dismissed in onLoadFinished,
						// so this skips a second request while one is still loading.
						if (!dialog.isShowing()) {
							pageNumber++;
							getSupportLoaderManager().restartLoader(0, null,
									BusListActivity.this);
						}
					}
				}
			}
		});

		busDateCalender = (Calendar) getIntent().getSerializableExtra(
				"busDateCalender");

		sellStation = (SellStation) getIntent().getSerializableExtra(
				"start_station");
		endStation = (EndStation) getIntent().getSerializableExtra("endStation");

		dateAndBusCount = (TextView) findViewById(R.id.date_and_bus_count);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				getSimpleDateFormatString());
		// The list is still empty here, so this shows 0 until onLoadFinished rewrites it with
		// busTotal.total.
		dateAndBusCount.setText(simpleDateFormat.format(busDateCalender
				.getTime()) + "共" + busListAdpter.getCount() + "班");
		preDayLayout = (TextView) findViewById(R.id.pervious_day);
		nextDayLayout = (TextView) findViewById(R.id.next_day);

		preDayLayout.setOnClickListener(new ChangeDayOnClickListener(-1));
		nextDayLayout.setOnClickListener(new ChangeDayOnClickListener(1));
		// The first request fetches only the total (page size "0", return mode "0") on loader 1.
		// Its callback then restarts loader 0 with this activity's callbacks to fetch the rows.
		getSupportLoaderManager().initLoader(
				1,
				null,
				new GetPageCountLoaderCallbacks(
						NBPingYiApplication.GET_BUS4));

	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {

		dialog.show();
		List<NameValuePair> nameValuePairs = getNameValuePairsForDate(PAGE_SIZE,
				"1");
		return new GetBusLoader(BusListActivity.this,
				NBPingYiApplication.GET_BUS4, nameValuePairs);
	}

	/**
	 * Builds the form parameters shared by both requests: the count request passes ("0", "0") and
	 * the row request passes (PAGE_SIZE, "1"); the time window is sent empty.
	 */
	private List<NameValuePair> getNameValuePairsForDate(String pageSize,
			String returnMode) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String mBusData = simpleDateFormat.format(busDateCalender.getTime());

		nameValuePairs.add(new BasicNameValuePair("unitID", bs.fromStationId));

		nameValuePairs.add(new BasicNameValuePair("busDate", mBusData));
		nameValuePairs.add(new BasicNameValuePair("desStationID", bs.toStationId));
		nameValuePairs.add(new BasicNameValuePair("sellStationID",
				sellStation.ID));
		nameValuePairs.add(new BasicNameValuePair("timeBegin", ""));
		nameValuePairs.add(new BasicNameValuePair("timeEnd", ""));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePairs.add(new BasicNameValuePair("pageSerial", String
				.valueOf(pageNumber)));
		nameValuePairs.add(new BasicNameValuePair("returnMode", returnMode));

		return nameValuePairs;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> arg0, Object data) {

		dialog.dismiss();
		List<Bus> buses = (List<Bus>) data;

		// A null result is treated as a network failure and the list is left as it was.
		if (buses == null) {
			printDialog("网络故障", this);
		} else {

			// An empty page only shows a toast; the count label is still refreshed below.
			if (buses.size() == 0) {
				printToast("无可售车次信息");
			}
			try {
				if (pageNumber == 1) {
					dataList.clear();
					busData = new ArrayList<Bus>();
				}
				for (Bus mb : buses) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Expects a space between date and time; a time part "08:30:00" becomes
					// "08:30" and then "8:30". Without a space this throws, the catch below ends
					// the page, and rows already added stay.
					String formatTime = mb.time.split(" ")[1].substring(0, 5);
					if (formatTime.startsWith("0")) {
						formatTime = formatTime.substring(1, 5);
					}
					// Kind "0" gets a fixed-departure suffix; every other kind gets the "before"
					// suffix.
					if (mb.kind.equals("0")) {
						map.put("time", formatTime + "发车");
					} else {
						map.put("time", formatTime + "前发车");
					}
					mb.endStationID = bs.toStationId;
					mb.endStationName = bs.toStation;
					map.put("start", mb.routerName);
					map.put("end", mb.endStationName);
					// Picks the first class with a positive price and seats left: seat ("01"),
					// then bed ("02"), then additional ("03"), else seat values as "01". E.g.
					// fullPrice "0", bedFullPrice "120", bedRemain "3" gives bed and "02".
					// Non-numeric strings throw NumberFormatException, caught below.
					if (Double.valueOf(mb.fullPrice) > 0
							&& Integer.valueOf(mb.seatRemain) > 0) {
						map.put("price", mb.fullPrice);
						map.put("restSeat", mb.seatRemain);
						// SeatType is stored on the Bus itself, which the row click listeners pass
						// on to the next screen.
						mb.SeatType = "01";
					} else if (Double.valueOf(mb.bedFullPrice) > 0
							&& Integer.valueOf(mb.bedRemain) > 0) {
						map.put("price", mb.bedFullPrice);
						map.put("restSeat", mb.bedRemain);
						mb.SeatType = "02";
					} else if (Double.valueOf(mb.additionalFullPrice) > 0
							&& Integer.valueOf(mb.additionalRemain) > 0) {
						map.put("price", mb.additionalFullPrice);
						map.put("restSeat", mb.additionalRemain);
						mb.SeatType = "03";
					} else {
						map.put("price", mb.fullPrice);
						map.put("restSeat", mb.seatRemain);
						mb.SeatType = "01";
					}

					map.put("busNumber", mb.routerId);
					map.put("busType", mb.vehicleModel);
					map.put("busFee", mb.typeName);
					map.put("id", mb.id + "次车   ");
					map.put("sellStationName", mb.sellStationName);
					map.put("kind", mb.kind);
					dataList.add(map);
					busData.add(mb);

				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						getSimpleDateFormatString());
				// The label shows the server total, not the number of rows loaded so far.
				dateAndBusCount.setText(simpleDateFormat.format(busDateCalender
						.getTime()) + "共" + busTotal.total + "班");
				busListAdpter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {
		Static.printLog("data reset");
	}

	class ListItemOnClickListener implements View.OnClickListener {
		
		/**
		 * Activity class to open for this row's bus.
		 */
		Class mClass;
		Bus mBus;

		public ListItemOnClickListener(Class mClass, Bus mBus) {
			this.mClass = mClass;
			this.mBus = mBus;
		}

		@Override
		public void onClick(View v) {
			// Only kind "0" buses with all three remaining counts at zero are blocked; other kinds
			// always open the target.
			if ("0".equals(mBus.kind)
					&& Integer.valueOf(mBus.seatRemain) == 0
					&& Integer.valueOf(mBus.bedRemain) == 0
					&& Integer.valueOf(mBus.additionalRemain) == 0) {
				printDialog("座位已售完!", BusListActivity.this);
			} else {				
				Intent intent = getIntentToBusDetailActivity(BusListActivity.this, mClass, sellStation, endStation, busDateCalender, mBus);
				startActivity(intent);
			}
		}
	}

	class ChangeDayOnClickListener implements View.OnClickListener {

		private int diffDay;

		ChangeDayOnClickListener(int diffDay) {
			this.diffDay = diffDay;
		}

		@Override
		public void onClick(View v) {
			
			// Works on a copy so busDateCalender stays unchanged when the new date is rejected.
			Calendar calendar = (Calendar) busDateCalender.clone();
			
			calendar.add(Calendar.DATE, diffDay);
			
			long t1 = Static.getCalender(sellStation.PresellBeginDate).getTimeInMillis();
			long t2 = Static.getCalender(sellStation.PresellEndDate).getTimeInMillis();
			
			// Both presale bounds are inclusive and compared in milliseconds, so the time of day
			// in each calendar also counts.
			if(calendar.getTimeInMillis() >= t1 && calendar.getTimeInMillis() <= t2){
				listView.setSelectionAfterHeaderView();
				busDateCalender = calendar;
				// Page 1 plus restarting count loader 1 makes its callback reload loader 0, and
				// that result clears the old day's rows.
				pageNumber=1;
				getSupportLoaderManager().restartLoader(1, null,
						new GetPageCountLoaderCallbacks(
								NBPingYiApplication.GET_BUS4));
			}else{
				Toast.makeText(BusListActivity.this, Static.dayForFormatDayAndWeekWithCalendar(calendar) + " 不在预售期范围内。", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * getItem returns null and getItemId returns 0; rows come only from dataList and busData, so
	 * busData must hold at least as many entries as dataList.
	 */
	class BusListAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> dataList;
		LayoutInflater inflater;

		public BusListAdapter(BusListActivity context,
				ArrayList<HashMap<String, Object>> dataList) {
			inflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return this.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Bus mb = busData.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bus_list_row_ex, null);
			}

			// Listeners are set again on every call because a recycled view still holds the
			// previous row's bus.
			convertView.findViewById(R.id.selected_bus_row_layout_id)
					.setOnClickListener(new ListItemOnClickListener(BusTicketDetailActivity.class, mb));

			convertView.findViewById(R.id.bus_detail_button)
					.setOnClickListener(new ListItemOnClickListener(BusDetailActivity.class, mb));
			

			HashMap<String, Object> busInfo = dataList.get(position);

			// Each key fills the view at the same index of idList, so both arrays must keep the
			// same length and order.
			String[] keyList = new String[] { "time", // 出发时间
					"start", // 起始站
					"price", // 价格
					"restSeat", // 剩余座位数
					"busType", // 车辆型号
					"busFee", // 客运费
					"id" };// ID
			int[] idList = new int[] { R.id.bus_time, R.id.busStartStation,
					R.id.busPrice, R.id.restSeat, R.id.busType, R.id.busFee,
					R.id.fcsj, };

			for (int i = 0; i < keyList.length; i++) {

				TextView textView = ((TextView) convertView
						.findViewById(idList[i]));
				textView.setText((CharSequence) busInfo.get(keyList[i]));
				// Compares by reference; this holds because both sides are the same string
				// literal, which Java interns.
				if (keyList[i] == "restSeat") {
					if ("0".equals(busInfo.get("kind"))) {
						int value = Integer.valueOf((String) busInfo
								.get(keyList[i]));

						Log.d(Static.LOG_NAME, value + "");
						// Fewer than 10 remaining seats show in orange, otherwise green.
						if (value < 10) {
							textView.setTextColor(getResources().getColor(R.color.orange));
						} else {
							textView.setTextColor(getResources().getColor(R.color.color_list_green));

						}
						convertView.findViewById(R.id.busDetaiZhang)
								.setVisibility(View.VISIBLE);
					} else {
						// Other kinds replace the seat count with fixed text and hide
						// busDetaiZhang.
						textView.setText("流水");
						textView.setTextColor(getResources().getColor(R.color.orange));
						convertView.findViewById(R.id.busDetaiZhang)
								.setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}
	}

	class GetPageCountLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Object> {
		GetPageCountLoaderCallbacks(String url) {
			this.url = url;
		}

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();
			// Page size "0" and return mode "0" ask only for the total, which GetBusTotalLoader
			// returns as a BusTotal.
			List<NameValuePair> nameValuePairs = getNameValuePairsForDate("0",
					"0");
			return new GetBusTotalLoader(BusListActivity.this, url,
					nameValuePairs);
		}

		String url;

		@Override
		public void onLoadFinished(Loader<Object> arg0, Object data) {
			dialog.dismiss();
			if (data == null) {
				printDialog("网络故障", BusListActivity.this);
				return;
			}
			busTotal = (BusTotal) data;

			// An empty errorMsg means success; any other text is shown and the rows are not
			// requested.
			if(!"".equals(busTotal.errorMsg)){
				printDialog(busTotal.errorMsg, BusListActivity.this);
			}else{
				// The rows load on loader 0; the count keeps loader 1.
				getSupportLoaderManager().restartLoader(0, null,
						BusListActivity.this);
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> arg0) {
			Log.d(Static.LOG_NAME, "reset");
		}
	}
}
