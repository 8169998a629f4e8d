/*
 * Shows the refund details for one order and sends the refund request. The id, password and total
 * come from intent extras set by OrderDetailActivity. Loader 0 fetches the refund fee into
 * feePrice. The button runs loader 1 through ReturnOrder, which sends the id, password, total and
 * fee. An empty reply means success and closes this screen, which in turn makes
 * OrderDetailActivity close.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetReturnFeeLoader;
import com.brarimex.nbgy.loader.GetReturnOrderLoader;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderReturnActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>{
	
	private TextView textViewOrderID;
	private TextView textViewTotalPrice;
	private TextView textViewFee;
	private Button buttonReturn;
	
	String orderID = "";
	String orderPassword = "";
	String totalPrice = "";
	/**
	 * Holds "" until the fee loader returns; ReturnOrder sends whatever value it has at the moment
	 * the button is pressed.
	 */
	String feePrice = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.order_return_activity,"退单详情");
		orderID = getIntent().getStringExtra("orderID");
		orderPassword = getIntent().getStringExtra("orderPassword");
		totalPrice = getIntent().getStringExtra("totalPrice");
		// 订单号
		textViewOrderID = (TextView) findViewById(R.id.textViewOrderID);
		textViewTotalPrice = (TextView) findViewById(R.id.textViewTotalPrice);
		textViewFee = (TextView) findViewById(R.id.textViewFee);
		buttonReturn = (Button) findViewById(R.id.buttonReturn);
		
		textViewOrderID.setText(orderID);
		textViewTotalPrice.setText(totalPrice+"元");
		
		buttonReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Id 1, beside the fee loader's id 0; its results go to ReturnOrder.
				getSupportLoaderManager().restartLoader(1, null, new ReturnOrder());
			}
		});
		
		getSupportLoaderManager().initLoader(0, null, this);
		// A refund still running when the screen was recreated reports to this screen.
		if (getSupportLoaderManager().getLoader(1) != null) {
			getSupportLoaderManager().initLoader(1, null, new ReturnOrder());
		}
	}

	/**
	 * Serves only loader 0, because loader 1 is given ReturnOrder as its callbacks; it shows the
	 * dialog that onLoadFinished dismisses.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		dialog.show();
		
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("orderID", orderID));
		return new GetReturnFeeLoader(this, app.GET_RETURN_FEE, valuePairs);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();
		if (data == null) {
			printDialog("网络故障", OrderReturnActivity.this);
		} else {
			// A non-null result is taken to be the fee as a String and shown with the currency
			// suffix.
			feePrice = (String) data;
			textViewFee.setText(feePrice+"元");
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}
	/**
	 * The callbacks for loader 1. Each press restarts the loader, so a new request is built from
	 * the current field values.
	 */
	class ReturnOrder implements LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();
			List<NameValuePair> returnNameValuePairs = new ArrayList<NameValuePair>();
			returnNameValuePairs.add(new BasicNameValuePair("orderID", orderID));
			returnNameValuePairs.add(new BasicNameValuePair("orderPassword",
					orderPassword));
			// refundOrderTime and refundPayTime come from two separate calls to Static.getNow().
			returnNameValuePairs.add(new BasicNameValuePair("refundOrderTime",
					Static.getNow()));
			returnNameValuePairs.add(new BasicNameValuePair("refundPayTime",
					Static.getNow()));
			returnNameValuePairs.add(new BasicNameValuePair("ticketAmount",
					totalPrice));
			returnNameValuePairs.add(new BasicNameValuePair("orderCharge",feePrice));
			// The last three amounts are always sent as "0".
			returnNameValuePairs.add(new BasicNameValuePair("chargeAmount", "0"));
			returnNameValuePairs.add(new BasicNameValuePair("insAmount", "0"));
			returnNameValuePairs.add(new BasicNameValuePair("expressAmount", "0"));
			return new GetReturnOrderLoader(
					OrderReturnActivity.this,
					app.GET_RETURNORDER2, returnNameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			if (data == null) {
				printDialog("网络故障", OrderReturnActivity.this);
			} else {
				String ret = (String) data;

				// Any non-empty reply counts as a failure and leaves the screen open for another
				// try. Only an empty reply finishes it, which returns to OrderDetailActivity.
				if (!"".equals(ret)) {
					printToast("退单失败");
				} else {
					printToast("退单成功");
					finish();
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			
		}

	}

}
