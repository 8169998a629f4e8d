/*
 * Keeps a local SQLite cache for the app: saved ticket orders, one cached station record, refresh
 * timestamps per URL, and ID card entries. Every public method opens the database through
 * getDataTable, runs one or two statements with values bound as text by asText, then closes it, so
 * no connection stays open between calls. The handle in the static mSQLiteDatabase is replaced on
 * each open. A method that calls hasUrl must therefore finish that call before opening its own
 * handle, because hasUrl closes the shared one. The inner DBopenHelper builds all four tables, and
 * rebuilds them empty when the schema version moves to 6.
 */
package com.brarimex.nbgy.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.Order;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteHelper extends Activity {
	/**
	 * Lazily created single instance, built with plain new rather than by the Android framework.
	 */
	private static SqliteHelper sqlite_instance;
		
	protected static String DBNAME = "ST6SellTicket.db";
	
	private static String TABLE_URL_CACHE = "URL_CACHE";
	
	private static String TABLE_ORDER_CACHE = "ORDER_CACHE";
	
	private static String TABLE_STATION_CACHE = "STATION_CACHE";
	
	private static String TABLE_INFO = "IDCARD";
	
	public static SqliteHelper getSqliteaHelper() {
		if (sqlite_instance == null) {
			sqlite_instance = new SqliteHelper();
		}
		return sqlite_instance;
	}	

	/**
	 * Passed to DBopenHelper; a database file with a lower stored version triggers onUpgrade,
	 * which acts only when this value is 6.
	 */
	public final static int VERSION = 6;

	// 当前打开的数据库
	private static SQLiteDatabase mSQLiteDatabase = null; 

	private void getDataTable(Context context) {	// 打开数据库(含升级判断),只要用到数据库的地方都要执行.
		// A new helper is made on each call; getWritableDatabase runs onCreate or onUpgrade first
		// when the file is new or its version is lower.
		DBopenHelper dbopenhelper = new DBopenHelper(context, DBNAME);
		mSQLiteDatabase = dbopenhelper.getWritableDatabase();
	}

	// 绑定参数按文本传入,与原先拼接进SQL的文本一致(null 记为 "null")
	private static String[] asText(Object... values) {
		String[] texts = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// String.valueOf turns null into the text "null" and numbers into decimal text, so an
			// int type of 2 is bound as "2".
			texts[i] = String.valueOf(values[i]);
		}
		return texts;
	}


	// 保存订单
	public void saveOrder(Order order, Context context) {
		// buytime is the table's primary key and receives Static.getNow() rather than a value from
		// the order, so saving two orders with the same timestamp makes execSQL throw a constraint
		// exception.
		String sql_order = String
				.format("INSERT INTO %s (orderid,orderstatus,buytime, busid, bustime,busprice,startname,endname,IDCard,TelPhone,fullticketcount,halfticketcount,childticketcount,routername, typename, vehiclemodel,CheckGate)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						TABLE_ORDER_CACHE);
		getDataTable(context);
		mSQLiteDatabase.execSQL(sql_order, asText(order.getOrderID(),
						order.getOrderStatus(), Static.getNow(),
						order.getBusID(), order.getBusTime(),
						order.getBusPrice(), order.getStartName(),
						order.getEndName(), order.idCard, order.telphone,
						order.fullTicketCount, order.halfTicketCount,
						order.childTicketCount, order.routerName,
						order.typeName, order.vehicleModel, order.CheckGate));
		mSQLiteDatabase.close();
	}

	// 添加点缓存:先清空表后增加
	public void addOrEditorURL(String id, String name, String areaCode,
			String areaName, String sellStationCode, String cityCode,
			String areaType, String cityName, String provinceCode,
			String provinceName, String letter, String abbreviation,
			String unitid, String unitname, Context context) {
		String sql_site = String
				.format("INSERT INTO %s (id,name,areaCode,areaName,sellStationCode,cityCode,areaType,cityName,provinceCode,provinceName,letter," +
						"abbreviation,unitID,unitName) values(?, ?, ?,?, ?, ?,?, ?, ?,?, ?, ?,?,?)",
						TABLE_STATION_CACHE);

		String sql_delete = String.format("DELETE FROM %s ",
				TABLE_STATION_CACHE);

		getDataTable(context);
		// Emptying the table first means it holds only the station inserted by this call
		// afterwards.
		mSQLiteDatabase.execSQL(sql_delete);
		mSQLiteDatabase.execSQL(sql_site, asText(id, name, areaCode, areaName,
						sellStationCode, cityCode, areaType, cityName,
						provinceCode, provinceName, letter, abbreviation,
						unitid, unitname));
		mSQLiteDatabase.close();
	}

	public void addOrUpdateURL(String url, Context context) {
		String sql = String.format(
				"INSERT INTO %s (key,last_refresh_time) values(?,?)",
				TABLE_URL_CACHE);
		// The insert arguments are the default; the update branch swaps their order to match its
		// placeholders, time first and key second.
		String[] args = asText(url, Static.getNow());
		// hasUrl opens and closes the shared handle itself, so it has to run before getDataTable
		// opens the handle used below.
		if (hasUrl(url, context)) {
			sql = String.format("UPDATE %s Set last_refresh_time = ? where key = ?",
					TABLE_URL_CACHE);
			args = asText(Static.getNow(), url);
		}
		getDataTable(context);
		mSQLiteDatabase.execSQL(sql, args);
		mSQLiteDatabase.close();
	}

	// 是否存在此神奇的点
	public boolean hasStation(String id, Context context) {
		getDataTable(context); // 获取操作表
		boolean result = false;
		String sql = String.format("select * from %s where id=?;",
				TABLE_STATION_CACHE);

		Cursor cursor = mSQLiteDatabase.rawQuery(sql, asText(id));
		// id is the primary key, so the count is 0 or 1.
		if (cursor.getCount() != 0)
			result = true;
		mSQLiteDatabase.close();
		cursor.close();
		return result;
	}

	// 判断是否已经缓存过此数据
	public boolean hasUrl(String url, Context context) {
		getDataTable(context); // 获取操作表
		boolean result = false;
		String sql = String.format("select * from %s where key=?;",
				TABLE_URL_CACHE);

		Cursor cursor = mSQLiteDatabase.rawQuery(sql, asText(url));
		if (cursor.getCount() != 0)
			result = true;
		mSQLiteDatabase.close();
		cursor.close();
		return result;
	}

	// 更新订单状态
	public void updateOrder(String orderid, String orderStatus, Context context) {
		getDataTable(context); // 获取操作表

		String sql = String.format(
				"update %s set orderstatus = ? where orderid=?;",
				TABLE_ORDER_CACHE);
		// An unknown orderid matches no row and the call completes without error.
		mSQLiteDatabase.execSQL(sql, asText(orderStatus, orderid));
		mSQLiteDatabase.close();
	}

	// 是否超过刷新时间
	public boolean shouldRefreshData(String url, Context context) {
		boolean shouldRefresh = false;
		// hasUrl and getLastRefreshTime each open and close the database on their own.
		if (!this.hasUrl(url, context)) { // 若不存在数据，则肯定需要刷新
			shouldRefresh = true;
		} else { // 若是存在
			String lastTime = this.getLastRefreshTime(url, context);
			try {
				String private_pattern = "yyyy-MM-dd HH:mm:ss";
				DateFormat df = new SimpleDateFormat(private_pattern);
				Date privatesystemdate = df.parse(Static.getNow());
				Date privatelastdate = df.parse(lastTime);
				long l = privatesystemdate.getTime() - privatelastdate.getTime();
				// Integer division by the milliseconds in a day: a gap of 23h59m gives 0 and no
				// refresh, while exactly 24h gives 1 and a refresh.
				long day1 = l / (24 * 60 * 60 * 1000);
				if (day1 >= 1) {
					shouldRefresh = true;
				}
			} catch (ParseException e) {

				// If either timestamp fails to parse, shouldRefresh stays false and the cached
				// data is treated as fresh.
				e.printStackTrace();
			}
		}
		return shouldRefresh;
	}

	// 根据URL其最后刷新日期
	private String getLastRefreshTime(String url, Context context) {
		getDataTable(context); // 获取操作表

		String data = ""; // 返回值
		String sql = String.format(
				"select last_refresh_time from %s where key=?;",
				TABLE_URL_CACHE);

		Cursor cursor = mSQLiteDatabase.rawQuery(sql, asText(url));

		// key is the primary key, so at most one row comes back; with no row the method returns
		// the empty string.
		if (cursor.moveToFirst())
			do {
				data = cursor.getString(0); // 返回的值
			} while (cursor.moveToNext());

		cursor.close();
		mSQLiteDatabase.close();
		return data;

	}

	// 读取缓存的点信息
	public List<EndStation> get_cache_content(Context context) {
		getDataTable(context); // 获取操作表
		String sql = String.format("select * from %s ;", TABLE_STATION_CACHE);
		List<EndStation> ends = new ArrayList<EndStation>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst())
			do {
				EndStation endstation = new EndStation();
				// Columns are read by position, which follows the column order in
				// createVersion6Db; reordering the table there shifts every field here.
				endstation.id = cursor.getString(0);
				endstation.name = cursor.getString(1);
				endstation.areaCode = cursor.getString(2);
				endstation.areaName = cursor.getString(3);
				endstation.sellStationCode = cursor.getString(4);
				endstation.cityCode = cursor.getString(5);
				endstation.areaType = cursor.getString(6);
				endstation.cityName = cursor.getString(7);
				endstation.provinceCode = cursor.getString(8);
				endstation.provinceName = cursor.getString(9);
				endstation.setLetter(cursor.getString(10));
				endstation.setAbbreviation(cursor.getString(11));
				endstation.unitID = cursor.getString(12);
				endstation.unitName = cursor.getString(13);
				ends.add(endstation);
			} while (cursor.moveToNext());

		cursor.close();
		mSQLiteDatabase.close();
		return ends;

	}

	// 读取订单
	public List<Order> get_cache_order(Context context, boolean ifall,
			String fromdate) {
		getDataTable(context); // 获取操作表
		List<Order> orders = new ArrayList<Order>();

		// The status filter embeds Static.NoPay as literal text, and the date filter adds a
		// placeholder. The same fromdate test at the rawQuery call decides whether an argument is
		// bound, so the placeholder count and the argument count always agree.
		String sql = String.format(
				"select * from %s where 1=1 %s %s order by buytime desc;",
				TABLE_ORDER_CACHE,
				(ifall ? "" : " and orderstatus = '"
						+ Static.NoPay + "'"),
				(fromdate == "" ? "" : " and buytime >= ?"));
		Log.i("info", sql);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql,
				fromdate == "" ? null : asText(fromdate));
		if (cursor.moveToFirst())
			do {
				Order order = new Order();
				// Position 0 is buytime because select * returns the table's declared order, not
				// the named-column order saveOrder inserts with.
				order.setBuyTime(cursor.getString(0));
				order.setBusID(cursor.getString(1));
				order.setBusTime(cursor.getString(2));
				order.setBusPrice(cursor.getString(3));
				order.setStartName(cursor.getString(4));
				order.setEndName(cursor.getString(5));
				order.setOrderID(cursor.getString(6));
				order.setOrderStatus(cursor.getString(7));
				order.idCard = cursor.getString(8);
				order.telphone = cursor.getString(9);
				order.fullTicketCount = cursor.getString(10);
				order.halfTicketCount = cursor.getString(11);
				order.childTicketCount = cursor.getString(12);
				order.routerName = cursor.getString(13);
				order.typeName = cursor.getString(14);
				order.vehicleModel = cursor.getString(15);
				order.CheckGate = cursor.getString(16);
				orders.add(order);
			} while (cursor.moveToNext());

		cursor.close();
		mSQLiteDatabase.close();
		return orders;

	}

	/**
	 * Produces second-resolution text such as 2-digit fields, most significant first, so sorting
	 * create_time as text in getPeopleInfo also sorts by time.
	 */
	private String getNow() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}

	public void addPeopleInfo(String idcard, int type, Context context) {
		String now = getNow();
		String sql = String.format(
				"insert into %s (id,type,create_time) values(?,?, ?)", TABLE_INFO);
		String delsql = String.format("delete from %s where id = ?",
				TABLE_INFO);
		getDataTable(context); // 获取操作表
		// Deleting first lets an existing idcard be re-added with a fresh create_time and possibly
		// a new type, instead of failing on the primary key.
		mSQLiteDatabase.execSQL(delsql, asText(idcard));
		mSQLiteDatabase.execSQL(sql, asText(idcard, type, now));
		mSQLiteDatabase.close();
	}

	// 读取card
	public List<String> getPeopleInfo(Context context, int type) {
		List<String> strs = new ArrayList<String>();
		String sql = String
				.format("select * from %s where type = %s order by create_time DESC", TABLE_INFO,
						type);
		getDataTable(context);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst())
			do {
				strs.add(cursor.getString(0));
			} while (cursor.moveToNext());

		cursor.close();
		mSQLiteDatabase.close();
		return strs;
	}

	// 清除card
	public void clearPeopleInfo(Context context) {
		String sql = "delete from "+ TABLE_INFO;
		getDataTable(context);
		mSQLiteDatabase.execSQL(sql);
		mSQLiteDatabase.close();
	}

	private class DBopenHelper extends SQLiteOpenHelper {

		// context 上下文 name数据库名字 factory 游标工厂 version数据库版本
		public DBopenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DBopenHelper(Context context, String name) {
			this(context, name, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not yet exist, and builds the version 6 schema
			// directly.
			createVersion6Db(db);
		}

		private void createVersion6Db(SQLiteDatabase db) {
			
			String createstation = "CREATE TABLE IF NOT EXISTS " + TABLE_STATION_CACHE + "( " + "id varchar(20) PRIMARY KEY, "
					+ " name varchar(40)," + "areaCode varchar(40)," + "areaName varchar(50),"
					+ "sellStationCode varchar(40)," + "cityCode varchar(20)," + "areaType varchar(20),"
					+ "cityName varchar(50)," + "provinceCode varchar(30)," + "provinceName varchar(30),"
					+ "letter varchar(10)," + "abbreviation varchar(40),"
					+ "unitID varchar(40)," + "unitName varchar(100)" + ");";
			
			// buytime is the primary key, and the ticket-count and route columns default to the
			// empty string when an insert omits them.
			String createorder = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_CACHE + "("
					+ "buytime datetime PRIMARY KEY, " + "busid varchar(20)," + "bustime varchar(20),"
					+ "busprice varchar(200)," + "startname varchar(50)," + "endname varchar(20),"
					+ "orderid varchar(30)," + "orderstatus varchar(30)," + "IDCard varchar(30),"
					+ "TelPhone varchar(20)," + "fullticketcount varchar(30) default '' , "
					+ "halfticketcount varchar(30) default '', " + "childticketcount varchar(30) default '', "
					+ "routername varchar(30) default '' , " + "typename varchar(30) default '', "
					+ "vehiclemodel varchar(30) default ''," + "CheckGate varchar(30)" + ");";
			
			String createurl = "CREATE TABLE IF NOT EXISTS " + TABLE_URL_CACHE + "( " + "key varchar(400) PRIMARY KEY, "
					+ "last_refresh_time datetime" + ");";
			
			String createidcard = "CREATE TABLE IF NOT EXISTS " + TABLE_INFO
					+ "( " + "id varchar(30) PRIMARY KEY," + "type int, "
					+ "create_time datetime" + ");";
			db.execSQL(createidcard);
			db.execSQL(createstation);
			db.execSQL(createorder);
			db.execSQL(createurl);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any upgrade that targets version 6 drops all four tables and recreates them empty,
			// discarding cached orders, stations, URL times and ID entries; any other target
			// version leaves the database unchanged.
			if (newVersion == 6) {
				String sql6_deleteperson = "DROP TABLE " + TABLE_INFO;
				String sql6_deleteorder = "DROP TABLE " + TABLE_ORDER_CACHE;
				String sql6_deleteurl = "DROP TABLE " + TABLE_URL_CACHE;
				String sql6_deletestation = "DROP TABLE " + TABLE_STATION_CACHE;
				db.execSQL(sql6_deleteperson);
				db.execSQL(sql6_deleteorder);
				db.execSQL(sql6_deleteurl);
				db.execSQL(sql6_deletestation);
				createVersion6Db(db);
			} 
		}

	}

}
