package com.brarimex.nbgy.models;

import java.io.Serializable;

/**
 * Every field starts as an empty string, zero or "01", so none is null until a caller assigns one.
 */
public class MakeOrder  implements Serializable{
	public String busid = "";	//班次ID
	public String busdate = "";	//发车日期
	public String startStationID = "";	//上车站点ID
	public String endStationgID = "";	//下车站点ID
	public String seatTypeID = "01";//座位类型ID
	public int fullTicketCount = 0; //全票数量
	public Double fullTicketPrice = 0d; //全票票价
	public int halfTicketCount = 0; //半票数量
	public Double halfTicketPrice = 0d; //半票票价
	public int childrenCount = 0; //儿童数量
	public String IDCard = "";	//乘车人身份证号码
	public String Telphone = "";	//联系电话

	/**
	 * 订单定价, e.g. "全票2张,单价66.0 ". When both counts are 0 the text stays empty.
	 */
	public String getTicketPriceText() {
		String ticketstr = "";
		if (fullTicketCount>0&&halfTicketCount>0) {
			ticketstr="全票"+fullTicketCount+"张,单价"+fullTicketPrice+",半票"+halfTicketCount+"张,单价"+halfTicketPrice+" ";
		}else if (fullTicketCount>0&&halfTicketCount==0) {
			ticketstr="全票"+fullTicketCount+"张,单价"+fullTicketPrice+" ";
		}else if (fullTicketCount==0&&halfTicketCount>0) {
			ticketstr="半票"+halfTicketCount+"张,单价"+halfTicketPrice+" ";
		}
		return ticketstr;
	}
}
