package com.ixvetec.wawalooo.android.phone.recommend.adpter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.StarLevelManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each AppRecommend in lists to a grid cell: its icon loaded through BitmapLoader, its text
 * fields, five star images with a rating label, and a red marker when isShowStar is set. A
 * ViewHolder kept in each cell's tag saves view lookups when cells are recycled. lists is public
 * and is shared with the fragment, which appends to it directly and then calls
 * notifyDataSetChanged.
 */
public class FriendRecommendAdapter extends BaseAdapter {

    public List<AppRecommend> lists;
    private Context context;

    private BitmapLoader bitmapLoader;

    /**
     * Only the context is kept, for inflating cells and getting the shared BitmapLoader; the list
     * is held by reference, not copied.
     */
    public FriendRecommendAdapter(Context context, List<AppRecommend> lists, int OneId, int TwoId, Handler handler) {
        super();
        this.context = context;
        this.lists = lists;
        bitmapLoader = BitmapLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the item, so callers read items through getLists().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell already holds its lookups in the tag; a new cell is inflated and looked
        // up once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.listView = new ArrayList<View>();
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_friend_gridview_item, null);
            holder.imagePic = (ImageView) convertView.findViewById(R.id.imagePic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_xilie_name = (TextView) convertView.findViewById(R.id.tv_xilie_name);
            holder.tv_num_M = (TextView) convertView.findViewById(R.id.tv_num_M);
            holder.tv_num_dou = (TextView) convertView.findViewById(R.id.tv_num_dou);
            holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
            holder.tv_referee = (TextView) convertView.findViewById(R.id.tv_referee);

            holder.star_iv1 = (ImageView) convertView.findViewById(R.id.main_star_iv1);
            // The star views are added in display order, one to five, because StarLevelManager
            // receives them as this list.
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
            holder.r_red_star = (ImageView) convertView.findViewById(R.id.red_star);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.linarlayout02);
            convertView.setTag(holder);
        }

        String url = lists.get(position).getIcon();
        // 滑动listview时能按要求显示头像
        holder.imagePic.setTag(url);
        bitmapLoader.loaderBitmap(
                url,
                bitmapLoader.getImageListener(holder.imagePic,
                        R.drawable.ic_launcher, R.drawable.ic_launcher, this, url));
        // Keeps the image from taking focus, which inside an AdapterView can stop item clicks from
        // reaching the grid.
        holder.imagePic.setFocusable(false);
        showStar(position, holder);
        holder.tv_name.setText(lists.get(position).getName());
        holder.tv_xilie_name.setText(lists.get(position).getCatena());
        holder.tv_num_M.setText(lists.get(position).getSize());
        // Appends the text view's tag to the price; that tag must be set on the view or toString
        // throws.
        holder.tv_num_dou.setText(lists.get(position).getPrice() + holder.tv_num_dou.getTag().toString());
        holder.tv_company_name.setText(lists.get(position).getPublishing());
        // Set on every bind because recycled cells keep whatever state they last had.
        holder.tv_referee.setVisibility(View.VISIBLE);
        holder.tv_referee.setText(lists.get(position).getReferee());
        return convertView;
    }


    static class ViewHolder {
        ImageView imagePic; // 软件ico图标
        LinearLayout ll;
        TextView tv_name; // 显示软件名称
        TextView tv_xilie_name;// 显示软件分类名称
        TextView tv_num_M, tv_num_dou; // 显示软件大小和价格
        TextView tv_company_name; // 显示公司名称
        ImageView star_iv1, star_iv2, star_iv3, star_iv4, star_iv5; // 星级
        TextView star_num; // 显示星级数量值
        ImageView r_red_star; // 显示星级右上角红色的*
        TextView tv_referee;// 推荐人
        List<View> listView;
    }
    
    public void showStar(int position,final ViewHolder holder) {
        if (lists.get(position).isShowStar()) {
            holder.r_red_star.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the cell layout the same whether or not the marker
            // shows.
            holder.r_red_star.setVisibility(View.INVISIBLE);
        }
        StarLevelManager.setStar(holder.listView, lists.get(position).getStar_level());
        holder.star_num.setText(StringUtil.getStar_level(lists.get(position).getStar_level()));
    }
    
    public List<AppRecommend> getLists() {
        return lists;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void setLists(List<AppRecommend> lists) {
        this.lists = lists;
    }
}
