/*
 * Binds a list of Resources to grid cells for TreasureBoxActivity, each cell with an icon, a name
 * and a remove button. Icons are decoded into a map keyed by resource id, in the constructor and
 * again in setDatas. Tapping an icon plays the item on a background thread through PlayerManager
 * for the stored uid while a DialogHelper prompt is shown. A long press toggles isshowpic and
 * redraws, so the remove buttons appear or hide. A remove tap passes the position to
 * TreasureBoxActivity.showDeleDialog, so the context must be that activity.
 */
package com.ixvetec.wawalooo.android.phone.box.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreasueBoxAdapter extends BaseAdapter {

	/**
	 * The map only grows: setDatas adds or replaces entries but never removes icons from earlier
	 * lists.
	 */
	private Map<String, Bitmap> resIconMap;
	private Context context;
	private String uid;
	private boolean isshowpic = false;
	private List<Resources> resourcesList;//显示的当页数据
	
	public TreasueBoxAdapter(Context context, List<Resources> resourcesList, int page,String uid) {
		this.context = context;
		this.resourcesList = resourcesList;
		this.uid = uid;
		resIconMap = new HashMap<String, Bitmap>();
		for(int i=0;i<resourcesList.size();i++){
			Resources resources = resourcesList.get(i);
			resIconMap.put(resources.getResId(), BitmapFactory.decodeFile(resources.getIconPath()));
		}
	}

	public int getCount() {
		return resourcesList.size();
	}

	public Object getItem(int position) {
		return resourcesList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.box_gridview_item, null);
			viewHolder.icon = (ImageView) view.findViewById(R.id.item_image);
			viewHolder.name = (TextView) view.findViewById(R.id.item_text);
			viewHolder.btnRemove = (ImageView) view.findViewById(R.id.item_remove);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The position is copied to a final local so the anonymous remove listener can capture it.
		final int location = position;
		Resources resources = resourcesList.get(position);
		viewHolder.icon.setImageBitmap(resIconMap.get(resources.getResId()));
		viewHolder.icon.setTag(resources.getResId());
		viewHolder.name.setText(resources.getName());
		
		// The listeners are registered again on every bind, so a recycled icon view acts on its
		// new position.
		setListener(viewHolder.icon,position);
		
		if(isshowpic){
			viewHolder.btnRemove.setVisibility(View.VISIBLE);
		}else{
			viewHolder.btnRemove.setVisibility(View.GONE);
		}
		
		// The cast means a remove tap throws ClassCastException if the adapter was built with any
		// context other than TreasureBoxActivity.
		viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TreasureBoxActivity)context).showDeleDialog(location);
				
			}

		});

		return view;
	}

	private class ViewHolder {
		ImageView btnRemove;
		ImageView icon;
		TextView name;
	}

	public void setListener(View view,final int position){
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The item is looked up when the tap happens, so after setDatas the stored
				// position indexes the new list.
				final Resources resourcesClick = resourcesList.get(position);
				final DialogHelper dialogHelper = DialogHelper.getInstanll();
				// While a prompt is already showing, taps are ignored, so only one playback thread
				// starts at a time.
				if (!dialogHelper.isShow()) {
					dialogHelper.initPrompt(context, "请稍后！");
					new Thread(new Runnable(){

						@Override
						public void run() {
							// Playback runs off the UI thread. The finally block dismisses the
							// prompt whether play returns or throws.
							PlayerManager pm = PlayerManager.getInstall(uid);
							try {
								pm.play(resourcesClick, context, dialogHelper);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}finally{
								dialogHelper.dismissDialog();
							}
						}
						
					}).start();
					
				}
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// This flips isshowpic. Returning true consumes the long press, so no click
				// follows it.
				if(!isshowpic){
					isshowpic = true;
				}else{
					isshowpic = false;
				}
				TreasueBoxAdapter.this.notifyDataSetChanged();
				return true;
			}
		});
	}
	
	public void setShowPic(boolean showpic){
		isshowpic = showpic;
	}
	
	/**
	 * Nothing is redrawn here, so the caller must call notifyDataSetChanged for the new list to
	 * appear.
	 */
	public void setDatas(List<Resources> list){
		resourcesList = list;
		for(int i=0;i<resourcesList.size();i++){
			Resources resources = resourcesList.get(i);
			resIconMap.put(resources.getResId(), BitmapFactory.decodeFile(resources.getIconPath()));
		}
	}

	public boolean isIsshowpic() {
		return isshowpic;
	}
	
}
