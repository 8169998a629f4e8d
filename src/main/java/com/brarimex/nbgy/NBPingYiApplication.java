/*
 * Holds process-wide state as statics: MyParam fills the platform settings and API addresses, and
 * screens read and write the shared station list, account, help list and cache flags. Callers poll
 * two independent 30-minute clocks by pairing each should-update method with its update method.
 * onCreate records the device ID and seeds the help list, and MyGeneralListener only logs the map
 * engine's callbacks.
 */
package com.brarimex.nbgy;

import android.app.Application;
import android.provider.Settings;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.models.HelpContent;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: platform settings (filled by MyParam), the API addresses built from ROOT_URL,
 * the data shared by the screens and the refresh clocks of the home screen.
 */
public class NBPingYiApplication extends Application {
	/**
	 * 接口地址、首页资讯的刷新间隔
	 */
	private static final long API_UPDATE_INTERVAL = 30 * 60 * 1000;

	// 平台参数, MyParam.Init
	public static String PARTNER_ID = "";
	public static String S_KEY = "";
	public static String DES_KEY = "";
	public static String GET_URL = "";
	public static String GET_URL_ID = "";
	public static String VesionType = "";
	public static boolean IfValain = true;

	// 接口地址, MyParam.initApi
	public static String ROOT_URL = "";
	/**
	 * These have no initializer, so each stays null until it is assigned, and a loader built
	 * before then is given a null address.
	 */
	public static String Get_ClientVersion;
	public static String Get_ServerTime;
	public static String ENTER_GET_NEWS;
	public static String Get_News;
	public static String GET_SEAT_TYPES;
	public static String GET_USER_CAN_SALE_DAYS;
	public static String GET_SELL_STATION;
	public static String GET_END_STATION;
	public static String GET_HOT_STATION;
	public static String GET_BUS4;
	public static String MAKE_ORDER2;
	public static String Get_Order_Status;
	public static String GET_ORDER;
	public static String GET_QUERY_ORDER2;
	public static String GET_RETURN_FEE;
	public static String GET_RETURNORDER2;
	public static String GET_BANK_TYPE;

	// 客户端版本
	public static String ClientVersion = "";
	public static String ClientNewVersion = "";
	public static String ClientMinVersion = "";
	public static String apkDownloadUrl = "";

	public static ArrayList<SellStation> stationList = new ArrayList<SellStation>();
	/**
	 * Null until assigned elsewhere; SellStation.getEmptySellStation checks for null before
	 * reading its SellUnits.
	 */
	public static Account Account;
	public static String DeviceId;
	public static ESoftType SoftType;

	/**
	 * 购票须知、热门站点缓存的有效期(毫秒)
	 */
	public static long gpxzCacheTimeout = 24 * 60 * 60 * 1000;
	/**
	 * The hot-station flag makes EndStationActivity skip its cache, and that screen clears the
	 * flag only after a successful reload.
	 */
	public static boolean apiHotStationForceUpdateFlag = false;
	public static boolean apiGpxzForceUpdateFlag = false;

	public static List<HelpContent> helps = new ArrayList<HelpContent>();

	public enum ESoftType {
		宁波移动, 芜湖运泰
	}

	public String newsWelcome = "";
	public String newsHome = "";
	public BMapManager mBMapManager = null;

	/**
	 * Both clocks start at 0, so the first should-update call on each returns true.
	 */
	private long lastUpdateTime = 0;
	private long lastEnterNewsUpdateTime = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Sent as ttpId when PayOrderNBActivity makes an order.
		DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Cleared first so the three entries are not duplicated on the shared static list.
		helps.clear();
		helps.add(new HelpContent("购票流程", "help_buy.html"));
		helps.add(new HelpContent("退票说明", "help_refund.html"));
		helps.add(new HelpContent("版本更新", ""));
	}

	/**
	 * Returns true once more than 1,800,000 ms have passed since updateLastUpdateTime. For
	 * example, it returns false 29 minutes after that call and true 31 minutes after.
	 */
	public boolean shouldUpdateApi() {
		return System.currentTimeMillis() - lastUpdateTime > API_UPDATE_INTERVAL;
	}

	public void updateLastUpdateTime() {
		lastUpdateTime = System.currentTimeMillis();
	}

	public boolean shouldUpdateEnterGetNewsApi() {
		return System.currentTimeMillis() - lastEnterNewsUpdateTime > API_UPDATE_INTERVAL;
	}

	public void updateLastEnterNewsUpdateTime() {
		lastEnterNewsUpdateTime = System.currentTimeMillis();
	}

	/**
	 * 地图引擎的网络和授权回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Static.printLog("map network state " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Static.printLog("map permission state " + iError);
		}
	}
}
