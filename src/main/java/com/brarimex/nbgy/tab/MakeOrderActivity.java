/*
 * Places a bus-ticket order for the MakeOrder passed in the intent and shows the outcome. onCreate
 * builds the signed request parameters once and keeps them in nameValuePairs. It then starts
 * loader 0, whose onCreateLoader hands those parameters to MakeOrderLoader. onLoadFinished
 * receives the resulting Order, shows success or an error, and keeps the order ID. The pay button
 * stays hidden until an order ID comes back.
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
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MakeOrderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>
{
	/**
	 * Trip and ticket data read from the "MakeOrder" intent extra; every request field is taken
	 * from it.
	 */
	private MakeOrder	makeOrder;
	private TextView	tvmake;
	private Button		buttonPay;
	/**
	 * Set only after the server returns a non-empty order ID.
	 */
	private String			orderID;
	/**
	 * Built in onCreate before initLoader, because onCreateLoader reads it.
	 */
	private List<NameValuePair>	nameValuePairs;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setCustomTitleContentView( R.layout.make_order );
		tvmake = (TextView) findViewById( R.id.tvmake );
		buttonPay = (Button) findViewById( R.id.buttonPay );
		// Hidden so payment cannot start before an order exists; onLoadFinished shows it again on
		// success.
		buttonPay.setVisibility( View.INVISIBLE );
		makeOrder = (MakeOrder) getIntent().getSerializableExtra( "MakeOrder" );

		// busdate is expected as "date time", so only the date part is used; for example
		// "2015-04-09 12:30" becomes "2015-04-09".
		nameValuePairs = getNameValuePairsForDate( makeOrder.busdate.split( " " )[0] );
		getSupportLoaderManager().initLoader( 0, null, this );
	}

	/**
	 * Returns the form fields for the order request plus a signData field. signData is the MD5
	 * sign of a key string built from the same values with NBPingYiApplication.S_KEY appended.
	 * unitID, beginStationID and signType are sent empty, and the seat type is fixed at "01".
	 */
	private List<NameValuePair> getNameValuePairsForDate( String busDate )
	{
		Static.printLog( busDate );
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The date without leading zeros is used both in busDate and in the signed string, so the
		// two always match.
		String mBusData = formatDataForSignMd5( busDate );
		nameValuePairs.add( new BasicNameValuePair( "partnerID", NBPingYiApplication.PARTNER_ID ) );
		nameValuePairs.add( new BasicNameValuePair( "signType", "" ) );
		nameValuePairs.add( new BasicNameValuePair( "unitID", "" ) );

		nameValuePairs.add( new BasicNameValuePair( "busID", makeOrder.busid ) );
		nameValuePairs.add( new BasicNameValuePair( "busDate", mBusData ) );
		nameValuePairs.add( new BasicNameValuePair( "endStationID", makeOrder.endStationgID ) );
		nameValuePairs.add( new BasicNameValuePair( "beginStationID", "" ) );
		nameValuePairs.add( new BasicNameValuePair( "seatTypeID", "01" ) );
		nameValuePairs.add( new BasicNameValuePair( "fullTicketCount", String.valueOf( makeOrder.fullTicketCount ) ) );
		nameValuePairs.add( new BasicNameValuePair( "fullTicketPrice", String.valueOf( makeOrder.fullTicketPrice ) ) );
		nameValuePairs.add( new BasicNameValuePair( "halfTicketCount", String.valueOf( makeOrder.halfTicketCount ) ) );
		nameValuePairs.add( new BasicNameValuePair( "halfTicketPrice", String.valueOf( makeOrder.halfTicketPrice ) ) );
		// The order and separators of this string set the signature, so any change here changes
		// signData for the same order.
		String key = String.format( "unitID=%s&busID=%s&busDate=%s&beginStationID=%s&endStationID=%s&seatTypeID=%s" + "fullTicketCount%sfullTicketPrice%shalfTicketCount%shalfTicketPrice%s%s", "", makeOrder.busid,
				mBusData, "", makeOrder.endStationgID, "01", makeOrder.fullTicketCount, makeOrder.fullTicketPrice, makeOrder.halfTicketCount, makeOrder.halfTicketPrice, NBPingYiApplication.S_KEY );
		nameValuePairs.add( new BasicNameValuePair( "signData", new MD5Utils( key ).getSign() ) );

		return nameValuePairs;
	}

	/**
	 * 格式化日期，去掉月和日的前导零
	 */
	private String formatDataForSignMd5( String mBusData )
	{
		// Expects "yyyy-MM-dd"; input with fewer than three dash parts, or an empty month or day,
		// throws an index exception. Worked example: "2015-04-09" gives "2015-4-9", while
		// "2015-10-20" stays unchanged.
		String[] data = mBusData.split( "-" );
		String year = data[0];
		String month = data[1];
		String day = data[2];

		if ( "0".equals( month.substring( 0, 1 ) ) )
		{
			month = month.substring( 1, 2 );
		}
		if ( "0".equals( day.substring( 0, 1 ) ) )
		{
			day = day.substring( 1, 2 );
		}
		return year + "-" + month + "-" + day;
	}

	@Override
	public Loader<Object> onCreateLoader( int arg0, Bundle arg1 )
	{
		// The progress dialog is dismissed in onLoadFinished, whatever the result.
		dialog.show();
		return new MakeOrderLoader( this, NBPingYiApplication.MAKE_ORDER2, nameValuePairs, app );
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished( Loader<Object> arg0, Object result )
	{
		dialog.dismiss();
		Order order = (Order) result;
		// A null result is treated as a network failure and only a dialog is shown.
		if ( order == null )
		{
			printDialog( "网络故障", this );
			return;
		}
		// An empty order ID means the server rejected the order, so its error text is shown and
		// the pay button stays hidden.
		if ( "".equals( order.getOrderID() ) )
		{
			tvmake.setText( "订单出错：" + order.getError() );
			return;
		}
		this.orderID = order.getOrderID();
		tvmake.setText( "订单生成成功" );
		buttonPay.setVisibility( View.VISIBLE );
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset( Loader<Object> arg0 )
	{
	}
}
