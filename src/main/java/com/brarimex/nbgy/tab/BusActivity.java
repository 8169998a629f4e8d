/*
 * Drives a step-by-step bus ticket booking screen. On creation it chains three loaders (seat
 * types, sale-day account, sell stations), then walks the user through boarding station, alighting
 * station, date, bus and ticket counts. Each step launches a picker screen whose result comes back
 * through onActivityResult and usually triggers the next picker. The on-city and off-station
 * labels double as state flags: "请选择" or an empty string marks an unfinished selection and makes
 * most handlers return early. Selections live in fields that goMakeOrder finally forwards to the
 * payment screen, and onNewIntent restores all of them at once from intent extras.
 */
package com.brarimex.nbgy.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetSeatTypesLoader;
import com.brarimex.nbgy.loader.SellStationsLoader;
import com.brarimex.nbgy.loader.UserCanSaleDaysLoader;
import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.BusSearcher;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.SeatType;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the callbacks for loader id 0 only; loader ids 1 and 2 use the inner classes further
 * down.
 */
public class BusActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {
    boolean startFromOn = true;

    TextView getOnCity;
    TextView getOffCity;
    TextView startTime;
    TextView selectedBusNumber;
    TextView ticketPrice;
    TextView fullTicketInfo;
    TextView busRoadTextView;
    TextView otherTicketInfo;

    RelativeLayout selectBusNumberLayout;
    LinearLayout onLocationLayout, offLocationLayout;

    SellStation startStation;
    private EndStation currentEndStation;
    /**
     * Defaults to now in onCreate and is replaced by the request 3 result or an onNewIntent extra;
     * it is passed on to the date, bus list and detail pickers.
     */
    Calendar currentSelectDateCalender;
    Bus selectedBus;
    /**
     * Set only by the request 5 result or onNewIntent; goMakeOrder refuses to continue while it is
     * null.
     */
    MakeOrder makeorder;
    /**
     * totalPrice is shown as is in ticketPrice and forwarded unchanged as the "mTotal" extra.
     */
    String selectedAmount,totalPrice;

