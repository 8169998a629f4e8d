package com.brarimex.nbgy.models;

import java.io.Serializable;

/**
 * 
 * @ClassName: BusSearcher
 * @Description: (班次搜索汇总)
 */
@SuppressWarnings("serial")
public class BusSearcher implements Serializable {


	/**
	 * <b>fromStation</b><br/>
	 * 起点站名称
	 */
	public String fromStation;

	/**
	 * <b>fromStationId</b><br/>
	 * 起点站编码
	 */
	public String fromStationId;

	/**
	 * <b>toStation</b><br/>
	 * 终点站名称
	 */
	public String toStation;

	/**
	 * <b>toStationId</b><br/>
	 * 终点站编码
	 */
	public String toStationId;

	/**
	 * <b>busDate</b><br/>
	 * 乘车日期（yyyy-MM-dd）
	 */
	public String busDate;

	/**
	 * <b>timeHour</b><br/>
	 * 发车时间（小时）
	 */
	public String timeHour = "00";

	/**
	 * <b>timeSplitMinutes</b><br/>
	 * 发车时间（X分钟后）
	 */
	public String timeSplitMinutes = "00";

}
