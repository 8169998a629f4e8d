/*
 * Builds the help menu at run time, with one inflated row per entry in NBPingYiApplication.helps,
 * and opens a screen for the tapped entry. The client version line at the bottom is hidden or
 * shown by the is_show_version resource flag.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.HelpContent;

public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.help, "帮助", R.color.helpLayoutBg);	
		LinearLayout viewGroup=(LinearLayout)findViewById(R.id.helpLayout);
		LayoutInflater inflater = LayoutInflater.from(this);
		for(HelpContent content :NBPingYiApplication.helps){
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.help_row_layout, null);
			TextView textView=(TextView)row.findViewById(R.id.title);
			textView.setText(content.title);
			RelativeLayout helpRowLayout=(RelativeLayout)row.findViewById(R.id.helpRowLayout);
			// The listener is attached to the inner helpRowLayout, so only taps on that part of
			// the row count.
			helpRowLayout.setOnClickListener(new OnLayoutClickListener(content));
			viewGroup.addView(row);
		}
		TextView helpVersion=(TextView)findViewById(R.id.helpVersion);
		boolean isShowVersion=getResources().getBoolean(R.bool.is_show_version);
		if(!isShowVersion){
			helpVersion.setVisibility(View.GONE);
		}
		helpVersion.setText("当前客户端版本："+NBPingYiApplication.ClientVersion);
	}
	
	/**
	 * Holds one HelpContent and routes by its title: the entry titled "版本更新" opens
	 * HelpVersionUpdateActivity, and every other entry opens HelpDetailActivity.
	 */
	class OnLayoutClickListener implements android.view.View.OnClickListener{

		HelpContent content;
		
		public OnLayoutClickListener(HelpContent content){
			this.content=content;
		}
		
		@Override
		public void onClick(View view) {
			Intent intent;
			if("版本更新".equals(content.title)){
				intent=new Intent(HelpActivity.this, HelpVersionUpdateActivity.class);
			}else
			    intent=new Intent(HelpActivity.this, HelpDetailActivity.class);
			// Both target screens read this same "content" extra back with getSerializableExtra.
			intent.putExtra("content", content);
			startActivity(intent);
		}
		
	}
}
