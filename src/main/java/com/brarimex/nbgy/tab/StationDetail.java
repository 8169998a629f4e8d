/*
 * Shows a three-day weather forecast for the city passed in the intent and, when Static.HAS_MAP is
 * on, marks the station's address on a Baidu map. onCreate makes sure the shared BMapManager
 * exists, wires up the map, then requests the weather JSON. Only after a successful forecast does
 * it fill the lunar date and the three day rows and start geocoding the address. The geocode
 * listener then centres the map and places one tappable marker whose popup shows the station name.
 * The map fields stay null when HAS_MAP is off, which is why every map call, including the
 * lifecycle forwarding, checks that flag first.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.TemperatureCity;
import com.brarimex.nbgy.models.TemperatureDays;
import com.brarimex.nbgy.models.TemperatureToday;
import com.brarimex.nbgy.utils.Lunar;
import com.brarimex.nbgy.utils.Static;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class StationDetail extends BaseActivity {
	
	private MapView mMapView = null;
    private MapController mMapController = null;
    private MKSearch mkSearch = null;
    private PopupOverlay   pop  = null;
    
    private String stationName = "";
    private String cityName = "";
    private String address = "";
    /**
     * The single %s is replaced by the URL-encoded city name, and the formatted text overwrites
     * this field, so the format step must run only once per instance.
     */
    private String templateUrl = "http://api.map.baidu.com/telematics/v3/weather?location=%s&output=json&ak=YOUR_BAIDU_API_KEY";
	/**
	 * The BMapManager is created before the layout is set, so it already exists when the layout
	 * holding the map view is inflated; it lives on the application object and later activities
	 * reuse it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( Static.HAS_MAP && app.mBMapManager == null) {

			 app.mBMapManager = new BMapManager(getApplicationContext());
			 app.mBMapManager.init(new NBPingYiApplication.MyGeneralListener());
		}
		setCustomTitleContentView(R.layout.station_detail, "天气预报");
		// The city name serves both as the weather location and as the city that scopes the
		// address geocode.
		stationName = this.getIntent().getStringExtra("station");
		cityName = this.getIntent().getStringExtra("city");
		address = this.getIntent().getStringExtra("address");
		
		if (Static.HAS_MAP) {
			mMapView = (MapView)findViewById(R.id.bmapsView);
			mMapView.invalidate();
			mMapView.setBuiltInZoomControls(true);
			mMapController = mMapView.getController();
			mMapController.setZoom(15);
			
			// One popup overlay is shared by every marker tap and hidden again by taps elsewhere
			// on the map.
			pop = new PopupOverlay(mMapView,null);
			
			mkSearch = new MKSearch();
		}
		
		cityTextView = (TextView)this.findViewById(R.id.cityTextView);
		cityTextView.setText(cityName);
		lunarTextView = (TextView)this.findViewById(R.id.nongliTextView);
		
		
		todayLayout = (LinearLayout)this.findViewById(R.id.todayLayoutId);
		tommorrowLayout = (LinearLayout)this.findViewById(R.id.tommorrowLayoutId);
		nextTommorrowLayout = (LinearLayout)this.findViewById(R.id.nextTomorrowLayoutId);
		
		
		// The request is asynchronous; onStart shows the progress dialog, and both onSuccess and
		// onFailure dismiss it.
		try {
			templateUrl = String.format(templateUrl, URLEncoder.encode(cityName, "UTF-8"));
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.get(templateUrl,
					new AjaxCallBack<Object>(){

						@Override
						public void onStart() {
							super.onStart();
							dialog.show();
						}

						// Gson maps the JSON into TemperatureToday; a null results list ends here
						// with a toast, before any view is touched or geocoding starts.
						@Override
						public void onSuccess(Object result) {
							dialog.dismiss();
							String jsonString = (String)result;
							Gson gson = new Gson();
							TemperatureToday temperatureToday = gson.fromJson(jsonString, TemperatureToday.class);
							if (temperatureToday.getResults() == null){
								printToast("没有找到天气数据!");
								return ;
							}
							List<TemperatureDays> temperatureDays ;
							
							// The response date is parsed into a Calendar for the lunar text; if
							// parsing fails, getCurrentCalendar keeps the device's current time.
							String date = temperatureToday.getDate();
							Calendar calendar = getCurrentCalendar(date);
							Lunar lunar = new Lunar(calendar);
							
							lunarTextView.setText("农历" + lunar.noYearString());
							
							TemperatureCity temperatureCity = temperatureToday.getResults().get(0);
							
							// Entries 0, 1 and 2 of the first result's weather_data fill today,
							// tomorrow and the day after, and the second and third get a suffix
							// appended to their date text.
							temperatureDays = temperatureCity.getWeather_data();
							
							updateLayout(todayLayout, temperatureDays.get(0),"");
							updateLayout(tommorrowLayout, temperatureDays.get(1),"(明天)");
							updateLayout(nextTommorrowLayout, temperatureDays.get(2), "(后天)");
							// Geocoding is chained after the forecast, so a failed weather request
							// also leaves the map uncentred and without a marker.
							if( Static.HAS_MAP){
								mkSearch.init(app.mBMapManager, new MySearchListener());
								mkSearch.geocode(address, cityName);
							}
						}
						

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dialog.dismiss();
							printToast(strMsg);
						}

					}
			);
		} catch (UnsupportedEncodingException e) {
			printToast("地名输入不正确");
		}
	}
	private TextView cityTextView;
	private TextView lunarTextView;
	private LinearLayout todayLayout;
	private LinearLayout tommorrowLayout;
	private LinearLayout nextTommorrowLayout;
	
	private void createMap(){
		
	}
	
	/**
	 * Expects a dash-separated year-month-day string; on a ParseException it prints the stack
	 * trace and returns a Calendar still set to now.
	 */
	private Calendar getCurrentCalendar(String date){
		Calendar calendar = Calendar.getInstance();
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date currentDate = sdf.parse(date);
			calendar.setTime(currentDate);
		}catch(ParseException e){
			e.printStackTrace();
		}
		
		return calendar;
	}
	/**
	 * Depends on the fixed child order of the day layout: 0 date text, 1 icon image, 2
	 * temperature, 3 weather, 4 wind. Reordering the XML makes these casts throw
	 * ClassCastException. The icon is loaded asynchronously from the day picture URL through a
	 * FinalBitmap created on each call.
	 */
	protected void updateLayout(LinearLayout layout, TemperatureDays temperatureDay, String append){
		TextView dayTextView = (TextView)layout.getChildAt(0);
		TextView temperatureTextView = (TextView)layout.getChildAt(2);
		TextView weatherTextView = (TextView)layout.getChildAt(3);
		TextView windTextView = (TextView)layout.getChildAt(4);
		
		ImageView iconImageView = (ImageView)layout.getChildAt(1);
		
		dayTextView.setText(temperatureDay.getDate()+append);
		temperatureTextView.setText(temperatureDay.getTemperature());
		weatherTextView.setText(temperatureDay.getWeather());
		windTextView.setText(temperatureDay.getWind());
		FinalBitmap fb = FinalBitmap.create(this);
		fb.display(iconImageView , temperatureDay.getDayPictureUrl());
	}
	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at the
	 * origin with that size lets the drawing cache hold the whole view. The returned bitmap is the
	 * view's own drawing cache.
	 */
	public static Bitmap convertViewToBitmap(View view){
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
       //调用下面代码，否则图片会出现部分内容没有绘制出来
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
	

    /**
     * Arguments are in microdegrees as returned by getLatitudeE6 and getLongitudeE6, e.g. 29.87
     * degrees arrives as 29870000.
     */
    private void moveToPoint(int cLat,int cLon){
    	GeoPoint  p = new GeoPoint(cLat, cLon);
        mMapController.setCenter(p);
    }

	/**
	 * mMapView exists only when HAS_MAP is set, so every lifecycle forward is guarded by that
	 * flag.
	 */
	@Override
	protected void onPause() {
		if(Static.HAS_MAP){
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(Static.HAS_MAP) {
			mMapView.onResume();
		}
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		if(Static.HAS_MAP) {
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(Static.HAS_MAP)
			mMapView.onSaveInstanceState(outState);
	}
	 @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(Static.HAS_MAP)
			mMapView.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * A tap on a marker renders pop_view, with its text set to the item's title, into a bitmap and
	 * shows it at the marker's point, returning true to consume the tap. A tap anywhere else hides
	 * the popup and returns false so the map can handle it.
	 */
	class OverlayTest extends ItemizedOverlay<OverlayItem>{

		private Context mContext;

		public OverlayTest(Drawable mark, MapView mapView, Context context)  {
			super(mark, mapView);
			mContext = context;
		}
		@Override
        protected boolean onTap(int index) {
        	OverlayItem item = getItem(index);
        	View popview = LayoutInflater.from(mContext).inflate(R.layout.pop_view, null);
            TextView TestText = (TextView) popview.findViewById(R.id.test_text);
            TestText.setText(item.getTitle());
        	Bitmap  popbitmap =convertViewToBitmap(popview); 
        	pop.showPopup(popbitmap,
        			item.getPoint(),
        			32);
        	super.onTap(index);
        	return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView){
            if (pop != null){
            	pop.hidePop();
            }
            super.onTap(pt, mapView);
            return false;
        }
	}
	/**
	 * Only onGetAddrResult acts; the other search callbacks are empty because this screen only
	 * geocodes.
	 */
	public class MySearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 100: no result found
			if(error == 100){
				printToast("抱歉，未找到结果");
	        }else if (error == 0 && res != null){

	        	// Runs only when the error code is 0 and the result is non-null: it centres the
	        	// map on the geocoded point, then builds one marker titled with the station name.
	        	moveToPoint(res.geoPt.getLatitudeE6(),res.geoPt.getLongitudeE6());
	   
	   
	            OverlayItem item1 = new OverlayItem(res.geoPt, stationName, "item1");

	            // The same drawable serves as the overlay's default mark and as the item's own
	            // marker.
	            Drawable mark= getResources().getDrawable( R.drawable.icon_gcoding );
	              
	            item1.setMarker(mark);
	            
	            
	            OverlayTest itemOverlay = new OverlayTest(mark, mMapView, StationDetail.this);
	            // Clearing before adding leaves exactly one marker overlay, even if a geocode
	            // result is delivered more than once.
	            mMapView.getOverlays().clear();
	            mMapView.getOverlays().add(itemOverlay);

	            itemOverlay.addItem(item1);

	            mMapView.refresh();
	        }else{
	        	printToast("搜索出错啦..");
	        }
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
			
		}
		
	}

	
}
