/*
 * Lets the user pick one stored phone entry and one stored ID entry from two lists, then returns
 * both to the caller. The lists come from SqliteHelper.getPeopleInfo: code 1002 fills the phone
 * list and 1001 fills the ID list. Each list has its own ChooseListAdapter. Tapping a row moves
 * that adapter's selection. The button reads both selections back and finishes with RESULT_OK,
 * carrying "tel" and "id" extras.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.utils.SqliteHelper;

import java.util.List;

public class ChooseTelAndIdActivity extends BaseActivity{
	ListView idListView,telListView;
	Button chooseBtn;
	List<String> idList,telList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.activity_choose_tel_and_id, "选择购票信息");
		idListView=(ListView)findViewById(R.id.idList);
		telListView=(ListView)findViewById(R.id.telList);
		chooseBtn=(Button)findViewById(R.id.chooseBtn);
		telList=SqliteHelper.getSqliteaHelper().getPeopleInfo(this, 1002);
		idList=SqliteHelper.getSqliteaHelper().getPeopleInfo(this, 1001);
		// The adapters are final so the anonymous listeners below can read and update their
		// selection index.
		final ChooseListAdapter idAdapter=new ChooseListAdapter(this, idList);
		final ChooseListAdapter phoneAdapter=new ChooseListAdapter(this, telList);
		idListView.setAdapter(idAdapter);
		idListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the index changes here; notifyDataSetChanged makes the list redraw so the
				// checkmark moves to the tapped row.
				idAdapter.setCurrentIndex(position);
				idAdapter.notifyDataSetChanged();
			}
		});
		telListView.setAdapter(phoneAdapter);
		telListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				phoneAdapter.setCurrentIndex(position);
				phoneAdapter.notifyDataSetChanged();
			}
		});
		chooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty strings are returned for any list with no rows, because get on an empty
				// list would throw.
				String tel=""; String id="";
				if(telList.size()>0){
					// The index defaults to 0, so the first row is returned if the user never
					// taps.
					tel=telList.get(phoneAdapter.getCurrentIndex());
				}
				if(idList.size()>0){
					id=idList.get(idAdapter.getCurrentIndex());
				}
				Intent intent=new Intent();
				intent.putExtra("tel", tel);
				intent.putExtra("id", id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	/**
	 * Adapter over a list of strings that also tracks one selected position, shown by the
	 * checkmark image.
	 */
	class ChooseListAdapter extends BaseAdapter{
		final int itemLayoutID=R.layout.tel_item;
		LayoutInflater inflater;
		List<String> list;
		int currentAdapterIndex=0;
		public ChooseListAdapter(Context context,List<String> list) {
			inflater=LayoutInflater.from(context);
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Rows are recycled, so a reused view still holds the previous row's text and image
			// until both are reset below.
			if(convertView==null){
				convertView=inflater.inflate(itemLayoutID, null);
			}
			TextView stationName=(TextView)convertView.findViewById(R.id.station_name);
			ImageView selectedImage=(ImageView)convertView.findViewById(R.id.selected_image);
			String name=list.get(position);
			stationName.setText(name);
			// Both branches set the image because a recycled row may still carry the other
			// drawable.
			if(position==currentAdapterIndex){
				selectedImage.setImageResource(R.drawable.kuan2);
			}else{
				selectedImage.setImageResource(R.drawable.kuan);
			}
			return convertView;
		}
		public void setCurrentIndex(int index){
			currentAdapterIndex=index;
		}
		public int getCurrentIndex(){
			return currentAdapterIndex;
		}
	}
}
