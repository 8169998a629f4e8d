/*
 * Login screen, marked deprecated. The OK button restarts loader 0, and onLoadFinished then checks
 * the result. A null result shows a network-fault dialog, and a Member whose Error is not empty
 * shows that Error in a toast. Otherwise the Member is stored in Static.Member.
 */
package com.brarimex.nbgy;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarimex.nbgy.models.Member;
import com.brarimex.nbgy.utils.Static;

//登录界面已废弃
@Deprecated
public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {
	private EditText phonetext;
	private EditText password;
	private Button buttonInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustomTitleContentView(R.layout.act_login);
		buttonInput = (Button) findViewById(R.id.bottonOK);
		phonetext = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		buttonInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                getSupportLoaderManager().restartLoader(0, null, LoginActivity.this);
			}
		});
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		if (data ==null) {
			printDialog("网络故障", this);
			return;
		}
		Member member = (Member)data;
		// Success requires Error to be exactly the empty string; any other value, null included,
		// takes the toast branch.
		if(!"".equals(member.Error)) {
			printToast(member.Error);
			return;
		}
		else {
			Static.Member = member;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

}
