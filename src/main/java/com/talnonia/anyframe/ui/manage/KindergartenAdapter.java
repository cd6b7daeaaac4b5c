/*
 * Backs the shared drop-down list with kindergarten rows, each showing only the kindergarten's
 * name. The screen fills it with addItem and empties it with clearALl, and it is redrawn only when
 * notifyDataSetChanged is called. Rows are inflated once and reused through a ViewHolder tag.
 */
package com.talnonia.anyframe.ui.manage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class KindergartenAdapter extends BaseAdapter {

    private Activity ac = null;
    private List<KindergartenBean> values = new ArrayList<KindergartenBean>();

    public KindergartenAdapter(Activity ac) {
        this.ac = ac;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public KindergartenBean getItem(int i) {
        // Returns null for a position past the end instead of throwing, and the caller checks for
        // that null.
        return i < values.size() ? values.get(i) : null;
    }

    public void addItem(KindergartenBean item) {
        values.add(item);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void clearALl() {
        values.clear();
    }

    /**
     * Caches the name view on each inflated row, so a reused row needs no new findViewById.
     */
    static class ViewHolder {
        TextView txtv_kindergarten_name;
    }
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        KindergartenAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new KindergartenAdapter.ViewHolder();
            convertView = ac.getLayoutInflater().inflate(R.layout.item_kindergarten, null);
            holder.txtv_kindergarten_name = (TextView) convertView.findViewById(R.id.txtv_kindergarten_name);
            convertView.setTag(holder);

        } else {
            holder = (KindergartenAdapter.ViewHolder) convertView.getTag();
        }

        // Unlike getItem, this indexes the list directly. The list view only asks for positions
        // below getCount.
        KindergartenBean bean = values.get(position);
        holder.txtv_kindergarten_name.setText(bean.getName());
        return convertView;

    }
}
