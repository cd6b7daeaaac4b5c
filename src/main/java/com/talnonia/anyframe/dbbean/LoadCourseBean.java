/*
 * Holds one downloadable course item's metadata and download state, and drives its download
 * through a lazily created Downloader. startLoad, pauseLoad and resum each create the Downloader
 * on first use and attach one DownloadListener, so whichever of them runs first wires up the
 * callbacks. The listener writes state and progress to LoadCourseDB, each time getting the
 * instance and closing it again. When a MyHandler has been set, the listener sends Message objects
 * carrying this bean to that handler, and on success it skips the local database write.
 * loadedBytes, fileSize, fileName, path and pro_type are read by those steps, so they should be
 * set before a download begins.
 */
package com.talnonia.anyframe.dbbean;

import android.content.Context;
import android.os.Message;
import android.widget.Button;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.load.DownloadListener;
import com.talnonia.anyframe.load.Downloader;
import com.talnonia.anyframe.load.MyHandler;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.util.StringUtil;

public class LoadCourseBean {
	private String name;
	private String version;
	private String version_code;
	private String edition_release_date;// 版本发行日期
	private String catena;
	private String path;
	private String reason;
	private String product_id;
	private int isSeled;
	private int isDeled;
	private int loadState;
	private String fileName;
	private double loadedBytes;
	private String lable;
	private String publishing;//出版社
	private String pactage_name;
	private String pro_type;
	private String additional_recharge;
	private String size;// 大小
	private double fileSize;
	private double balance;
	private String iconUrl;
	private int loadProgress;
	/**
	 * Created on the first startLoad, pauseLoad or resum; one installed through setLoadFile gets
	 * no listener from this class and keeps whatever listener it already had.
	 */
	private Downloader loadFile;
	private int star_level;
	private String age;
	private String copyright;
	private String key_word;
	private String first_date;
	private Button btnv;
	
	/**
	 * When set, onSuccess hands completion to this handler instead of updating state and the
	 * database here, and onPause reports only through it.
	 */
	private MyHandler mhandler;
	
	
	
	private boolean isSel=false;
	

	

