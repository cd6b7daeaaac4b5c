/*
 * Keeps an in-memory index of local resource packages, grouped under the five type names, and uses
 * it to open, add and delete them. The first getInstance call gets a path provider for the
 * company, opens the two database services and scans each type's directory; each entry name there
 * is looked up in the database and kept if found. run opens a package and then records its use,
 * while delete removes files, database row and index entries together. The index is static and
 * lasts until ResourcesManagerClear or clear empties it.
 */
package com.ixvetec.wawalooo.android.phone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.bean.UsageHistory;
import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.service.IResourcesService;
import com.ixvetec.wawalooo.android.phone.service.IUsageHistoryService;
import com.ixvetec.wawalooo.android.phone.service.impl.ResourcesService;
import com.ixvetec.wawalooo.android.phone.service.impl.UsageHistoryService;
import com.ixvetec.wawalooo.android.phone.tool.Tool;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 请使用此类操作资源包；
 * 删除资源，运行资源，添加资源；
 * 在程序加载时实例化此类。
 */
public class ResourcesManager {

	/**
	 * Request code passed to startActivityForResult for courseware, books, video and music, so the
	 * calling activity can recognise the player's result.
	 */
	public static final int REQUESTCODE = 4321;

	private static ResourcesManager manager;

	private static IResourcesService resourcesService;
	
	private static IUsageHistoryService usageHistoryService;

	private static Context context;

	private static PlayerManager pmManager;

	/**
	 * Type name to (resId to Resources). Only the five names in resTypes are put here, by the
	 * constructor, so other type names have no inner map.
	 */
	private static Map<String, Map<String, Resources>> allResMap = new HashMap<String, Map<String, Resources>>();
	/**
	 * Every resId currently indexed; filled by getResourcesMap and addResource, pruned by
	 * delete(Resources), and read by hasResID.
	 */
	private static Set<String> allResIDs = new HashSet<String>();
    /**
     * Fixed search order for getResourcesByResId: the first type whose map holds the id wins.
     */
    private  String resTypes[] = {"courseware","books","video","music","software"};
    
	/**
	 * One-shot slot: a value set here is handed out once by getWillDeleteResId and then cleared.
	 */
	private static String willDeleteResId;
	private ResourcesManager() {
	}

	/**
	 * 扫描各类资源目录，载入本地资源包
	 * @param context
	 * @param dbPassword
	 * @param company
	 * @throws Exception
	 */
	private ResourcesManager(Context context, String dbPassword,String company) throws Exception {
		// pmManager must already be assigned, which getInstance does just before calling this
		// constructor; the directory scans below read their paths from it.
		ResourcesManager.context = context;
		resourcesService = ResourcesService.getInstance(context, dbPassword);
		usageHistoryService = UsageHistoryService.getInstance(context, dbPassword);
		allResMap.put("courseware", getResourcesMap(pmManager
				.getCourseware_path()));
		allResMap.put("books", getResourcesMap(pmManager
				.getBook_path()));
		allResMap.put("video", getResourcesMap(pmManager
				.getVideo_path()));
		allResMap.put("music", getResourcesMap(pmManager
				.getMusic_path()));
		allResMap.put("software", getResourcesMap(pmManager
				.getSofteware_path()));
	}
	
	/**
	 * 使用此类获得ResourcesManager实例
	 * @param context 上下文
	 * @param dbPassword
	 * @param company
	 * @return
	 * @throws Exception
	 */
	public static ResourcesManager getInstance(Context context, String dbPassword,String company)
			throws Exception {
		// Only the first call builds the manager; later calls ignore their context, password and
		// company and return the same instance until ResourcesManagerClear or clear resets it.
		if (manager == null) {
			pmManager = PlayerManager.getInstall(company);
			manager = new ResourcesManager(context, dbPassword,company);
		}
		return manager;
	}

	/**
	 * 清空对象；在登入和登出需要调用此方法
	 */
	public static void ResourcesManagerClear()
	{
		if(manager != null)
		{
			manager = null;
		}
		// The maps are static, so they must be emptied here or the next instance would keep the
		// previous account's entries and add to them.
		allResMap.clear();
		allResIDs.clear();
	}
	
