/*
 * Builds the list of selectable travel days for the start station and forwards the chosen one.
 * onCreate walks a Calendar from the first allowed day to the presale end, storing a clone of each
 * day in days beside its display text, and scrolls to the day passed as currentSelectDateCalender.
 * selectDate then either returns the day to a caller or opens the bus list.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择乘车日期: one row per day from today (or the presale start, if later) to the presale end of
 * the start station, both inclusive. Each day is a Calendar at 00:00.
 */
public class SelectedDateActivity extends BaseActivity {

	ListView listView;
	SellStation startStation;
	EndStation endStation;
	List<Calendar> days = new ArrayList<Calendar>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.selected_date, "请选择乘车日期");
		startStation = (SellStation) getIntent().getSerializableExtra("start_station");
		endStation = (EndStation) getIntent().getSerializableExtra("endStation");
		Calendar current = (Calendar) getIntent().getSerializableExtra("currentSelectDateCalender");

		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// A presale start later than today replaces the starting day; an earlier one is ignored.
		Calendar begin = Static.getCalender(startStation.PresellBeginDate);
		if (begin.after(day)) {
			day = begin;
		}
		Calendar end = Static.getCalender(startStation.PresellEndDate);

		List<String> texts = new ArrayList<String>();
		int currentIndex = -1;
		// The loop is inclusive: a start and end on the same day give one row, and an end before
		// the start gives an empty list.
		while (!day.after(end)) {
			// Cloned because day keeps advancing; storing day itself would make every entry the
			// same object, which ends up past the last day.
			Calendar c = (Calendar) day.clone();
			days.add(c);
			texts.add(Static.dayForFormatDayAndWeekWithCalendar(c));
			// Matched on year and day of year only, so the time of day in the passed Calendar does
			// not matter.
			if (current != null && current.get(Calendar.YEAR) == c.get(Calendar.YEAR)
					&& current.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
				currentIndex = days.size() - 1;
			}
			day.add(Calendar.DATE, 1);
		}

		listView = (ListView) findViewById(R.id.selected_date_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.selected_date_row, R.id.selected_date_text, texts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectDate(days.get(position));
			}
		});
		if (currentIndex >= 0) {
			listView.setSelection(currentIndex);
		}
	}

	/**
	 * 选中日期: back to the caller with "date" when started for a result, else on to the bus list.
	 */
	void selectDate(Calendar day) {
		if (getCallingActivity() != null) {
			Intent intent = new Intent();
			intent.putExtra("date", day);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			startActivity(getIntentToBusListActivity(this, startStation, endStation, day,
					getBusSearcher(startStation, endStation, day)));
		}
	}
}
