/*
 * Screen with a single action that wipes the people info stored through SqliteHelper and confirms
 * with a toast.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.utils.SqliteHelper;

public class ClearPrivacyDataActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.activity_clear_privacy_data, "清除隐私数据", R.color.order_list_banner_color);	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.clear_privacy_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item falls through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it clears the data and shows the
	 * confirmation toast with no prompt first.
	 */
	public void clearData(View view){	
		SqliteHelper.getSqliteaHelper().clearPeopleInfo(this);
		printToast("隐私数据已清除");
	}
}
