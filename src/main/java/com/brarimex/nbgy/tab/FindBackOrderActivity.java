/*
 * Recovers this device's orders from the server and stores them locally. recoverOrders starts a
 * loader that fetches a comma-separated list of order ids for the device id. onLoadFinished then
 * clears isLoadOrderList and restarts a second loader once per id. Each of those loads fetches one
 * order's details and saves it through SqliteHelper. onCreateLoader picks its request from the
 * shared isLoadOrderList, orderIdList and loadIndex, not from the loader id.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.BaseLoader;
import com.brarimex.nbgy.loader.GetOrderLoader;
import com.brarimex.nbgy.loader.GetQueryOrderLoader;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindBackOrderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.activity_find_back_order, "找回订单", R.color.order_list_banner_color);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.find_back_order, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Destroying the detail loader stops the restart chain when the user leaves in the middle
		// of a recovery.
		getSupportLoaderManager().destroyLoader(LOAD_ORDER);
	}

	/**
	 * Stays true until the id list arrives; a failed list load leaves it true, so a retry fetches
	 * the list again.
	 */
	boolean isLoadOrderList=true;
	int LOAD_ORDER_LIST=1;
	int LOAD_ORDER=2;
	ArrayList<String> orderIdList;
	int loadIndex;
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		BaseLoader loader;
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		if(isLoadOrderList){// 加载订单列表
			nameValuePairs.add(new BasicNameValuePair("ttpId",NBPingYiApplication.DeviceId));
			String url=NBPingYiApplication.GET_QUERY_ORDER2;
			loader=new GetQueryOrderLoader(this,url,nameValuePairs);
		}else{// 加载订单详情
			// loadIndex is within the list here, since onLoadFinished checks the size before each
			// restart.
			String orderId = orderIdList.get(loadIndex);
			nameValuePairs.add(new BasicNameValuePair("orderID", orderId));
			nameValuePairs.add(new BasicNameValuePair("orderPassword", orderId.substring(orderId.length()-9)));// 密码为订单后九位
			nameValuePairs.add(new BasicNameValuePair("idCard", "000000199001010000"));
			String url=NBPingYiApplication.GET_ORDER;
			loader=new GetOrderLoader(this,url,nameValuePairs);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		if(isLoadOrderList){
			if(data==null){
				printDialog("网络故障", this);
				return;
			}
			isLoadOrderList=false;
			orderIdList=new ArrayList<String>();
			loadIndex=0;
			String orderIdListString=(String)data;
			// Example: "A,,B" splits into "A", "", "B", and only A and B are kept; an empty reply
			// gives one empty entry and so an empty list.
			String[] idList=orderIdListString.split(",");
			for(int i=0;i<idList.length;i++){
				// 没有订单时返回空串
				if(!"".equals(idList[i])){
					orderIdList.add(idList[i]);
				}
			}
			
		}else{
			List<Order> orders = (List<Order>) data;
			// Only the first order in each reply is kept, with its status replaced by
			// Static.OrderStatusString before saving.
			if(orders != null && orders.size() > 0){
				Order order = orders.get(0);
				order.setOrderStatus(Static.OrderStatusString(order.getOrderStatus()));
				SqliteHelper.getSqliteaHelper().saveOrder(order, this);
			}
			// Advances even when nothing came back, so a failed detail load skips that order
			// instead of repeating it.
			loadIndex++;
		}
		// With ids A and B, the detail loader runs for A, then for B, then the success dialog
		// appears; with no ids the dialog appears at once.
		if(orderIdList.size()>loadIndex){
			getSupportLoaderManager().restartLoader(LOAD_ORDER, null, this);
		}else{
			printDialog("恢复成功", this);
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}

	public void recoverOrders(View view){
		getSupportLoaderManager().initLoader(LOAD_ORDER_LIST, null, this);
	}
}