    TextView getOnStation, getOffStation;
    List<SeatType> seatTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleContentView(R.layout.bus, " ");
        getOnCity = (TextView) findViewById(R.id.get_on_city);
        getOffCity = (TextView) findViewById(R.id.get_off_city);
        getOnStation = (TextView) findViewById(R.id.get_on_station);
        getOffStation = (TextView) findViewById(R.id.get_off_station);
        startTime = (TextView) findViewById(R.id.start_time);
        selectBusNumberLayout = (RelativeLayout) findViewById(R.id.select_bus_number_layout);
        selectedBusNumber = (TextView) findViewById(R.id.selected_bus_number);
        fullTicketInfo = (TextView) findViewById(R.id.ticket);
        busRoadTextView = (TextView) findViewById(R.id.bus_road);
        otherTicketInfo = (TextView) findViewById(R.id.other_ticket);
        ticketPrice = (TextView) findViewById(R.id.ticket_price);
        onLocationLayout = (LinearLayout) findViewById(R.id.OnLocationId);
        // The pressed state is set by hand, and the pick runs on ACTION_UP; returning false leaves
        // the event unconsumed so the view's own touch handling still runs.
        onLocationLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setPressed(false);
                    selectGetOnLocation(v);
                }
                return false;
            }
        });
        offLocationLayout = (LinearLayout) findViewById(R.id.OffLocationId);
        // Same press handling as the boarding layout, but it opens the alighting station details
        // instead.
        offLocationLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setPressed(false);
                    selectGetOffLocation(v);
                }
                return false;
            }
        });
        //默认当天
        currentSelectDateCalender = Calendar.getInstance();
        // Starts the loader chain with id 0; its onLoadFinished starts id 1, which in turn starts
        // id 2.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A screen restored through a new intent skips the loader-driven setup, so the booking
        // sections are revealed directly here.
        setLayoutVisiable();
        startStation = (SellStation) intent.getSerializableExtra("start_station");
        // Sale counts as enabled only when SaleEnabled equals "2". Any other value, including
        // null, merely greys out the pay button here, while goMakeOrder does the actual blocking.
        if(!"2".equals(startStation.SaleEnabled))
        {
            Button payNow = (Button) findViewById(R.id.payNow);
            payNow.setBackgroundResource(R.drawable.pay_bg_disable);
        }
        currentEndStation = (EndStation) intent.getSerializableExtra("endStation");
        currentSelectDateCalender = (Calendar) intent.getSerializableExtra("busDateCalender");
        selectedBus = (Bus) intent.getSerializableExtra("bus");
        makeorder = (MakeOrder) intent.getSerializableExtra("makeorder");
        selectedAmount = intent.getStringExtra("selectedAmount");
        totalPrice = intent.getStringExtra("mTotal");
        // Re-enables bus number selection, which selectBusNumber checks before opening the bus
        // list.
        selectBusNumberLayout.setFocusable(true);
        TextView plsChoose1 = (TextView) findViewById(R.id.plsChooseWeather1);
        TextView plsChoose2 = (TextView) findViewById(R.id.plsChooseWeather2);
        plsChoose1.setVisibility(View.VISIBLE);
        plsChoose2.setVisibility(View.VISIBLE);
        //格式化出发时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing fails, t keeps the current time, so the label then shows now rather than the
        // bus departure time.
        Date t = new Date();
        try {
            t = simpleDateFormat.parse(selectedBus.time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // In this display pattern, month and hour are not zero-padded (M and H).
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年M月dd日 H:mm");
        String timeString = simpleDateFormat2.format(t);
        getOnStation.setText(startStation.UnitName);
        getOnCity.setText(startStation.CityName);
        getOffStation.setText(currentEndStation.name);
        getOffCity.setText(currentEndStation.cityName);
        startTime.setText(timeString);
        selectedBusNumber.setText(selectedBus.id + "次 " + selectedBus.vehicleModel + " " + selectedBus.typeName);
        busRoadTextView.setText(selectedBus.routerName);
        ticketPrice.setText(String.valueOf(totalPrice));
        updateTicketCountInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULTCODE_CANCLE_ORDER closes this screen whatever the request code, ahead of any
        // RESULT_OK handling.
        if (resultCode == RESULTCODE_CANCLE_ORDER) {
            finish();
        } else if (resultCode == RESULT_OK) {
            // Request 1 returns a boarding station, and the flow moves straight on to the
            // alighting station picker.
            if (requestCode == 1) {
                startStation = (SellStation) data.getSerializableExtra("start_station");
                getOnStation.setText(startStation.UnitName);
                showGetOffStationInfo(null);
            } else if (requestCode == 2) {
                selectBusNumberLayout.setFocusable(true);
                currentEndStation = (EndStation) data.getSerializableExtra("endStation");
                getOffStation.setText(currentEndStation.name);
                getOffCity.setText(currentEndStation.cityName);
                SqliteHelper.getSqliteaHelper().addOrEditorURL(currentEndStation.id, currentEndStation.name, currentEndStation.areaCode, currentEndStation.areaName, currentEndStation.sellStationCode, currentEndStation.cityCode,
                        currentEndStation.areaType, currentEndStation.cityName, currentEndStation.provinceCode, currentEndStation.provinceName, currentEndStation.getLetter(), currentEndStation.getAbbreviation(), currentEndStation.unitID, currentEndStation.unitName, this);
                selectBusDate(null);
            } else if (requestCode == 3) {
                currentSelectDateCalender = (Calendar) data.getSerializableExtra("date");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日 H:mm");
                startTime.setText(simpleDateFormat2.format(currentSelectDateCalender.getTime()));
                selectBusNumber(null);
            } else if (requestCode == 4) {
                selectedBus = (Bus) data.getSerializableExtra("bus");
                selectedBus.startStationName = startStation.UnitName;
                selectedBusNumber.setText(selectedBus.id + "次 " + selectedBus.vehicleModel + " " + selectedBus.typeName);
                busRoadTextView.setText(selectedBus.routerName);
                updateTicketCountInfo();
                Boolean isShowBusDetail = (Boolean) data.getSerializableExtra("is_show_bus_detail");
                // The picker's flag decides the next screen: bus details (request 6) or ticket
                // selection (request 5). An OK from request 6 leads back to ticket selection.
                if (isShowBusDetail) {
                    showBusDetail(null);
                } else {
                    selectBusTicket(null);
                }
            } else if (requestCode == 5) {
                makeorder = (MakeOrder) data.getSerializableExtra("makeorder");
                selectedAmount = data.getStringExtra("selectedAmount");
                totalPrice = data.getStringExtra("mTotal");
                selectedBus.fullTicketCount = makeorder.fullTicketCount;
                selectedBus.halfTicketCount = makeorder.halfTicketCount;
                selectedBus.childrenTicketCount = makeorder.childrenCount;
                ticketPrice.setText(String.valueOf(totalPrice));
                updateTicketCountInfo();
            } else if (requestCode == 6) {
                selectBusTicket(null);
            }
        }
    }

    /**
     * Example: full, half and child counts of 2, 1 and 0 give "全票2张 半票1张" and "免票儿童0位".
     */
    void updateTicketCountInfo() {
        fullTicketInfo.setText("全票" + String.valueOf(selectedBus.fullTicketCount) + "张 半票" + String.valueOf(selectedBus.halfTicketCount) + "张");
        otherTicketInfo.setText("免票儿童" + String.valueOf(selectedBus.childrenTicketCount) + "位");
    }

    /**
     * True while either the boarding city or the alighting station still reads "请选择", meaning a
     * selection is missing.
     */
    private boolean isPleaseSelectStatus() {
        return "请选择".equals(getOnCity.getText()) || "请选择".equals(getOffStation.getText());
    }

    @Override
    public void onBackPressed() {
        // Leaving must be confirmed: only the positive button calls the superclass back handling,
        // and the negative button's null listener just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_17);
        builder.setTitle("系统信息");
        builder.setMessage("您确定要取消订单吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BusActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Does nothing when the on-city is empty or the alighting station still reads "请选择". With the
     * on-city at "请选择" it opens the start station list without waiting for a result; otherwise it
     * shows the boarding station's details, passing UnitName as both station and address.
     */
    public void selectGetOnLocation(View view) {
        if (getOnCity.getText().equals("") || getOffStation.getText().equals("请选择"))
            return;
        if (getOnCity.getText().equals("请选择")) {
            Intent intent = new Intent(this, StartStationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StationDetail.class);
            intent.putExtra("station", startStation.UnitName);
            intent.putExtra("city", startStation.CityName);
            intent.putExtra("address", startStation.UnitName);
            startActivity(intent);
        }

    }

    /**
     * Requires both selections to be made, then shows the alighting station's details, with its
     * name doubling as the address.
     */
    public void selectGetOffLocation(View view) {
        if (isPleaseSelectStatus()) {
            return;
        }
        Intent intent = new Intent(this, StationDetail.class);
        intent.putExtra("station", currentEndStation.name);
        intent.putExtra("city", currentEndStation.cityName);
        intent.putExtra("address", currentEndStation.name);
        startActivity(intent);
    }

    /**
     * Guarded by the select-status check and launched with isExit false under request 1. The
     * overload below skips the guard and lets the caller choose isExit.
     */
    public void showGetOnStationInfo(View view) {
        if (isPleaseSelectStatus()) {
            return;
        }
        Intent intent = new Intent(BusActivity.this, StartStationActivity.class);
        intent.putExtra("isExit", false);
        startActivityForResult(intent, 1);
    }

    public void showGetOnStationInfo(View view, boolean isExit) {
        Intent intent = new Intent(BusActivity.this, StartStationActivity.class);
        intent.putExtra("isExit", isExit);
        startActivityForResult(intent, 1);
    }

    public void showGetOffStationInfo(View view) {
        // Returns when the off-station text is empty, which is the state the sell-station loader
        // leaves when more than one city is offered.
        if (getOffStation.getText().equals(""))
            return;
        // Without a boarding station, a placeholder built from the first loaded station's UnitID
        // is used, so NBPingYiApplication.stationList must already hold at least one entry.
        if (startStation == null) {
            startStation = SellStation.getEmptySellStation(NBPingYiApplication.stationList.get(0).UnitID);
        }
        Intent intent = getIntentToEndstation(this, startStation);
        intent.putExtra("isExit", false);
        startActivityForResult(intent, 2); // 结束车站
    }

    public void selectBusDate(View view) {
        if (isPleaseSelectStatus()) {
            return;
        }
        Intent intent = getIntentToSelectDate(this, startStation, currentEndStation);
        intent.putExtra("currentSelectDateCalender", currentSelectDateCalender);
        startActivityForResult(intent, 3);
    }

    /**
     * Opens only once both stations are chosen and selectBusNumberLayout has been made focusable,
     * which happens after an alighting station result or in onNewIntent.
     */
    public void selectBusNumber(View view) {
        if (isPleaseSelectStatus() || !selectBusNumberLayout.isFocusable()) {
            return;
        }
        BusSearcher busSearcher = getBusSearcher(startStation, currentEndStation, currentSelectDateCalender);
        Intent intent = getIntentToBusListActivity(this, startStation, currentEndStation, currentSelectDateCalender, busSearcher);
        startActivityForResult(intent, 4);
    }

    /**
     * Needs a chosen bus; the ticket detail screen returns a MakeOrder under request 5.
     */
    public void selectBusTicket(View view) {
        if (isPleaseSelectStatus() || selectedBus == null) {
            return;
        }
        Intent intent = getIntentToBusDetailActivity(this, BusTicketDetailActivity.class, startStation, currentEndStation, currentSelectDateCalender, selectedBus);
        startActivityForResult(intent, 5);
    }

    // 跳到预约付款页面
    public void goMakeOrder(View view) {
        // The sale check runs before the selection checks, so startStation must already be set
        // when this is reached.
        if(!"2".equals(startStation.SaleEnabled))
        {
            printToast("暂时不支持支付功能");
            return;
        }
        if (isPleaseSelectStatus()) {
            return;
        }
        if (currentEndStation == null) {
            printToast("请选择下车站");
            return;
        }
        if (selectedBus == null) {
            printToast("请选择班次");
            return;
        }
        if (makeorder == null) {
            printToast("订单不完整");
            return;
        }
        Intent intent = new Intent(this, PayOrderNBActivity.class);
        intent.putExtra("bus", selectedBus);
        intent.putExtra("makeorder", makeorder);
        intent.putExtra("selectedAmount", selectedAmount);
        intent.putExtra("mTotal", totalPrice);
        // Launched under request 0, which has no RESULT_OK branch in onActivityResult. Only
        // RESULTCODE_CANCLE_ORDER from the payment screen acts, and it closes this screen.
        startActivityForResult(intent, 0);
    }

    /**
     * Unlike selectBusTicket, only a chosen bus is required here; request 6 leads on to ticket
     * selection when it returns OK.
     */
    public void showBusDetail(View view) {
        if (selectedBus == null) {
            return;
        }
        Intent intent = getIntentToBusDetailActivity(this, BusDetailActivity.class, startStation, currentEndStation, currentSelectDateCalender, selectedBus);
        startActivityForResult(intent, 6);
    }

    // 获取车票类型
    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        // The shared progress dialog stays up across the chain: each onLoadFinished dismisses it
        // and the next onCreateLoader shows it again.
        dialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The unitID parameter is sent with an empty value.
        nameValuePairs.add(new BasicNameValuePair("unitID", ""));
        String url = NBPingYiApplication.GET_SEAT_TYPES;
        return new GetSeatTypesLoader(this, url, nameValuePairs);
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object o) {
        dialog.dismiss();
        // A null result stops the chain silently, with no error dialog and no further loaders.
        if (o == null)
            return;
        seatTypeList = (List<SeatType>) o;
        // Each step keeps its own id, so a recreated screen gets each step's own result back.
        getSupportLoaderManager().initLoader(1, null, new GetUserCanSaleDaysLoaderCallbacks(this));
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {
        dialog.dismiss();
    }

    // 获取可选日期段
    class GetUserCanSaleDaysLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {
        BaseActivity context;

        public GetUserCanSaleDaysLoaderCallbacks(BaseActivity context) {
            this.context = context;
        }

        @Override
        public Loader<Object> onCreateLoader(int i, Bundle bundle) {
            dialog.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String url = NBPingYiApplication.GET_USER_CAN_SALE_DAYS;
            return new UserCanSaleDaysLoader(context, url, nameValuePairs);
        }

        @Override
        public void onLoadFinished(Loader<Object> objectLoader, Object o) {
            dialog.dismiss();
            // The account is stored globally even when it is null, so a failed load clears any
            // earlier NBPingYiApplication.Account.
            Account account = (Account) o;
            NBPingYiApplication.Account = account;
            if (account == null) {
                context.printDialog("网络故障", BusActivity.this);
                return;
            }
            // Last step of the chain, on id 2.
            getSupportLoaderManager().initLoader(2, null, new GetSellStationLoaderCallbacks(BusActivity.this));
        }

        @Override
        public void onLoaderReset(Loader<Object> objectLoader) {
            Static.printLog("reset");
        }
    }

    //获取始发站信息
    class GetSellStationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {
        BaseActivity context;

        public GetSellStationLoaderCallbacks(BaseActivity context) {
            this.context = context;
        }

        @Override
        public Loader<Object> onCreateLoader(int i, Bundle bundle) {
            dialog.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("unitID", ""));
            String url = NBPingYiApplication.GET_SELL_STATION;
            return new SellStationsLoader(context, url, nameValuePairs);
        }

        @Override
        public void onLoadFinished(Loader<Object> objectLoader, Object o) {
            dialog.dismiss();
            // A null or empty list ends the chain with a network error dialog, and stationList
            // keeps its earlier value.
            ArrayList<SellStation> sellStationList = (ArrayList<SellStation>) o;
            if (sellStationList == null || sellStationList.size() == 0) {
                context.printDialog("网络故障", BusActivity.this);
                return;
            }
            NBPingYiApplication.stationList = sellStationList;
            // The number of cities returned decides the first picker. With one city, that city
            // becomes the on-city, the off-station reads "请选择" and the end station picker opens.
            // With several, the on-city reads "请选择", the off-station is blanked and the start
            // station list opens; for example, stations in two cities give two keys and the start
            // station list.
            HashMap<String, ArrayList<SellStation>> cityMap = getCityMap(sellStationList);
            if (startStation == null) {
                startStation = SellStation.getEmptySellStation(NBPingYiApplication.stationList.get(0).UnitID);
            }
            Intent intent;
            if (cityMap.size() == 1) {
                String firstKey = cityMap.keySet().iterator().next();
                getOnCity.setText(firstKey);
                getOffStation.setText("请选择");
                intent = getIntentToEndstation(BusActivity.this, startStation);
            } else {
                getOnCity.setText("请选择");
                getOffStation.setText("");
                intent = new Intent(BusActivity.this, StartStationActivity.class);
            }
            // When is_show_zzgp is false, the chosen picker opens at once with isExit true under
            // request 2, so its result is handled by the request 2 branch. Otherwise the booking
            // sections are simply revealed.
            if (!getResources().getBoolean(R.bool.is_show_zzgp)) {
                intent.putExtra("isExit", true);
                startActivityForResult(intent, 2);
            } else {
                setLayoutVisiable();
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> objectLoader) {
            Static.printLog("reset");
            // A reset also reveals the booking sections, so the screen stays usable.
            setLayoutVisiable();
        }
    }

    /**
     * Shows the middle and bottom booking sections and replaces the single-space title that
     * onCreate set.
     */
    private void setLayoutVisiable() {
        findViewById(R.id.busMiddleLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.busBottomLayout).setVisibility(View.VISIBLE);
        titleTextView.setText("自助购票");
    }
}
