/*
 * Reads a properties asset into static settings of NBPingYiApplication and hands the same
 * key/value map to the UnionPay and CCBC config classes. Init reads param.properties and TesInit
 * reads the UAT file. initApi works separately: it builds the API addresses by appending method
 * names to ROOT_URL. ROOT_URL must therefore be set before initApi is called, because its value is
 * read at call time.
 */
package com.brarimex.nbgy.utils;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.unionpay.utils.UpmpConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the platform settings from the assets and builds the API addresses from ROOT_URL.
 */
public class MyParam {

	public static void Init(NBPingYiApplication app) {
		load(app, "param.properties");
	}

	public static void TesInit(NBPingYiApplication app) {
		load(app, "param_uat.properties");
	}

	private static void load(NBPingYiApplication app, String fileName) {
		Properties properties = new Properties();
		try {
			// If the asset is missing or unreadable, the IOException is only printed and
			// properties stays empty. Every setting then takes its default below, and both configs
			// get an empty map.
			properties.load(new InputStreamReader(app.getAssets().open(fileName), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The copy hands the payment configs every key in the file, not only the ones read into
		// fields here.
		Map<String, String> maps = new HashMap<String, String>();
		for (String key : properties.stringPropertyNames()) {
			maps.put(key, properties.getProperty(key));
		}
		NBPingYiApplication.PARTNER_ID = properties.getProperty("partner.id", "");
		NBPingYiApplication.S_KEY = properties.getProperty("s.key", "");
		NBPingYiApplication.DES_KEY = properties.getProperty("des.key", "");
		NBPingYiApplication.GET_URL = properties.getProperty("get.url", "");
		NBPingYiApplication.GET_URL_ID = properties.getProperty("get.url.id", "");
		NBPingYiApplication.VesionType = properties.getProperty("version.type", "");
		// A missing if.valain key yields true. Any present value other than true, case ignored,
		// yields false.
		NBPingYiApplication.IfValain = Boolean.parseBoolean(properties.getProperty("if.valain", "true"));
		UpmpConfig.Init(maps);
		CCBCConfig.Init(maps);
	}

	public static void initApi(NBPingYiApplication app) {
		// The root is read once here, so addresses change only when initApi runs again after
		// ROOT_URL changes. A root ending in /api/ gives addresses like .../api/GetBus4.
		String root = NBPingYiApplication.ROOT_URL;
		NBPingYiApplication.Get_ClientVersion = root + "GetClientVersion";
		NBPingYiApplication.Get_ServerTime = root + "GetServerTime";
		NBPingYiApplication.ENTER_GET_NEWS = root + "EnterGetNews";
		NBPingYiApplication.Get_News = root + "GetNews";
		NBPingYiApplication.GET_SEAT_TYPES = root + "GetSeatTypes";
		NBPingYiApplication.GET_USER_CAN_SALE_DAYS = root + "GetUserCanSaleDays";
		NBPingYiApplication.GET_SELL_STATION = root + "GetSellStation";
		NBPingYiApplication.GET_END_STATION = root + "GetEndStation";
		NBPingYiApplication.GET_HOT_STATION = root + "GetHotStation";
		NBPingYiApplication.GET_BUS4 = root + "GetBus4";
		NBPingYiApplication.MAKE_ORDER2 = root + "MakeOrder2";
		NBPingYiApplication.Get_Order_Status = root + "GetOrderStatus";
		NBPingYiApplication.GET_ORDER = root + "GetOrder";
		NBPingYiApplication.GET_QUERY_ORDER2 = root + "GetQueryOrder2";
		NBPingYiApplication.GET_RETURN_FEE = root + "GetReturnFee";
		NBPingYiApplication.GET_RETURNORDER2 = root + "ReturnOrder2";
		NBPingYiApplication.GET_BANK_TYPE = root + "GetBankType";
	}
}
