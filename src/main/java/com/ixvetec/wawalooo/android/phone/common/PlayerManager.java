/*
 * Keeps one shared, per-user manager that builds the storage folders for each resource type, opens
 * a resource through ResourcesManager and removes the temporary copies that opened resources leave
 * behind. getInstall creates the shared instance and fixes the static user id, and initPath then
 * fills the per-type folder paths that getAppointFilePath and the nested Address snapshot read.
 * play always runs clearAddress first, then sends video and music to pay_multi_media, software
 * straight to ResourcesManager, and any other type to pay_Others, which unzips into the app's
 * files/temp folder. Resources opened from a restored or unzipped copy are recorded with
 * addAddress so that the next clearAddress can delete those copies.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.app.Activity;
import android.content.Context;

import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.download.AntUnCompressZip;
import com.ixvetec.wawalooo.android.phone.download.DownLoadHelper;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 播放器管理类，目前采用的单例模式
 */
public class PlayerManager {
	
	/**
	 * Shared instance; getInstall creates it and clear() sets it back to null.
	 */
	private static PlayerManager install;
	/**
	 * Lock taken when the instance is created and when player_address is changed.
	 */
	private static Object obj= new Object();
	private String temp_path;
	private String icon_path;
	private String courseware_path;
	private String book_path;
	private String video_path;
	private String music_path;
	private String softeware_path;
	private String default_path;
	/**
	 * User id the instance was created for; it is static, so clear() leaves it in place and the
	 * next getInstall on a null instance overwrites it.
	 */
	private static String innerUid;
	public static String BASE_PATH=Constant.SD_PATH;
	/**
	 * Resources opened from restored or unzipped copies, kept so clearAddress can delete those
	 * copies; the list is created on first use and holds no entries equal to each other.
	 */
	private List<Resources> player_address;
	private final String temp_directory;
	
	private PlayerManager(){
		temp_directory="temp";
	}
	
	
	
	/**
	 * 
	 * @param uid
	 * @return
	 * PlayerManager
	 *
	 */
	public static PlayerManager getInstall(String uid){
		// A null uid is refused before any state changes.
		if (uid==null) {
			throw new IllegalArgumentException("uid Cannot be empty");
		}
		// The first call fixes innerUid, and later calls must pass the same uid: getInstall("a")
		// followed by getInstall("b") throws IllegalStateException unless clear() runs in between.
		if (install==null) {
			synchronized (obj) {
				innerUid=uid;
				install=new PlayerManager();
			}
		}else{
			if(!innerUid.equals(uid)){
				throw new IllegalStateException("innerUid Not equal to uid,You must frist call clear() method");
			}
		}
		return install;
	}
	
	/**
	 * 当有解压文件时，调用该方法，以做善后处理
	 *
	 */
	public void addAddress(Resources address){
		// A null address is ignored, and an address already in the list (compared with equals) is
		// not added a second time.
		if (address!=null&&!"".equals(address)) {
			synchronized (obj) {
				if (player_address==null) {
					player_address= new LinkedList<Resources>();
				}
				if (!player_address.contains(address)) {
					player_address.add(address);
				}
			}
		}
		
	}
	
	/**
	 * 
	 * @param context
	 * 在执行完所有的操作时，要调用该方法，以做最后的处理
	 * void
	 *
	 */
	public void clearAddress(Context context){
		// Removes the whole files/temp folder that pay_Others unzips into, then deletes each
		// recorded video or music play path, because those are copies made by restoreFile.
		File oriFile= new File(context.getFilesDir().getAbsolutePath()+File.separator+TEMP);
		deleteDir(oriFile);
		if (player_address!=null) {
			for(Resources resources:player_address){
				String resType=resources.getType();
				//文件类型为音频或者视频
				if(VIDEO.equals(resType)||MUSIC.equals(resType)){
					String path= resources.getPlay_path();
					File tempFile= new File(path);
					if (tempFile.exists()) {
						tempFile.delete();
					}
				}
			}
			// Emptying the list keeps the next call from looking for the same copies again.
			player_address.clear();
		}
	}
	
