/*
 * Shows two notice texts fetched from the server, with one button to continue to BusActivity and
 * one to close. onCreate wires the buttons and starts loader 0; onCreateLoader requests getType
 * "gpxzmzsm"; onLoadFinished fills the texts only when exactly two entries arrive.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetNewsLoader;
import com.brarimex.nbgy.models.NewsDefault;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuyNoteActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	private TextView textViewmzsm;
	private TextView textViewgpxz;
	private TextView textView01;
	private TextView textView02;
	private Button buttonNext;
	private Button buttonCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustomTitleContentView(R.layout.buy_note);
		try {
			textViewmzsm = (TextView) findViewById(R.id.TextViewmzsm);
			textViewgpxz = (TextView) findViewById(R.id.textViewgpxz);
			textView01 = (TextView) findViewById(R.id.textView1);
			textView02 = (TextView) findViewById(R.id.TextView02);
			buttonNext = (Button) findViewById(R.id.buttonnext);
			buttonCancel = (Button) findViewById(R.id.button_close);
			buttonNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BuyNoteActivity.this,
							BusActivity.class);
					BuyNoteActivity.this.startActivity(intent);
					BuyNoteActivity.this.finish();
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BuyNoteActivity.this.finish();
				}
			});
			// restartLoader discards any existing loader 0, so the notices are fetched again each
			// time onCreate runs, such as after a rotation.
			getSupportLoaderManager().restartLoader(0, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("getType", "gpxzmzsm"));
		dialog.show();
		return new GetNewsLoader(this, NBPingYiApplication.Get_News,
				nameValuePairs);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> arg0, Object data) {
		dialog.dismiss();
		try {
			if (data == null) {
				printDialog("网络故障", this);
				// On failure both buttons are hidden, so the screen offers no way to continue to
				// BusActivity.
				buttonNext.setVisibility(View.INVISIBLE);
				buttonCancel.setVisibility(View.INVISIBLE);
			} else {
				List<NewsDefault> t = (List<NewsDefault>) data;
				// Any count other than two leaves every view unchanged; entry 0 goes to
				// textViewgpxz and entry 1 to textViewmzsm, with their HTML rendered as styled
				// text.
				if (t.size() == 2) {
					textView01.setText("免责声明");
					textView02.setText("购票须知");
					textViewgpxz.setText(Html.fromHtml(t.get(0).Content));
					textViewmzsm.setText(Html.fromHtml(t.get(1).Content));

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {

	}

}
