/*
 * Shows recharge options from a list of PayBean items as rows of manager_list_item, each with an
 * icon, a description and a button labelled with the amount. The last item is drawn as a text-only
 * row with its icon and button hidden. Pressing any row's button sends message 1000 to the
 * supplied Handler, with the row position in arg2. A shared isCliked latch lets only the first
 * press through until the owner calls setCliked(false).
 */
package com.ixvetec.wawalooo.android.phone.manage.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.manage.bean.PayBean;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;

import java.util.ArrayList;

public class PayListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PayBean> payList;
    private BitmapLoader bitmapLoader;
    /**
     * Shared by every row: once it is true, all buttons ignore presses. Only setCliked resets it.
     */
    private boolean isCliked = false;
    private Handler handler;

    public PayListAdapter(Context context, ArrayList<PayBean> paylist,
                          Handler handler, int state) {
        this.context = context;
        this.payList = paylist;
        this.handler = handler;
        bitmapLoader = BitmapLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        // payList must be non-null, otherwise size() throws here.
        return payList.size();
    }

    public void setCliked(boolean isCliked) {
        this.isCliked = isCliked;
    }

    @Override
    public Object getItem(int position) {
        return payList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The click listener below captures this value and delivers it as arg2.
        final int location = position;
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.manager_list_item,
                    null);
            holder.tv_icon = (ImageView) convertView.findViewById(R.id.tv_icon);
            holder.bt_rechange = (Button) convertView
                    .findViewById(R.id.tv_rechange);
            holder.tv_desptrion = (TextView) convertView
                    .findViewById(R.id.tv_descrition);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The final entry is a footer. For a list of 4, position 3 hides the icon and button and
        // shows only its description, while positions 0 to 2 show all three.
        if (position == payList.size() - 1) {
            holder.tv_icon.setVisibility(View.GONE);
            holder.bt_rechange.setVisibility(View.GONE);
            holder.tv_desptrion.setText(payList.get(position).getDescription());
        } else {
            // Visibility is set back to VISIBLE explicitly, because a recycled footer row arrives
            // with its icon and button hidden.
            holder.tv_icon.setVisibility(View.VISIBLE);
            holder.bt_rechange.setVisibility(View.VISIBLE);
            holder.tv_desptrion.setText(payList.get(position).getDescription());
            // The label is the recharge amount followed by the button's tag converted to text.
            // This adapter never sets that tag, so its value comes from the inflated layout or
            // from outside.
            holder.bt_rechange.setText(String.valueOf(payList.get(position)
                    .getRecharge_amount()) + holder.bt_rechange.getTag());
            String url = payList.get(position).getIcon();
            holder.tv_icon.setTag(url);
            bitmapLoader.loaderBitmap(
                    url,
                    bitmapLoader.getImageListener(holder.tv_icon,
                            R.drawable.ic_launcher, R.drawable.ic_launcher,
                            this, url));
        }
        // Each bind installs a new listener, so a recycled button always reports the position it
        // currently shows.
        holder.bt_rechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are delivered on the UI thread, so checking and setting the flag here
                // turns two quick presses into a single message.
                if (!isCliked) {
                    isCliked = true;
                    Message msg = new Message();
                    msg.arg2 = location;
                    msg.what = 1000;
                    handler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }

    class Holder {
        ImageView tv_icon;
        Button bt_rechange;
        TextView tv_desptrion;
    }

    public ArrayList<PayBean> getLists() {
        return payList;
    }

}
