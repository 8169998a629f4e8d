/*
 * Shows the details of one bus trip, received as Serializable Intent extras, and lets the user
 * continue to BusTicketDetailActivity with the same stations, date and bus. onCreate formats the
 * departure time, fills one text view per field, and then hides seat-class rows according to the
 * bus kind, prices and remaining seats. selectBus has the public void (View) shape that a layout
 * onClick attribute requires, and it forwards the stored extras unchanged.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BusDetailActivity extends BaseActivity {
	
	EndStation endStation;
	Bus selectedBus;
	SellStation sellStation;
	Calendar busDateCalender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus_detail,"班次详情");
		
		selectedBus = (Bus) getIntent().getSerializableExtra("bus");
		// The calendar and both stations are not displayed; they are kept only so selectBus can
		// pass them on.
		busDateCalender = (Calendar) getIntent().getSerializableExtra("busDateCalender");
		sellStation = (SellStation) getIntent().getSerializableExtra("start_station");
		endStation = (EndStation) getIntent().getSerializableExtra("endStation");
		
		TextView start_station = (TextView) findViewById(R.id.start_station);
		start_station.setText(selectedBus.startStationName);
		
		TextView end_station = (TextView) findViewById(R.id.end_station);
		end_station.setText(selectedBus.endStationName);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Starting from the current time means a time that fails to parse as "yyyy-MM-dd HH:mm:ss"
		// shows now instead of crashing.
		Date bus_date = new Date();
		try {
			bus_date = sdf.parse(selectedBus.time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Month and hour are printed without padding while the day keeps two digits, e.g. month 3,
		// day 7, 08:05 gives "3月07日 8:05".
		SimpleDateFormat time_sdf = new SimpleDateFormat("yyyy年M月dd日 H:mm");
		TextView time = (TextView) findViewById(R.id.time);
		time.setText(time_sdf.format(bus_date));
		
		TextView bus_road = (TextView) findViewById(R.id.bus_road);
		bus_road.setText(selectedBus.routerName);
		
		TextView bus_number = (TextView) findViewById(R.id.bus_number);
		bus_number.setText(selectedBus.id);
		
		TextView bus_type = (TextView) findViewById(R.id.bus_type);
		bus_type.setText(selectedBus.typeName);
		
		TextView bus_vehicle_model = (TextView) findViewById(R.id.bus_vehicle_model);
		bus_vehicle_model.setText(selectedBus.vehicleModel);
		
		TextView can_take_children_count = (TextView)findViewById(R.id.can_take_children_count);
		can_take_children_count.setText(selectedBus.CanChildrenQuantity);
		
		TextView full_price = (TextView) findViewById(R.id.full_price);
		full_price.setText(selectedBus.fullPrice);
		
		TextView half_price = (TextView) findViewById(R.id.half_price);
		half_price.setText(selectedBus.halfPrice);
		
		TextView rest_seat = (TextView) findViewById(R.id.rest_seat);
		rest_seat.setText(selectedBus.seatRemain);
		
		TextView vip_full_price = (TextView) findViewById(R.id.vip_full_price);
		vip_full_price.setText(selectedBus.bedFullPrice);
		
		TextView vip_half_price = (TextView) findViewById(R.id.vip_half_price);
		vip_half_price.setText(selectedBus.bedHalfPrice);
		
		TextView vip_rest_seat = (TextView) findViewById(R.id.vip_rest_seat);
		vip_rest_seat.setText(selectedBus.bedRemain);
		
		TextView additional_full_price = (TextView) findViewById(R.id.additional_full_price);
		additional_full_price.setText(selectedBus.additionalFullPrice);
		
		TextView additional_half_price = (TextView) findViewById(R.id.additional_half_price);
		additional_half_price.setText(selectedBus.additionalHalfPrice);
		
		TextView additional_rest_seat = (TextView) findViewById(R.id.additional_rest_seat);
		additional_rest_seat.setText(selectedBus.additionalRemain);
		
		// For kind "1" the bed and additional rows are always hidden, and the remaining-seat field
		// is relabelled. For other kinds, each class is hidden on its own when its full price is 0
		// or less or its remaining count is exactly "0". For example, "0.00" hides the row, but
		// "00" seats does not. Prices must be numeric strings or parseDouble throws.
		if (!selectedBus.kind.equals("1")) {
			if (Double.parseDouble(selectedBus.fullPrice) <= 0 || selectedBus.seatRemain.equals("0")) {
				findViewById(R.id.full_price).setVisibility(View.GONE);
				findViewById(R.id.half_price).setVisibility(View.GONE);
				findViewById(R.id.rest_seat).setVisibility(View.GONE);
				findViewById(R.id.normal_label).setVisibility(View.GONE);
			}
			if (Double.parseDouble(selectedBus.bedFullPrice) <= 0 || selectedBus.bedRemain.equals("0")) {
				findViewById(R.id.vip_full_price).setVisibility(View.GONE);
				findViewById(R.id.vip_half_price).setVisibility(View.GONE);
				findViewById(R.id.vip_rest_seat).setVisibility(View.GONE);
				findViewById(R.id.bed_label).setVisibility(View.GONE);
			}
			if (Double.parseDouble(selectedBus.additionalFullPrice) <= 0 || selectedBus.additionalRemain.equals("0")) {
				findViewById(R.id.additional_full_price).setVisibility(View.GONE);
				findViewById(R.id.additional_half_price).setVisibility(View.GONE);
				findViewById(R.id.additional_rest_seat).setVisibility(View.GONE);
				findViewById(R.id.additional_label).setVisibility(View.GONE);
			}
			
		} else {
			findViewById(R.id.vip_full_price).setVisibility(View.GONE);
			findViewById(R.id.vip_half_price).setVisibility(View.GONE);
			findViewById(R.id.vip_rest_seat).setVisibility(View.GONE);
			findViewById(R.id.bed_label).setVisibility(View.GONE);
			
			findViewById(R.id.additional_full_price).setVisibility(View.GONE);
			findViewById(R.id.additional_half_price).setVisibility(View.GONE);
			findViewById(R.id.additional_rest_seat).setVisibility(View.GONE);
			findViewById(R.id.additional_label).setVisibility(View.GONE);
			
			// This overwrites the seat count set earlier from seatRemain, since that number is not
			// shown for this kind.
			TextView tv_rest_seat = (TextView) findViewById(R.id.rest_seat);
			tv_rest_seat.setText("流水");
		}
	}
	
	/**
	 * Reuses the extras received in onCreate, so this screen needs no network data to continue.
	 */
	public void selectBus(View view) {
		Intent i = getIntentToBusDetailActivity(this, BusTicketDetailActivity.class, this.sellStation, this.endStation, this.busDateCalender ,this.selectedBus);
	    startActivity(i);
	}
	
	

}