	public static String getWillDeleteResId() {
		// String.valueOf turns an unset id into the text "null", so callers get a non-null String
		// either way.
		String id = new StringBuilder(String.valueOf(willDeleteResId)).toString();
		// Reading clears the slot, so a second call without a new set returns "null".
		setWillDeleteResId(null);
		return id;
	}

	public static void setWillDeleteResId(String willDeleteResId) {
		ResourcesManager.willDeleteResId = willDeleteResId;
	}

	/**
	 * 运行资源包
	 * 
	 * @param activity
	 * @param resId
	 * @throws Exception
	 */

	public void run(Activity activity, String resId)
			throws Exception {
		// Looks only in the in-memory index, so a package missing from it reaches the null branch
		// of run(Activity, Resources).
		Resources resources = getResourcesByResId(resId);

		run(activity, resources);
	}

	/**
	 * 运行资源包，并记录使用历史
	 * 
	 * @param activity
	 * @param resources
	 * @throws Exception
	 */

	public void run(Activity activity, Resources resources)
			throws Exception {

		// Returning here skips the usage history, as do the missing-folder and missing-apk returns
		// below; every other path, including an unknown type, records a use.
		if (resources == null) {
			Tool.showMessage(context, "未找到资源包，可能已被删除。");
			return;
		}

		String resType = resources.getType();
		if ("courseware".equals(resType) || "books".equals(resType)) {

			// Courseware and books must be a directory; a missing path or a plain file stops the
			// launch.
			File folder = new File(resources.getPlay_path());

			if (!folder.exists() || folder.isFile()) {

				Tool.showMessage(context, "资源目录不存在。");
				return;
			}

			Intent in_player = new Intent(activity, Cocos2dActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("param", resources.getPlay_path());
			in_player.putExtras(bundle);

			activity.startActivityForResult(in_player, REQUESTCODE);
		}

		if ("video".equals(resType)) {
			Intent in_vPlayer = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + resources.getPlay_path());
			in_vPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in_vPlayer.setDataAndType(uri, "video/*");
			activity.startActivityForResult(in_vPlayer, REQUESTCODE);
		}

		if ("music".equals(resType)) {
			Intent in_mPlayer = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + resources.getPlay_path());
			in_mPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in_mPlayer.setDataAndType(uri, "audio/*");
			activity.startActivityForResult(in_mPlayer, REQUESTCODE);
		}
		if ("software".equals(resType)) {
			// path 形如 "包名#apk路径"
			String[] paths = resources.getPath().split("#");
			try {
				// 得到该apk的启动Activity
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(paths[0] + "");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				// 未安装时改为安装apk
				File apkfile = new File(paths[1]);
				if (!apkfile.exists()) {
					Tool.showMessage(context, "资源包不存在！");
					return;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(apkfile),
						"application/vnd.android.package-archive");
				if (context != null)
					context.startActivity(intent);

				e.printStackTrace();
			}
		}
		// The history entry is built from the package and the current time; getResources later
		// copies that time into the package's createdDate.
		UsageHistory usageHistory = new UsageHistory();
		usageHistory.setResources(resources);
		usageHistory.setUseTime(new Date());
		usageHistoryService.addOrUpdateUsageHistory(usageHistory);
	}

	/**
	 * 向本地里添加一个资源包，和取到的资源包使用方法一样
	 * @param resources
	 * @throws Exception
	 */
	public void addResource(Resources resources) throws Exception {
		// The type must be one of the five loaded keys; for any other type get returns null and
		// this call throws before the database save.
		allResMap.get(resources.getType()).put(resources.getResId(),
				resources);
		resourcesService.saveResources(resources);
		allResIDs.add(resources.getResId());
	}

	/**
	 * 此管理器验证resId是否存在
	 * @param resID
	 * @return
	 */
	public boolean hasResID(String resID)
	{
		// Answers from the in-memory set only, so packages that are in the database but were not
		// found by the scan or added here report false.
		return allResIDs.contains(resID);
	}
	
	public void RemoveApk(String packageName)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        intent.setAction(Intent.ACTION_DELETE); 
        // The argument is parsed as given, unlike remove, which builds a package: URI from a bare
        // package name.
        intent.setData(Uri.parse(packageName));
		context.startActivity(intent);
	}
	/**
	 * 删除资源包，apk类型会启动卸载界面。
	 * 
	 * @param resId
	 * @throws Exception
	 */
	public void remove(String resId)
			throws Exception {
		// Reads the database with the "all" argument rather than the in-memory index, so it can
		// reach packages the startup scan did not keep.
		Resources resources = resourcesService.getByResID(resId,"all");
		if ("software".equals(resources.getType())) {
			String[] paths = resources.getPath().split("#");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setAction(Intent.ACTION_DELETE);
			intent.setData(Uri.fromParts("package", paths[0], null));

			context.startActivity(intent);
		} else {
			delete(resources);
		}
	}
	
	/**
	 * 删除资源包。
	 * 此功能加入了确认对话框
	 * @param context: Activity.this
	 * @param resId
	 * @throws Exception
	 */
	public void delete(Activity context, String resId)
			throws Exception {
		Resources resources = getResourcesByResId(resId);
		
		Log.i("DELERESOURCES", "resources-->" + resources
				+ "resId:" + resId);
		// A missing package only shows a toast; otherwise deletion waits for the user's
		// confirmation in showDeleDialog.
		if(resources == null) {
			Toast.makeText(context, "资源已不存在", Toast.LENGTH_LONG).show();
		}else
			showDeleDialog(context, "是否删除 " + resources.getName(), resources);
	}

	/**
	 * 删除资源包。
	 * @param resId
	 * @throws Exception
	 */
	public void delete(String resId)
			throws Exception {
		// Uses the in-memory index; the result goes straight to delete(Resources), which reads its
		// type first.
		Resources resources = getResourcesByResId(resId);
		delete(resources);
	}
	
	/**
	 * 删除资源包，apk类型会启动卸载界面。
	 * @param resources
	 * @throws Exception
	 */
	public void remove(Resources resources)
			throws Exception {
		// Software packages are only sent to the system uninstall screen; their files, row and
		// index entries stay until delete(Resources) is called for them.
		if ("software".equals(resources.getType())) {
			String[] paths = resources.getPath().split("#");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.setAction(Intent.ACTION_DELETE);
			intent.setData(Uri.fromParts("package", paths[0], null));

			context.startActivity(intent);
		} else {
			delete(resources);
		}
	}

	/**
	 * 搜索资源包，此方法会搜索数据库，比较耗时
	 * 
	 * @param resName
	 *            可以是资源的name，或者是type
	 * @param currentPage
	 * @param pageSize
	 * @return
	 */
	public List<Resources> findByName(String resName,
			int currentPage, int pageSize) {
		return resourcesService.findByName(resName, currentPage, pageSize);
	}

	/**
	 * 搜索资源包，此方法会搜索数据库，比较耗时
	 * 
	 * @param resName
	 *            可以是资源的name，或者是type
	 * @return
	 */
	public List<Resources> findByName(String resName) {
		return resourcesService.findByName(resName);
	}

	private Map<String, Resources> getResourcesMap(String path) {
		Map<String, Resources> tempMap = new HashMap<String, Resources>();

		// Directory entry names are the resIds, so each package lives in a folder (or file) named
		// by its id under the type directory.
		String resIds[] = scanDir2getResIDS(path);

		for (int i = 0; i < resIds.length; i++) {

			// Entries with no database row are skipped, so stray files in a type directory never
			// enter the index.
			Resources resources = resourcesService.getByResID(resIds[i],"fine");

			if (resources != null) {
				tempMap.put(resIds[i], resources);
				allResIDs.add(resources.getResId());
			}
		}

		return tempMap;
	}

	private static void delete(Resources resources) throws Exception {
		// Stays empty for a type outside the five; new File("") does not exist, so deleteDir then
		// removes nothing.
		String path = "";
		String resType = resources.getType();
		String iconPath = resources.getIconPath();
		if ("courseware".equals(resType)) {
			// Rebuilds the path the scan used, type directory plus resId: a base of "/x/video/"
			// and id "42" gives "/x/video/42".
			path = pmManager.getCourseware_path()
					+ resources.getResId();
		}

		if ("books".equals(resources.getType())) {
			path = pmManager.getBook_path()
					+ resources.getResId();
		}

		if ("video".equals(resources.getType())) {
			path = pmManager.getVideo_path()
					+ resources.getResId();
		}

		if ("music".equals(resources.getType())) {
			path = pmManager.getMusic_path()
					+ resources.getResId();
		}

		if ("software".equals(resources.getType())) {
			path = pmManager.getSofteware_path()
					+ resources.getResId();
		}
		deleteDir(new File(path));
		deleteDir(new File(iconPath));

		// Files go first, then the database row, then the id set and type map, keeping the index
		// in step with the database.
		resourcesService.delete(resources, true);
		allResIDs.remove(resources.getResId());
		Map<String,Resources> tmp = allResMap.get(resources.getType());
		if(tmp != null && !tmp.isEmpty())
			allResMap.get(resources.getType()).remove(resources.getResId());
	}

	/**
	 * 获取资源包，参数为资源类型，为null时取全部类型；按使用时间排序
	 * @param resType
	 * @return
	 */

	public List<Resources> getResources(String resType) {
		List<Resources> resourcesList = new ArrayList<Resources>();

		Iterator<String> it = null;

		// A single given type goes through a one-element set so both cases share the loop; a type
		// with no map adds nothing.
		if (resType != null) {
			Set<String> set = new HashSet<String>();
			set.add(resType);
			it = set.iterator();
		} else {
			it = allResMap.keySet().iterator();

		}

		while (it.hasNext()) {
			String resourcesType = it.next();
			
			Map<String, Resources> map = allResMap.get(resourcesType);
			if (map != null) {
				ArrayList<Resources> ar = new ArrayList<Resources>(map.values());

				for (int i = 0; i < ar.size(); i++) {
					Resources r = ar.get(i);
					UsageHistory us = null;
					try {
						// Each package's createdDate is overwritten with its last use time,
						// changing the shared objects held in allResMap too, so the sort below
						// uses usage time.
						us = usageHistoryService.findById(r.getResId());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (us != null)
						r.setCreatedDate(us.getUseTime());
					resourcesList.add(r);
				}

			}

		}
		// Order comes from Resources' own compareTo.
		Collections.sort(resourcesList);

		return resourcesList;
	}

	private String[] scanDir2getResIDS(String path) {
		File file = new File(path);

		// Creating a missing directory lets list() return an empty array for a first-time path
		// instead of null.
		if (!file.exists())
			file.mkdirs();

		return file.list();
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete fails on a
	 * directory that still has entries.
	 */
	private static void deleteDir(File file) {
		if (file.exists()) {

			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteDir(files[i]);
				}
			}

			// Runs for files too; deleting an already deleted file just returns false.
			file.delete();// 如要保留文件夹，只删除文件，请注释这行
		}
	}
	
	public Resources getResourcesByResId(String resId) {

		Resources resources = null;

		for (int i = 0; i < resTypes.length; i++) {
			Map<String,Resources> map = allResMap.get(resTypes[i]);
			if(map != null)
				resources = map.get(resId);
			if (resources != null)
				break;

		}
		
		return resources;
	}

	/**
	 * Not cancelable, so the user must choose; the dialog buttons close it, and only the positive
	 * one deletes.
	 */
	private void showDeleDialog(Context context, String msg,
			final Resources resources) {

		AlertDialog.Builder buider = new AlertDialog.Builder(context);
		buider.setTitle("提示");
		buider.setMessage(msg);
		buider.setCancelable(false);
		buider.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Calls the static delete(Resources); a failure is only printed, and
							// the dialog has already closed.
							delete(resources);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		buider.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		buider.create().show();
	}

	public Map<String,Map<String,Resources>> getMap(){
		// Returns the live static map, so changes made by a caller change the index itself.
		return allResMap;
	}
	
	/**
	 * Unlike ResourcesManagerClear, leaves allResIDs as it is, so hasResID can still report ids
	 * from the previous scan.
	 */
	public static void clear(){
		manager = null;
		allResMap.clear();
	}
	
	@Deprecated
	private LinkedList<Resources> sort(ArrayList<Resources> ar,
			LinkedList<Resources> ll, int cut_off) {

		for (int i = 0; i < ar.size(); i++) {
			Resources arTemp = ar.get(i);

			if (i != 0) {

				for (int j = cut_off; j < ll.size(); j++) {
					if (arTemp.getCreatedDate()
							.after(ll.get(j)
									.getCreatedDate())) {
						ll.add(j, arTemp);
						break;
					}

					else {
						if (j == ll.size() - 1) {
							if (!ll.contains(arTemp))
								ll.add(arTemp);
						}
					}
				}

			} else {
				ll.add(arTemp);
			}
		}

		return ll;
	}

}
