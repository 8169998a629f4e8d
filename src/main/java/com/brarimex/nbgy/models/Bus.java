package com.brarimex.nbgy.models;

import java.io.Serializable;

/**
 * Prices, counts and remaining seats are plain strings that default to empty, so check them before
 * parsing. A new Bus books one full ticket and no half or child tickets.
 */
@SuppressWarnings("serial")
public class Bus implements Serializable {
	/**
	 * <b>INDEX_FULL_PRICE</b><br/>
	 * 全票价格值在{@link #getSeatInfo()}方法返回值中的位置
	 */
	public static final int INDEX_FULL_PRICE = 0;
	/**
	 * <b>INDEX_HALF_PRICE</b><br/>
	 * 半票价格值在{@link #getSeatInfo()}方法返回值中的位置
	 */
	public static final int INDEX_HALF_PRICE = 1;
	/**
	 * <b>INDEX_SEAT_REMAIN</b><br/>
	 * 余票值在{@link #getSeatInfo()}方法返回值中的位置
	 */
	public static final int INDEX_SEAT_REMAIN = 2;

	/**
	 * <b>id</b><br/>
	 * 班次ID
	 */
	public String id = "";
	/**
	 * <b>time</b><br/>
	 * 乘车时间
	 */
	public String time = "";

	/**
	 * <b>routerId</b><br/>
	 * 线路ID
	 */
	public String routerId = "";

	/**
	 * <b>routerName</b><br/>
	 * 线路名称
	 */
	public String routerName = "";

	/**
	 * <b>sellStationID</b><br/>
	 * 发车站ID
	 */
	public String sellStationID = "";

	/**
	 * <b>startStationName</b><br/>
	 * 发车站名称
	 */
	public String startStationName = "";

	/**
	 * <b>endStationID</b><br/>
	 * 到站站ID
	 */
	public String endStationID = "";

	/**
	 * <b>endStationName</b><br/>
	 * 到站站名称
	 */
	public String endStationName = "";

	/**
	 * <b>typeID</b><br/>
	 * 班型ID
	 */
	public String typeID = "";

	/**
	 * <b>typeName</b><br/>
	 * 班型名称
	 */
	public String typeName = "";

	/**
	 * <b>guidePrice</b><br/>
	 * 挂网价格
	 */
	public String guidePrice = "";

	/**
	 * <b>fullPrice</b><br/>
	 * 全价
	 */
	public String fullPrice = "";

	/**
	 * <b>halfPrice</b><br/>
	 * 半价
	 */
	public String halfPrice = "";

	/**
	 * <b>seatRemain</b><br/>
	 * 座位剩余
	 */
	public String seatRemain = "";

	/**
	 * <b>bedFullPrice</b><br/>
	 * 卧铺全价
	 */
	public String bedFullPrice = "";

	/**
	 * <b>bedHalfPrice</b><br/>
	 * 卧铺半价
	 */
	public String bedHalfPrice = "";

	/**
	 * <b>bedRemain</b><br/>
	 * 卧铺剩余
	 */
	public String bedRemain = "";

	/**
	 * <b>additionalFullPrice</b><br/>
	 * 加班座位全价
	 */
	public String additionalFullPrice = "";

	/**
	 * <b>additionalHalfPrice</b><br/>
	 * 加班座位半价
	 */
	public String additionalHalfPrice = "";

	/**
	 * <b>additionalRemain</b><br/>
	 * 加班座位剩余
	 */
	public String additionalRemain = "";

	/**
	 * <b>kind</b><br/>
	 * 客票(六位编码)：班次方式（1）+预定方式（1）+是否集团班（1）+加班(1)+发售优惠（1）+儿童订座（1）
	 */
	public String kind = "";

	/**
	 * <b>transportCompanyName</b><br/>
	 * 车公司名称
	 */
	public String transportCompanyName = "";

	/**
	 * <b>transPortCompanyID</b><br/>
	 * 车公司ID
	 */
	public String transPortCompanyID = "";

	/**
	 * <b>checkGate</b><br/>
	 * 检票口
	 */
	public String checkGate = "";

	/**
	 * <b>totalSeat</b><br/>
	 * 总座位数
	 */
	public String totalSeat = "";
	/**
	 * <b>vehicleModel</b><br/>
	 * 车辆型号
	 */
	public String vehicleModel = "";
	/**
	 * <b>takeChildrenQuantity</b><br/>
	 * 已订儿童票数
	 */
	public String takeChildrenQuantity = "";

	/**
	 * <b>addStatus</b><br/>
	 * 加班状态
	 */
	public String addStatus = "";

	/**
	 * <b>canSell</b><br/>
	 * 是否可售
	 */
	public String canSell = "";

	/**
	 * <b>sellStationName</b><br/>
	 * 售票站名称
	 */
	public String sellStationName = "";

	/**
	 * <b>UnitID</b><br/>
	 * 发售机构ID
	 */
	public String UnitID = "";

	/**
	 * <b>SeatType</b><br/>
	 * 座位类型
	 */
	public String SeatType = "01";

	/**
	 * <b>CanChildrenQuantity</b><br/>
	 * 可订儿童票数
	 */
	public String CanChildrenQuantity = "";

	/**
	 * <b>CanHalfQuantity</b><br/>
	 * 可订票票数
	 */
	public String CanHalfQuantity = "";

	/**
	 * <b>fullTicketCount</b><br/>
	 * 订全票票数
	 */
	public int fullTicketCount = 1;

	/**
	 * <b>halfTicketCount</b><br/>
	 * 订半票票数
	 */
	public int halfTicketCount = 0;

	/**
	 * <b>childrenTicketCount</b><br/>
	 * 订儿童票票数
	 */
	public int childrenTicketCount = 0;

	/**
	 * 根据座位类型字段返回该类型对应的的票价描述
	 */
	public String[] getSeatInfo() {
		// Ordinary seat values are the default when no branch below matches.
		String mFullPrice = fullPrice;
		String mHalfPrice = halfPrice;
		String mSeatRemain = seatRemain;
		// "02" selects the sleeper values. SeatType defaults to "01", so a new Bus reports
		// ordinary seat values.
		if ("02".equals(SeatType)) {
			mFullPrice = bedFullPrice;
			mHalfPrice = bedHalfPrice;
			mSeatRemain = bedRemain;
		} else if ("03".equals(SeatType)) {
			mFullPrice = additionalFullPrice;
			mHalfPrice = additionalHalfPrice;
			mSeatRemain = additionalRemain;
		}

		// Slots follow the INDEX_ constants, so read the result as seatInfo[INDEX_SEAT_REMAIN] and
		// so on. A new array is built on every call, so writing into it leaves the fields
		// unchanged.
		String[] seatInfo = new String[3];
		seatInfo[INDEX_FULL_PRICE] = mFullPrice;
		seatInfo[INDEX_HALF_PRICE] = mHalfPrice;
		seatInfo[INDEX_SEAT_REMAIN] = mSeatRemain;
		return seatInfo;
	}
}