	/**
	 * isSeled and loadState start at -1 rather than the Java default 0, so a fresh bean can be
	 * told apart from one explicitly given state 0.
	 */
	public LoadCourseBean(){
		 isSeled=-1;
		 loadState=-1;
	}
	/**
	 * Returns an empty string whenever StringUtil.isBlank reports the stored label blank, so
	 * callers do not get null from here.
	 */
	public String getLable() {
		return StringUtil.isBlank(lable) ? "" : lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCatena() {
		return catena;
	}

	public void setCatena(String catena) {
		this.catena = catena;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getAdditional_recharge() {
		return additional_recharge;
	}

	public void setAdditional_recharge(String additional_recharge) {
		this.additional_recharge = additional_recharge;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public double getLoadedBytes() {
		return loadedBytes;
	}

	public void setLoadedBytes(double loadedBytes) {
		this.loadedBytes = loadedBytes;
	}

	/**
	 * A size of zero or less is replaced by 100 and stored, so after one call on a bean with
	 * fileSize 0 the field itself holds 100; onStart writes this value to the database.
	 */
	public double getFileSize() {
		if (fileSize <= 0) {
			fileSize = 100;
		}
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public int getIsSeled() {
		return isSeled;
	}

	public void setIsSeled(int isSeled) {
		this.isSeled = isSeled;
	}

	public String getPro_type() {
		return pro_type;
	}

	public void setPro_type(String pro_type) {
		this.pro_type = pro_type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion_code() {
		return version_code;
	}
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
	public int getStar_level() {
		return star_level;
	}
	public void setStar_level(int star_level) {
		this.star_level = star_level;
	}
	public String getPublishing() {
		return publishing;
	}
	public void setPublishing(String publishing) {
		this.publishing = publishing;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getPactage_name() {
		return pactage_name;
	}
	public void setPactage_name(String pactage_name) {
		this.pactage_name = pactage_name;
	}
	public int getLoadState() {
		return loadState;
	}
	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}
	public MyHandler getMhandler() {
		return mhandler;
	}
	public void setMhandler(MyHandler mhandler) {
		this.mhandler = mhandler;
	}
	public int getLoadProgress() {
		return loadProgress;
	}
	public void setLoadProgress(int loadProgress) {
		this.loadProgress = loadProgress;
	}
	
	/**
	 * Marks state 1 before the downloader runs, then points it at getPath() under a fixed host,
	 * saving into ALBUM_PATH_COURSE as fileName and passing the current loadedBytes.
	 */
	public void startLoad(final Context context){
		if(loadFile == null){
			loadFile = new Downloader(this);
			setDownLoadListener(context);
		}
		setLoadState(1);
		String zipfile = ActivityStaticValue.ALBUM_PATH_COURSE;
		
		loadFile.initLoad("http://files.example"+getPath(), zipfile, fileName, getLoadedBytes());
		loadFile.start();

	}
	
	/**
	 * Creates and wires the downloader when needed, so pause also works on a bean that was never
	 * started through this instance.
	 */
	public void pauseLoad(Context context){
		if(loadFile == null){
			loadFile = new Downloader(this);
			setDownLoadListener(context);
		}
		loadFile.pause();
	}
	
	/**
	 * Repeats initLoad with whatever loadedBytes holds now, then calls resume instead of start.
	 */
	public void resum(Context context){
		if(loadFile == null){
			loadFile = new Downloader(this);
			setDownLoadListener(context);
		}
		String zipfile = ActivityStaticValue.ALBUM_PATH_COURSE;
		loadFile.initLoad("http://files.example"+getPath(), zipfile, fileName, getLoadedBytes());
		loadFile.resume();
	}
	
	
	
	/**
	 * Dereferences loadFile, so it may only run after loadFile is assigned, as all three callers
	 * do just beforehand.
	 */
	private void setDownLoadListener(final Context context){
		loadFile.setDownloadListener(new DownloadListener() {
			@Override
			public void noFindFile() {
				BaseActivity.ToastInfoShort("文件未找到！");
			}
			
			@Override
			public void errorInfo(String info) {
				BaseActivity.ToastInfoShort(info);
			}
			
			@Override
			public void onSuccess() {
				// With a handler set, completion goes to the UI as a what=5 message carrying this
				// bean, and the progress, state and database updates below are skipped.
				if(getMhandler()!= null){
					// --发送给界面更新
					Message msg = new Message();
					msg.what = 5;
					msg.obj = LoadCourseBean.this;
					getMhandler().sendMessage(msg);
				}else{
					setLoadProgress(100);
					String pro_type = getPro_type();
					
					// courseware and books records are saved with state 2 and every other pro_type
					// with state 3, both at progress 100, before MainActivity.showRedPot is
					// called.
					if (pro_type.equals("courseware")|| pro_type.equals("books")) {
						setLoadState(2);
						LoadCourseDB db = LoadCourseDB.getInstance(context);
						db.upLoadData(getProduct_id(), 2, 100);
						db.close();
					} else {
						setLoadState(3);
						LoadCourseDB db = LoadCourseDB.getInstance(context);
						db.upLoadData(getProduct_id(), 3, 100);
						db.close();
					}
					MainActivity.showRedPot();
					
				}
			}
			
			@Override
			public void onStart() {
				// Persists state 1 with the bytes loaded so far and getFileSize(), which
				// substitutes 100 for an unset size.
				setLoadState(1);
				// 将信息写入数据库
				LoadCourseDB db = LoadCourseDB.getInstance(context);
				db.upLoadState(getProduct_id(), 1,getLoadedBytes(),getFileSize());
				db.close();
			}
			
			@Override
			public void onPause() {
				// A pause is only reported to the handler as a what=2 message; nothing is written
				// to the database, and without a handler nothing happens.
				if(getMhandler()!= null){
					Message msg = new Message();
					msg.what = 2;
					msg.obj = LoadCourseBean.this;
					getMhandler().sendMessage(msg);
				}
			}
			
			@Override
			public void onFail() {
				BaseActivity.ToastInfoShort("文件下载出错！");
			}
			
			@Override
			public void onCancel() {
				BaseActivity.ToastInfoShort("取消下载！");
			}
		});
	}
	public int getIsDeled() {
		return isDeled;
	}

	public void setIsDeled(int isDeled) {
		this.isDeled = isDeled;
	}
	public Downloader getLoadFile() {
		return loadFile;
	}
	public void setLoadFile(Downloader loadFile) {
		this.loadFile = loadFile;
	}
	public String getEdition_release_date() {
		return edition_release_date;
	}
	public void setEdition_release_date(String edition_release_date) {
		this.edition_release_date = edition_release_date;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public String getKey_word() {
		return key_word;
	}
	public void setKey_word(String key_word) {
		this.key_word = key_word;
	}
	public String getFirst_date() {
		return first_date;
	}
	public void setFirst_date(String first_date) {
		this.first_date = first_date;
	}
	public Button getBtnv() {
		return btnv;
	}
	public void setBtnv(Button btnv) {
		this.btnv = btnv;
	}
	public boolean isSel() {
		return isSel;
	}
	public void setSel(boolean isSel) {
		this.isSel = isSel;
	}
	
	
}
