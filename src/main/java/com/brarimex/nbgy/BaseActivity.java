/*
 * Shared base for the app's screens: subclasses call a setCustomTitleContentView overload after
 * super.onCreate to get a portrait layout, a title bar whose back button calls onBackPressed, and
 * a hidden loading dialog the user cannot cancel. The other helpers build the Intents that carry
 * the start station, end station, travel Calendar, BusSearcher and Bus between booking screens
 * under fixed extra keys. They also group stations by city, compare version strings and show
 * toasts or one-button alerts.
 */
package com.brarimex.nbgy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.BusSearcher;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.tab.BusListActivity;
import com.brarimex.nbgy.tab.EndStationActivity;
import com.brarimex.nbgy.tab.SelectedDateActivity;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BaseActivity extends FragmentActivity {
	/**
	 * 取消订单返回 
	 */
	public final static int RESULTCODE_CANCLE_ORDER = 1661;
	/**
	 * Set in onCreate from getApplication(), so it is null before super.onCreate runs, and the
	 * cast throws if the application object is of another type.
	 */
	protected NBPingYiApplication app;
	public ProgressDialog dialog;
	protected RelativeLayout baseTitleLayout;
	protected ImageButton backButton;
	protected TextView title;
	protected TextView titleTextView;

	/**
	 * 设置内容布局及带返回按钮的标题
	 * @param contentViewId
	 * @param title
	 */
	protected void setCustomTitleContentView(int contentViewId,String title) {
		// The overloads chain downward, from four arguments to three to two to one, so the layout
		// must contain backImageButton and titleTextView, plus baseTitleLayout for the colored
		// variants; findViewById returns null for a missing id and the next call on it then
		// throws.
		setCustomTitleContentView(contentViewId);
		backButton = ((ImageButton) findViewById(R.id.backImageButton));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.titleTextView = (TextView) findViewById(R.id.titleTextView);
		this.titleTextView.setText(title);
	}

	/**
	 * 
	 * @param contentViewId
	 * @param title
	 * @param titleBackgroundColorId 标题栏颜色 参见Color.xml
	 */
	protected void setCustomTitleContentView(int contentViewId,String title,int titleBackgroundColorId) {
		setCustomTitleContentView(contentViewId,title);
		this.baseTitleLayout = (RelativeLayout)findViewById(R.id.baseTitleLayout);
		baseTitleLayout.setBackgroundColor(this.getResources().getColor(titleBackgroundColorId));
	}

	/**
	 * 
	 * @param contentViewId
	 * @param title
	 * @param titleBackgroundColorId 标题栏颜色 参见Color.xml
	 * @param titleFontColorId 标题栏文字颜色 参见Color.xml
	 */
	protected void setCustomTitleContentView(int contentViewId,String title,int titleBackgroundColorId,int titleFontColorId) {
		setCustomTitleContentView(contentViewId,title,titleBackgroundColorId);
		titleTextView.setTextColor(this.getResources().getColor(titleFontColorId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (NBPingYiApplication) this.getApplication();
	}

	/**
	 * 取得选择车辆的所有已知信息的搜索条件
	 * @param fromStation 起始站点
	 * @param currentEndStation 途径站点
	 * @param selectedCalendar 乘车时间(含日期和时间)
	 * @return
	 */
	protected BusSearcher getBusSearcher(SellStation fromStation,EndStation currentEndStation,Calendar selectedCalendar) {
		// Date and time are joined by one space, which split(" ")[0] below relies on to cut out
		// the date; the hour has no leading zero while the minutes always have two digits.
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年MM月dd日 H:mm");		
		String dateStr = sdf3.format(selectedCalendar.getTime());
		BusSearcher searcher = new BusSearcher();
		searcher.fromStation = fromStation.UnitName;
		searcher.fromStationId = fromStation.UnitID;
		searcher.toStation = currentEndStation.name;
		searcher.toStationId = currentEndStation.id;
		searcher.busDate = dateStr;

		// Only when that date equals the string Static.getToday() returns are timeHour and
		// timeSplitMinutes filled from the current time split at ':'; if it returns "14:30", they
		// become "14" and "30". Other days leave both fields at their BusSearcher defaults.
		if(Static.getToday().equals(searcher.busDate.split(" ")[0])) {
			String now = Static.getCurrentTime();
			String[] hourMinutes = now.split(":");
			searcher.timeHour = hourMinutes[0];
			searcher.timeSplitMinutes = hourMinutes[1];
		}
		return searcher;
	}

	/**
	 * 获得转向目的城市
	 * @param context
	 * @param selectedStartStation
	 * @return 跳转用的Intent
	 */
	protected Intent getIntentToEndstation(Context context, SellStation selectedStartStation) {
		// The extra keys are spelled the same in every builder here and must match the keys the
		// target screens read.
		Intent intent = new Intent(context, EndStationActivity.class);
		intent.putExtra("start_station", selectedStartStation);
		return intent;
	}

	protected Intent getIntentToSelectDate(Context context, SellStation selectedStartStation, EndStation endStation) {
		Intent intent = new Intent(context, SelectedDateActivity.class);
		intent.putExtra("endStation", endStation);
		intent.putExtra("start_station", selectedStartStation);
		return intent;
	}

	/**
	 * 获得线路（车次）列表的Intent页面跳转设置
	 * @param context
	 * @param selectedStartStation
	 * @param endStation
	 * @param currentCalendar
	 * @param searcher
	 * @return
	 */
	protected Intent getIntentToBusListActivity(Context context, SellStation selectedStartStation, EndStation endStation, Calendar currentCalendar, BusSearcher searcher) {
		Intent intent = new Intent(this, BusListActivity.class);
		intent.putExtra("busDateCalender", currentCalendar);
		intent.putExtra("endStation", endStation);
		intent.putExtra("start_station", selectedStartStation);	
		intent.putExtra("busSearcher", searcher);
		return intent;
	}

	/**
	 * 获得车次详情的Intent页面跳转设置
	 * @param context 
	 * @param toClass 欲跳转Activity
	 * @param selectedStartStation 车辆始发站
	 * @param endStation 车辆终点站 
	 * @param currentCalendar 乘车时间
	 * @param selectedBus 待乘坐的车辆（班车）
	 */
	protected Intent getIntentToBusDetailActivity(Context context,Class toClass,SellStation selectedStartStation,EndStation endStation,Calendar currentCalendar, Bus selectedBus) {
		// Changes the caller's Bus object itself, filling in the start station name before it is
		// packed.
		selectedBus.startStationName = selectedStartStation.UnitName;
		Intent intent = new Intent(context, toClass);
		intent.putExtra("bus", selectedBus);
		intent.putExtra("busDateCalender", currentCalendar);
		intent.putExtra("endStation", endStation);
		intent.putExtra("start_station", selectedStartStation);		
		return intent;
	}

	/**
	 * 获得以城市名为关键字的所有车站点的HashMap
	 * @param stationList
	 * @return
	 */
	protected HashMap<String, ArrayList<SellStation>> getCityMap(List<SellStation> stationList) {
		// Each station is appended to the list for its CityName, and that list is created the
		// first time the city is seen, so stations keep their input order within a city. An empty
		// input gives an empty map, and a null CityName becomes a null key.
		HashMap<String, ArrayList<SellStation>> cityMap = new HashMap<String, ArrayList<SellStation>>();
		String tempCity="";
		SellStation tempStation=null;
		for(int i = 0; i<stationList.size();i++) {
			tempStation = stationList.get(i);
			tempCity = tempStation.CityName;
			if(cityMap.containsKey(tempCity)) {
				cityMap.get(tempCity).add(tempStation);
			}else{
				ArrayList<SellStation> ss = new ArrayList<SellStation>();
				ss.add(tempStation);
				cityMap.put(tempCity, ss);
			}
		}
		return cityMap;
	}

	/**
	 * 获得城市的列表
	 * @param stationList
	 * @return
	 */
	protected ArrayList<String> getCityList(ArrayList<SellStation> stationList) {
		ArrayList<String> cityList = new ArrayList<>();
		// Each city appears once, in the HashMap's iteration order rather than the order in which
		// cities first appear in stationList.
		HashMap<String, ArrayList<SellStation>> cityMap =  this.getCityMap(stationList);
		Set<String> keyset = cityMap.keySet();
		for(String key:keyset) {
			cityList.add(key);
		}
		return cityList;		
	}
	/**
	 * 竖屏设置内容布局，并准备加载中对话框
	 * @param contentViewId
	 */
	protected void setCustomTitleContentView(int contentViewId) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(contentViewId);
		
		// Because setCancelable(false) stops the user from cancelling this dialog, code that shows
		// it must also dismiss it.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载中,请稍候......");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	protected boolean isFirstVersionLessThanSecondVersion(String first,String second) {
		// split takes a regex, hence the escaped dot. Only the first two parts are compared, as
		// integers: "3.9" against "3.12" gives true since 9 < 12, while "3.12.5" against "3.12.9"
		// gives false because the third part is ignored. A non-numeric part throws
		// NumberFormatException, and equal first parts need a second part in both strings.
		String [] firstWords = first.split("\\.");
		String [] secondWords = second.split("\\.");
		int first0 = Integer.valueOf(firstWords[0]);
		int second0 = Integer.valueOf(secondWords[0]);
		if(first0<second0) {
			return true;
		}
		else if(first0 == second0){
			int first1 = Integer.valueOf(firstWords[1]);
			int second1 = Integer.valueOf(secondWords[1]);
			if(first1<second1) {
				return true;
			}
		}
		return false;

	}
	
	public void printToast(String msg){
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}
	public void printDialog(String msg,Context context){		
		// A non-cancelable alert with a single "确定" button; with a null listener the button only
		// dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", null);
		AlertDialog	alert = builder.create();
		alert.show();		
	}
	public void printDialog(String msg,Context context,DialogInterface.OnClickListener cl){		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", cl);
		AlertDialog	alert = builder.create();
		alert.show();		
	}
	
	/**
	 * 返回主页
	 * @param view
	 */
	public void showHomePage(View view){
		Intent intent = new Intent(this, StartActivity.class);
		// If StartActivity is already in the task, CLEAR_TOP finishes every activity above it
		// instead of stacking more screens on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		onBackPressed();
	}
	
	/**
	 * Dialog button listener that returns to the home screen; it passes null as the View, which
	 * showHomePage does not read.
	 */
	public class ShowHomeListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			showHomePage(null);
		}
		
	}
}
