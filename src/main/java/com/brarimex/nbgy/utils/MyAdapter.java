/*
 * Feeds a list of EndStation entries to a list view and answers letter-to-position lookups through
 * SectionIndexer. getView reuses row views through a ViewHolder cached in each view's tag.
 * notifyDataSetChanged(List) swaps in a new list before asking the view to redraw.
 */
package com.brarimex.nbgy.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.EndStation;

import java.util.List;

public class MyAdapter extends BaseAdapter implements SectionIndexer {
    private List<EndStation> list = null;
    private Context mContext;
    private SectionIndexer mIndexer;

    public MyAdapter(Context mContext, List<EndStation> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view already carries its ViewHolder in its tag, so only a new row is inflated and
     * searched for its two text views. Each row shows the station name and its boarding unit
     * wrapped in the boarding text.
     */
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.mContext).inflate(R.layout.end_station_list_row,
             null);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.unitname = (TextView) view.findViewById(R.id.unitname);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(this.list.get(position).name);
        viewHolder.unitname.setText("从"+this.list.get(position).unitName+"上车");
        return view;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Scans for the first entry whose letter, uppercased, starts with the section character, and
     * returns that index plus one; '!' returns 0 and no match returns -1. With letters "a" and
     * "b", section 'B' matches at index 1 and returns 2.
     */
    public int getPositionForSection(int section) {
        if (section == '!') {
            return 0;
        }
        int i = 0;
        while (i < getCount()) {
            String letter = this.list.get(i).getLetter();
            char firstChar = letter.toUpperCase().charAt(0);
            if (firstChar != section) {
                i++;
            } else {
                return i + 1;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int arg0) {
        return 0;
    }

    public void notifyDataSetChanged(List<EndStation> list) {
        this.list = list;
        super.notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView name;
        TextView unitname;

        ViewHolder() {
        }
    }
}