	//递归删除目录以及其中的所有文件以及文件夹
		private static void deleteDir(File file){
			// Deletes children depth-first so that each folder is already empty when its own
			// delete runs; a path that does not exist is left alone.
			if(file.exists()){
				if(file.isFile()){
					file.delete();
				}else if(file.isDirectory()){
					File[] files= file.listFiles();
					for(int i=0;i<files.length;i++){
						deleteDir(files[i]);
					}
				}
				file.delete();
			}
		}
	
	public void play(Resources resources,Context context,DialogHelper dialogHelper) throws IOException, IllegalAccessException{
		// Removes the copies left by the previous play before a new resource is opened.
		clearAddress(context);
		if(VIDEO.equals(resources.getType())||MUSIC.equals(resources.getType())){
			pay_multi_media(resources, context, dialogHelper);
		}else if(SOFTWARE.equals(resources.getType())){
			// 应用不是压缩包：直接启动或安装
			dialogHelper.dismissDialog();
			// A launch failure is printed rather than thrown, so play returns normally and the
			// dialog is already dismissed.
			try {
				ResourcesManager.getInstance(context.getApplicationContext(), "test123", innerUid).run((Activity)context,resources);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			pay_Others(resources, context, dialogHelper);
		}
	}
	
	//播放多媒体文件
	private void pay_multi_media( Resources resources,Context context,DialogHelper dialogHelper) throws IOException, IllegalAccessException{
			String filePath=resources.getPath();
			boolean added=false;
			File sourceFile= new File(filePath);
			// A file that is present is played in place, but it is recorded for cleanup only if a
			// .media sibling also exists; for example, /x/a.mp4 beside /x/a.media is recorded and
			// later deleted by clearAddress.
			if (sourceFile.exists()) {
				int start= filePath.lastIndexOf(".");
				String local= filePath.substring(0,start);
				String org_file_path=local+".media";
				File file= new File(org_file_path);
				if (file.exists()) {
					added=true;
				}
			}else{
					// A missing file is rebuilt from its .media sibling; with no sibling,
					// restoreFile returns null and an IOException is thrown before the dialog is
					// dismissed.
					added=true;
					filePath=restoreFile(filePath);
					if (filePath==null) {
						throw new IOException();
					}
			}
			dialogHelper.dismissDialog();
			if (filePath!=null) {
					resources.setPlay_path(filePath);
					try {
						ResourcesManager resourcesManager=ResourcesManager.getInstance(context.getApplicationContext(), "test123", innerUid);
						resourcesManager.run((Activity)context,resources);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only files with a .media sibling are recorded, so a plain media file without
					// one is kept by clearAddress.
					if (added) {
						addAddress(resources);
					}
				}
	}
	
	//播放非多媒体文件
	private void pay_Others(Resources resources,Context context,DialogHelper dialogHelper) throws IOException, IllegalAccessException{
			// Archives are unpacked into the app's private files/temp folder, which is the same
			// folder clearAddress deletes.
			String desDir=context.getFilesDir().getAbsolutePath()+File.separator+TEMP;
			String play_path=getZipRealPath(resources, desDir, resources.getPath());
			dialogHelper.dismissDialog();
			if (play_path!=null) {
				// The trailing separator makes the play path name a folder, so ".../temp/book"
				// becomes ".../temp/book/".
				play_path+=File.separator;
				resources.setPlay_path(play_path);
				try {
					ResourcesManager resourcesManager=ResourcesManager.getInstance(context.getApplicationContext(), "test123", innerUid);
					resourcesManager.run((Activity)context,resources);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The resource is recorded even when nothing was unpacked; for these types,
			// clearAddress only removes the temp folder, because it deletes play paths for video
			// and music entries alone.
			addAddress(resources);
	}
		
	//获取解压包的根目录
	private String getZipRealPath(Resources resources,String desDir,String destPath){
			
			String result=null;
			// A snapshot of the current user's paths is given to DownLoadHelper, which finds the
			// unpacked root folder inside desDir.
			Address address=Address.copyOf(innerUid);
			DownLoadHelper downLoadHelper= new DownLoadHelper(address);
			File 	destFile= new File(destPath);
			// Returns null when the archive is missing, so pay_Others does not launch anything.
			if (!destFile.exists()) {
				return result;
			}else{
				try {
					AntUnCompressZip zip = new AntUnCompressZip();
					zip.readByZipInputStream(destPath, desDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
				result=downLoadHelper.getZipRealPath(desDir);
			}
			return result;
	}
		
		
		
    //获取相应的文件夹里面 相应文件夹路径信息
		private String getDirFilePath(String path,String fileName) throws IOException, IllegalAccessException{
			// Builds a path inside a temp folder next to the given file, keeps the file's
			// extension and creates that folder; for example, "/a/b/c.mp4" with fileName "x" gives
			// "/a/b/temp/x.mp4".
			String temp=null;
			int i=path.lastIndexOf("/");
			if (i==-1) {
				throw new IllegalAccessException("传入的参数不正确，参数中应包含文件分隔符");
			}
			String prefix=path.substring(0, i);
			int j= path.lastIndexOf(".");
			if (j==-1) {
				throw new IllegalAccessException("传入的参数不正确，参数中应包含'.' ");
			}
			// profix keeps the dot, so the extension is appended as it is.
			String profix=path.substring(j,path.length());
			temp=prefix+File.separator+TEMP+File.separator+fileName+profix;
			File file= new File(prefix+File.separator+TEMP);
			if (!file.exists()) {
				file.mkdirs();
			}
			return temp;
		}
	
	
	
	public void initPath(String uid){
		// Throws when uid differs from the user already stored.
		initCheckUid(uid);
		innerUid=uid;
		// Each folder is a base path, then the uid, then a type name and a trailing slash; for uid
		// u1 the video folder is Constant.BASE_PATH + "u1/video/", and default_path keeps the
		// Constant.BASE_PATH form assigned last.
		default_path=BASE_PATH+innerUid+"/"+"all"+"/";
		book_path=BASE_PATH+innerUid+"/"+BOOKS+"/";
		video_path=Constant.BASE_PATH+this.innerUid+"/"+VIDEO+"/";
		music_path=Constant.BASE_PATH+this.innerUid+"/"+MUSIC+"/";
		softeware_path=Constant.BASE_PATH+this.innerUid+"/"+SOFTWARE+"/";
		icon_path=Constant.BASE_PATH+this.innerUid+"/"+"icons"+"/";
		temp_path=Constant.BASE_PATH+this.innerUid+"/"+TEMP+"/";
		courseware_path=Constant.BASE_PATH+this.innerUid+"/"+COURSEWARE+"/";
		default_path=Constant.BASE_PATH+this.innerUid+"/"+"all"+"/";
	}
	
	
	
	private void initCheckUid(String uid){
		if (uid==null) {
			// A null uid raises IllegalAccessError, which is an Error rather than an exception; a
			// uid other than the stored one raises IllegalStateException; when no user is stored
			// yet, any non-null uid passes.
			throw new IllegalAccessError("uid Cannot be empty");
		}
		if (innerUid!=null) {
			if (!innerUid.equals(uid)) {
				throw new IllegalStateException("innerUid not equal to uid,You must frist call clear() method");
			}
		}
		
	}
	
	
	
	/**
	 * 将单例引用置为null，以便切换用户
	 *void
	 *
	 */
	public static void clear(){
		// Only the instance is dropped; innerUid stays until the next getInstall replaces it, and
		// the paths on the new instance must be set again through initPath.
		install=null;
	}
	
	
	public String getAppointFilePath(String type){
		// Maps a type name to its folder, and any other value, including ALL or null, falls back
		// to default_path; every result is null until initPath has run.
		return COURSEWARE.equals(type)?courseware_path:(
				BOOKS.equals(type)?book_path:(
					VIDEO.equals(type)?video_path:(
						MUSIC.equals(type)?music_path:(
							SOFTWARE.equals(type)?softeware_path:(
								ICON.equals(type)?icon_path:(
									TEMP.equals(type)?temp_path:default_path))))));
	}
	
	public String getTemp_path() {
		return temp_path;
	}
	public String getIcon_path() {
		return icon_path;
	}
	public String getCourseware_path() {
		return courseware_path;
	}
	public String getBook_path() {
		return book_path;
	}
	public String getVideo_path() {
		return video_path;
	}
	
	public String getMusic_path() {
		return music_path;
	}
	
	public String getSofteware_path() {
		return softeware_path;
	}
	
	public String getDefault_path() {
		return default_path;
	}
	
	//文件恢复
		 public  String restoreFile(String lastSuffixPath) throws IOException{
			 // Copies the .media file back to the requested path, so /x/a.mp4 is rebuilt from
			 // /x/a.media and any file already there is overwritten; returns null when no .media
			 // file exists, and a path without '.' makes substring throw.
			 String result=null;
			 int start= lastSuffixPath.lastIndexOf(".");
			 String local= lastSuffixPath.substring(0,start);
			 String real_suffix= lastSuffixPath.substring(start, lastSuffixPath.length());
			 String org_file_path=local+".media";
			 File file= new File(org_file_path);
			 if (file.exists()) {
				 String dest_path=local+real_suffix;
				 File newFile= new File(dest_path);
				 FileInputStream fis=null;
				 FileOutputStream fos=null;
				 try {
					 fis= new FileInputStream(file);
					 fos= new FileOutputStream(dest_path);
					 // Copies in 1 KB chunks, and both streams are closed in finally even when the
					 // copy fails.
					 byte[] buffer= new byte[1024];
					 int len=0;
					 while ((len=fis.read(buffer))!=-1) {
						 fos.write(buffer,0,len);
					 }
				 } finally{
					 if (fis!=null) {
						 fis.close();
					}
					 if (fos!=null) {
						 fos.close();
					}
				 }
				 result= newFile.getPath();
			 }
			 return result;
		 }
		
		
		
		
		
		/**
		 * Snapshot of the manager's folder paths, passed to DownLoadHelper.
		 */
		public static class Address{
			private String temp_path;
			private String icon_path;
			private String courseware_path;
			private String book_path;
			private String video_path;
			private String music_path;
			private String softeware_path;
			private String default_path;
			private static Address addres;
			
			public static Address copyOf(String uid){
				// Builds a new Address in the static field and fills it from getInstall(uid), so a
				// uid other than the stored one throws as getInstall does; the values are those
				// present at the time of the call.
				addres=new Address();
				PlayerManager pm=PlayerManager.getInstall(uid);
				addres.setterBook_path(pm.getBook_path())
				.setterCourseware_path(pm.getCourseware_path())
				.setterDefault_path(pm.getDefault_path())
				.setterIcon_path(pm.getIcon_path())
				.setterMusic_path(pm.getMusic_path())
				.setterSofteware_path(pm.getSofteware_path())
				.setterTemp_path(pm.getTemp_path())
				.setterVideo_path(pm.getVideo_path());
				return addres;
			}
			
			
			
			
			public String getTemp_path() {
				return temp_path;
			}
			/**
			 * Each setter returns the static instance instead of this; that is the object copyOf
			 * is filling, so every setter in the chain writes to the same Address.
			 */
			public Address setterTemp_path(String temp_path) {
				this.temp_path = temp_path;
				return addres;
			}
			public String getIcon_path() {
				return icon_path;
			}
			public Address setterIcon_path(String icon_path) {
				this.icon_path = icon_path;
				return addres;
			}
			public String getCourseware_path() {
				return courseware_path;
			}
			public Address setterCourseware_path(String courseware_path) {
				this.courseware_path = courseware_path;
				return addres;
			}
			public String getBook_path() {
				return book_path;
			}
			public Address setterBook_path(String book_path) {
				this.book_path = book_path;
				return addres;
			}
			public String getVideo_path() {
				return video_path;
			}
			public Address setterVideo_path(String video_path) {
				this.video_path = video_path;
				return addres;
			}
			public String getMusic_path() {
				return music_path;
			}
			public Address setterMusic_path(String music_path) {
				this.music_path = music_path;
				return addres;
			}
			public String getSofteware_path() {
				return softeware_path;
			}
			public Address setterSofteware_path(String softeware_path) {
				this.softeware_path = softeware_path;
				return addres;
			}
			public String getDefault_path() {
				return default_path;
			}
			public Address setterDefault_path(String default_path) {
				this.default_path = default_path;
				return addres;
			}
		}
		
		
		/**
		 * Type names compared with Resources.getType() and used as folder names by initPath and
		 * getAppointFilePath.
		 */
		public  final static String TEMP="temp";
		public static  final String ICON="icon";
		public static  final String COURSEWARE="courseware";
		public static  final String BOOKS="books";
		public static  final String VIDEO="video";
		public static  final String MUSIC="music";
		public static  final String SOFTWARE="software";
		public static  final String ALL="all";

}
