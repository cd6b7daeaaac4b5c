/*
 * Fills grid rows from a list of AppRecommend items, showing each app's icon, name, series, size,
 * price, publisher and star rating, plus a download button. Each row's views are found once, kept
 * in a ViewHolder stored as the row's tag, and reused when the row is recycled. A click on the
 * download button does not start anything here: it sends a Message to the caller's Handler with
 * the row index and the item. The list has to be set, by the second constructor or setLists,
 * before the view asks for getCount.
 */
package com.ixvetec.wawalooo.android.phone.search.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.common.StarLevelManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class SearchAdapter extends BaseAdapter {
    /**
     * Public and read directly by getCount, getView and the click listener, so whatever list this
     * points to when they run is what they use.
     */
    public List<AppRecommend> lists;
    private Context context;
    private Handler handler;
    private BitmapLoader bitmapLoader;
    /**
     * Sets context, handler and bitmapLoader, and OneId and TwoId are not kept. lists stays null until
     * setLists is called, and getCount reads lists.
     */
    public SearchAdapter(Context context,Handler handler,int OneId,int TwoId) {
        this.context=context;
        this.handler=handler;
        bitmapLoader = BitmapLoader.getInstance(context);
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to that list
     * show up in this adapter.
     */
    public SearchAdapter(Context context, List<AppRecommend> lists, Handler handler) {
        this.context = context;
        this.lists = lists;
        this.handler = handler;
        bitmapLoader = BitmapLoader.getInstance(context);
    }

    /**
     * A null list makes this throw a NullPointerException rather than return 0.
     */
    public int getCount() {
        return this.lists.size();
    }

    /**
     * Returns the boxed position, not the AppRecommend, so callers that need the item must index
     * lists themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row brings its holder back through getTag, which skips the inflate and
        // findViewById work below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.listView=new ArrayList<View>();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_2, null);
            holder.acommend_rl=(RelativeLayout)convertView.findViewById(R.id.commend_rl);
            holder.imagePic = (ImageView) convertView.findViewById(R.id.imagePic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_xilie_name = (TextView) convertView.findViewById(R.id.tv_xilie_name);
            holder.tv_num_M = (TextView) convertView.findViewById(R.id.tv_num_M);
            holder.tv_num_dou = (TextView) convertView.findViewById(R.id.tv_num_dou);
            holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
            holder.star_iv1 = (ImageView) convertView.findViewById(R.id.main_star_iv1);
            // The star images are added in order one to five, and StarLevelManager.setStar
            // receives this list in that order.
            holder.listView.add(holder.star_iv1);
            holder.star_iv2 = (ImageView) convertView.findViewById(R.id.main_star_iv2);
            holder.listView.add(holder.star_iv2);
            holder.star_iv3 = (ImageView) convertView.findViewById(R.id.main_star_iv3);
            holder.listView.add(holder.star_iv3);
            holder.star_iv4 = (ImageView) convertView.findViewById(R.id.main_star_iv4);
            holder.listView.add(holder.star_iv4);
            holder.star_iv5 = (ImageView) convertView.findViewById(R.id.main_star_iv5);
            holder.listView.add(holder.star_iv5);
            holder.star_num = (TextView) convertView.findViewById(R.id.main_star_num);
            holder.gridview_download = (Button) convertView.findViewById(R.id.gridview_download);
            convertView.setTag(holder);
        }
        //图片下载
        String url = this.lists.get(position).getIcon();
        // Tags the icon view with the URL this row now wants before the load starts, and the same
        // URL is passed to the listener; ic_launcher serves as both drawable arguments.
        holder.imagePic.setTag(url);
        bitmapLoader.loaderBitmap(url,
                bitmapLoader.getImageListener(holder.imagePic, R.drawable.ic_launcher, R.drawable.ic_launcher,this,url));
        setButtonState(position, holder.gridview_download);
        holder.gridview_download.setTag(this.lists.get(position));
        // Keeps the button and icon from taking focus, so a focusable child does not stop the row
        // itself from receiving item clicks.
        holder.gridview_download.setFocusable(false);
        holder.imagePic.setFocusable(false);
        // Final copy of the position, captured by the click listener below.
        final int location = position;
        holder.gridview_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // what holds the row index, not a message type, and arg1 is DOWN_CONFIRM. obj is read from
                // lists when the button is clicked, so it reflects the list at that moment.
                Message msg = new Message();
                msg.arg1 = DownloadFragment.DOWN_CONFIRM;
                msg.arg2 = DownloadFragment.DOWN_SEND_CONFIRE;
                msg.what = location;
                msg.obj = lists.get(location);
                handler.sendMessage(msg);
            }
        });

        holder.tv_name.setText(this.lists.get(position).getName());
        holder.tv_xilie_name.setText(this.lists.get(position).getCatena());
        holder.tv_num_M.setText(this.lists.get(position).getSize());

        // The unit text comes from the TextView's tag, so the layout must give tv_num_dou a tag or
        // toString throws; for example a price of 5 with a tag of "x" shows "5x".
        holder.tv_num_dou.setText(lists.get(position).getPrice() + holder.tv_num_dou.getTag().toString());
        holder.tv_company_name.setText(this.lists.get(position).getPublishing());
        // The same star level drives both the five star images and the text beside them.
        StarLevelManager.setStar(holder.listView, this.lists.get(position).getStar_level());
        holder.star_num.setText(StringUtil.getStar_level(this.lists.get(position).getStar_level()));

        return convertView;
    }

    /**
     * Maps the item's flag to a background: 0 gives download_default, 1 gives download_press and
     * makes the button unclickable, and any other value, such as 2, gives download_finish and also
     * makes it unclickable.
     */
    private void setButtonState(int position, Button iv) {
        if (position >= lists.size()) {
            iv.setBackgroundResource(R.drawable.download_default);
        }
        int i = lists.get(position).getFlag();
        if (i == 0) {
            iv.setBackgroundResource(R.drawable.download_default);
        } else if (i == 1) {
            iv.setBackgroundResource(R.drawable.download_press);
            iv.setClickable(false);
        } else {
            iv.setBackgroundResource(R.drawable.download_finish);
            iv.setClickable(false);
        }

    }
    public List<AppRecommend> getLists() {
        return lists;
    }

    /**
     * Replaces the reference without copying.
     */
    public void setLists(List<AppRecommend> lists) {
        this.lists = lists;
    }

    static class ViewHolder {
        List<View> listView;
        ImageView imagePic;
        TextView tv_name;
        TextView tv_xilie_name;
        TextView tv_num_M;
        TextView tv_num_dou;
        RelativeLayout acommend_rl;
        TextView tv_pj_name;
        TextView tv_company_name;
        Button gridview_download;

        ImageView star_iv1;
        ImageView star_iv2;
        ImageView star_iv3;
        ImageView star_iv4;
        ImageView star_iv5;
        TextView star_num;

    }
    /**
     * Empties the list object in place, so a list handed in by a caller is emptied as well; a null
     * list is left alone.
     */
    public void clear(){
        if(lists!=null){
            lists.clear();
        }
    }
}
