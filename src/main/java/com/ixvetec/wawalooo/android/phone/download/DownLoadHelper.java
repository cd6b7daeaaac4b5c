/*
 * Maps content types to per-user storage folders from a PlayerManager.Address and builds the
 * on-disk files a download needs: the data file, per-thread .record progress files and .temp files
 * that describe a pending task. The constructor creates every folder up front. getFileName,
 * getSuitableName and getFileSuffix derive names from URLs or product names. Relative parts joined
 * under a base folder for data files, progress files and the text .temp file go through
 * checkRelative, so a ".." segment raises IOException. saveDownLoadMessage2 and readSaveMessage2
 * are a pair that must agree on field order.
 */
package com.ixvetec.wawalooo.android.phone.download;

import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.StreamTool;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

public class DownLoadHelper {

	/**
	 * Supplies every folder path except the base and version folders, which come from constants.
	 */
	private PlayerManager.Address address;
	/**
	 * Holds the last getZipRealPath hit across calls, so a later search that finds nothing returns
	 * the earlier result, or null if there never was one.
	 */
	private String realPath;

	public DownLoadHelper(PlayerManager.Address address) {
		this.address = address;
		// Starting at case 0 falls through every case, so all ten folders exist before any file is
		// built here.
		createDirs(0);
	}

	/**
	 * Cases have no break, so starting at i creates folder i and every folder after it; e.g. i=7
	 * creates the temp, default and version folders.
	 */
	private void createDirs(int i) {
		switch (i) {
		case 0:
			createDirectory(PlayerManager.BASE_PATH);
		case 1:
			createDirectory(address.getCourseware_path());
		case 2:
			createDirectory(address.getBook_path());
		case 3:
			createDirectory(address.getVideo_path());
		case 4:
			createDirectory(address.getMusic_path());
        case 5:
			createDirectory(address.getSofteware_path());
        case 6:
			createDirectory(address.getIcon_path());
        case 7:
			createDirectory(address.getTemp_path());
        case 8:
        	createDirectory(address.getDefault_path());
        case 9:
        	createDirectory(Constant.VERSION_PATH);
		}
	}
  
    public void createDirectory(String path){
    	File file = new File(path);
		// mkdirs also creates missing parents; its result is ignored, so a failure only shows when
		// a file is later created inside.
		if (!file.exists()) {
			file.mkdirs();
		}
    }
    
    
    /**
     * 存储路径实现
     * @param type  选择类型 是  课件 书刊 视频 音频 软件
     * @param filePath 文件的原路径 通过原路径来获取其名字
     * @param product_id 唯一标识的id 号 用以确定是那个课件
     */
    public RandomAccessFile getRandomAccessFile(String type,String filePath,String product_id) throws IOException {
		RandomAccessFile rac = null;
		try {
				// The name is filePath's last segment cut before any "?", e.g. ".../v/a.mp4?k=1"
				// gives "a.mp4", placed at <type folder>product_id/a.mp4.
				File newOrg = new File(getAppointFilePath(type) +checkRelative(product_id+"/"+ getFileName(filePath, false)));
				if (!newOrg.exists()) {
					// The product folder must exist first, since createNewFile throws IOException
					// when the parent is missing.
					createDirectory(getAppointFilePath(type) +"/"+ product_id);
					newOrg.createNewFile();
				}
					// "rwd" writes every content change to the storage device synchronously, so
					// written bytes survive an abrupt stop.
					rac = new RandomAccessFile(newOrg, "rwd");	
			} catch (Throwable e) {
			throw e;
		}
		return rac;
	}
    
	/**缺省方法 存储路径:  (根路径/+temp/+文件名+.temp)
	 * @param appRecommend
	 */
	@Deprecated
	public File saveDownLoadMessage(AppRecommend appRecommend){
		 File urlFile = null;
		try {
		      // Name is the first 20 characters of the decoder path's file name without extension
		      // plus ".temp"; writeObject needs AppRecommend to be Serializable, otherwise the
		      // IOException path returns null.
		      urlFile = new File(getAppointFilePath("temp")+"/"+ getSuitableName(getFileName(appRecommend.getDecoderPath(),true))+".temp");
			 if(!urlFile.exists()){
				 	createDirectory(getAppointFilePath("temp"));
				 	urlFile.createNewFile();
				}
				FileOutputStream tempFos = new FileOutputStream(urlFile);
				ObjectOutputStream oos = new ObjectOutputStream(tempFos);
				oos.writeObject(appRecommend);		//将appRecommend序列化存储到指定文件中
				oos.flush();
				oos.close();
				tempFos.close();
		} catch (IOException e) {
				e.printStackTrace();
				// On any IOException the caller gets null rather than a reference to a
				// half-written file.
				urlFile = null;
		}
		return urlFile;
	}
	
	/**缺省方法 存储路径:  (根路径/+temp/+文件名+id+.temp)
	 * 存储 AppRecommend 部分数据, 字段之间以 "<>" 分隔
	 * @param appRecommend
	 */
	public File saveDownLoadMessage2(AppRecommend appRecommend){
		 File urlFile = null;
		try {
			  // Appending product_id keeps two products with the same URL file name apart, e.g.
			  // decoder ".../lesson.zip" and id "42" give "lesson42.temp".
			  urlFile = new File(getAppointFilePath("temp")+"/"+ checkRelative(getSuitableName(getFileName(appRecommend.getDecoderPath(),true))+appRecommend.getProduct_id()+".temp"));
			 if(!urlFile.exists()){
					createDirectory(getAppointFilePath("temp"));
			 		urlFile.createNewFile();
				}
			    // FileOutputStream opens without append, so each save replaces the previous
			    // record.
			    FileOutputStream tempFos = new FileOutputStream(urlFile);
			    // Thirteen fields in fixed order joined by "<>"; readSaveMessage2 reads them back
			    // by position, so an order change must be made in both, and a field containing
			    // "<>" would shift every later one. Null fields are written as the text "null".
			    tempFos.write((appRecommend.getPath()+"<>"+appRecommend.getType()+"<>"+appRecommend.getProduct_id()+"<>"
			    		+appRecommend.getName()+"<>"+appRecommend.getDecoderPath()+"<>"+appRecommend.getIcon()+"<>"
			    		+appRecommend.getPrice()+"<>"+appRecommend.getCatena()+"<>"+appRecommend.getStar_level()+"<>"
			    		+appRecommend.getPublishing()+"<>"+appRecommend.getSize()+"<>"+appRecommend.isUpdate()+"<>"
			    		+appRecommend.getPackage_name()).
			    			  getBytes());
			    tempFos.close();
		} catch (IOException e) {
				e.printStackTrace();
				urlFile = null;
		}
		return urlFile;
	}
	
	/**
	 * 保存下载进度文件 文件保存在 临时文件中  
	 * 该方法的返回值是 一个已经被包装好了的 RandomAccessFile 文件
	 * @param threadid 
	 * @param identification 不能为空的 检测标识
	 */
	public RandomAccessFile saveProgressFile(String netUrl, int threadid,String identification){
		 RandomAccessFile raf = null;
		try {
			// File creation is delegated to the four-argument overload; any IOException is printed
			// and null returned, so callers must check for null.
			File file = saveProgressFile(netUrl,threadid,identification,false);
			raf = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return raf;
	}
	
	/**
	 * 保存下载进度文件 文件保存在 临时文件中  
	 * @param threadid 
	 * @param identification 不能为空的 检测标识
	 */
	public File saveProgressFile(String netUrl, int threadid, String identification,boolean change) throws IOException{
		 // Record name is truncated URL file name + identification + threadid + ".record", e.g.
		 // ".../movie.mp4", id "42", thread 2 give "movie422.record", one file per download
		 // thread.
		 File file = new File(getAppointFilePath("temp")+checkRelative(getSuitableName(getFileName(netUrl,true))+identification+threadid+".record"));
		 if(!file.exists()){
				createDirectory(getAppointFilePath("temp"));
				file.createNewFile();
		}
		 	return file;
	}
	
	/**
	 * 
	 * @param appRecommend 
	 * @return null 代表该手册不存在
	 */
	public String getAppointFilePath(AppRecommend appRecommend) {
		String foler = null;
		// A zip type uses the name without its suffix via getFileName(..., true); other types keep
		// the full name.
		if("zip".equals(appRecommend.getType().toLowerCase())){
		 	foler = getAppointFilePath(appRecommend.getType())+appRecommend.getProduct_id()+"/"+ getFileName(appRecommend.getName(),true);
		}else{
			foler = getAppointFilePath(appRecommend.getType())+appRecommend.getProduct_id()+"/"+ getFileName(appRecommend.getName(),false);
		}
		File file = new File(foler);
		// Returns null instead of a path when nothing exists there, so the result doubles as an
		// existence test.
		if(!file.exists()){
			foler = null;
		}
		return foler;
	}



	
	public String getAppointFilePath(String type) {
		String path = null;
		// Comparisons are exact and case-sensitive; "versionapk" uses the version constant, and
		// any other string, including null or "zip", falls to the default folder.
		if("courseware".equals(type)){
			path = address.getCourseware_path();
		}else if("books".equals(type)){
			 path = address.getBook_path();
		 }else if("video".equals(type)){
			 path = address.getVideo_path();
		 }else if("music".equals(type)){
			 path = address.getMusic_path();
		 }else if("software".equals(type)){
			 path = address.getSofteware_path();
		 }else if("icon".equals(type)){
			 path = address.getIcon_path();
		 }else if("temp".equals(type)){
			 path = address.getTemp_path();
		 }else if("versionapk".equals(type)){
			 path = Constant.VERSION_PATH;
		 }else{
			 path = address.getDefault_path();
		 }
		 return path;
	}

	/**获取专用 saveDownLoadMessage 文件存储路径
	 * @param netPath   文件的网络路径 通过判断其后缀 看是否为标准压缩包 
	 * @param wihtSuffix 是否需要文件后缀 
	 * @return  文件名字 
	 */
	public String getFileName(String netPath,boolean wihtSuffix){
		String name = null;
		// Null or empty input gets a fixed fallback name instead of an exception.
		if("".equals(netPath)||netPath==null){
			name = "2131165217";
		}else{
			int startIndex = netPath.lastIndexOf("/");
			if(startIndex==-1){
				  startIndex=0;
			}
			int endIndex = 0;
			 if(wihtSuffix){
				 endIndex = netPath.lastIndexOf(".");
				  if(endIndex==-1){
					   endIndex=netPath.length();
				   }
			 }else{
				   endIndex = netPath.lastIndexOf("?");
				  if(endIndex==-1){
					   endIndex=netPath.length();
				   }
			 }
			 // When the end falls before the start, e.g. "h.com/file" with wihtSuffix true (start
			 // 6, end 1), the fallback name is used.
			 if(startIndex+1>endIndex){
				 name = "2131165217";
			 }else{
			name = netPath.substring(startIndex+1, endIndex);
			 }
		}
		return name;
	}
	
	/**
	 * Depth-first search for a folder whose absolute path ends in "json"; its parent goes to
	 * realPath. rootPath must be an existing directory, since listFiles gives null otherwise and
	 * the loop reads its length.
	 */
	public  String getZipRealPath(String rootPath){
		 File f = new File(rootPath);
		 File [] list = f.listFiles();
		 for(int i=0;i<list.length;i++){
			 if (list[i].isDirectory()){
				 if(list[i].getAbsolutePath().endsWith("json")){
					realPath = list[i].getParent();
					 return realPath;
				 }else{
					 // A nested hit is kept only in realPath; this loop keeps scanning its
					 // remaining entries, so a later match can replace it before realPath is
					 // returned.
					 getZipRealPath(list[i].getAbsolutePath());
				 }
			 }
		 }
		  return realPath;
	}
	
	public RandomAccessFile getRandomAccessFile(AppRecommend appRecommend) throws IOException {
		RandomAccessFile rac = null;
		try {
			// Both flags false: no "D" prefix, and a non-zip suffix becomes ".media".
			String filePath = getRandomAccessFilePath(appRecommend,0,false,false);
			File newOrg = new File(filePath);
			if (!newOrg.exists()) {
				createDirectory(getAppointFilePath(appRecommend.getType()) +"/"+ appRecommend.getProduct_id());
				newOrg.createNewFile();
			}
				// "rws" also syncs file metadata on each write, stricter than the "rwd" of the
				// other overload.
				rac = new RandomAccessFile(newOrg, "rws");	
		} catch (Throwable e) {
			throw e;
		}
		return rac;
	}
	
	 public String  getRandomAccessFilePath(AppRecommend appRecommend,int id,boolean testFlle,boolean single) throws IOException {
			String name = null;
			// A missing name uses a placeholder and writes "unkown" back into appRecommend, so the
			// caller sees the changed name afterward.
			if(appRecommend.getName()==null||"".equals(appRecommend.getName())){
				if(testFlle){
				    name = "Dunknow";
				}else{
				    name = "unkown";
				}
				appRecommend.setName("unkown");
			}else{
				if(testFlle){
				    // testFlle yields a distinct name with a "D" prefix in the same product
				    // folder.
				    name =  "D"+getSuitableName(appRecommend.getName());
				}else{
				    name = getSuitableName(appRecommend.getName());
				}
			}
			String fileSuffix = getFileSuffix(appRecommend.getPath(),single);
			// Example: type "video", product "42", name "Lesson One", path ".../a.mp4", single
			// false give video folder + "42/Lesson One.media".
			return getAppointFilePath(appRecommend.getType())+checkRelative(appRecommend.getProduct_id()+"/"+ name+fileSuffix);
	 }

	 private String checkRelative(String part) throws IOException {
			if (part != null) {
				// Splitting on both "/" and "\" rejects ".." under either separator; null passes
				// through unchanged.
				for (String segment : part.split("[/\\\\]")) {
					if ("..".equals(segment)) {
						throw new IOException("Invalid path segment: " + part);
					}
				}
			}
			return part;
	 }
	 

		 /**
		  * This form keeps the real suffix; only ".zip" still becomes ".iii".
		  */
		 public String getFileSuffix(String filePath){
			return getFileSuffix(filePath, true);
	     }
	     /**
	     * 获取文件的后缀   
	     * @param filePath 文件网路路径
	     * @param change 为false时 非压缩包的后缀换为 .media
	     */
	     public String getFileSuffix(String filePath,boolean change){
			String suffixName = null;
			   // The "." is searched only before any "?", so query text is ignored; with no "."
			   // the whole string up to "?" is returned. "h/x.MP4?t=1" gives ".MP4", or ".media"
			   // when change is false; "a/b.ZIP" gives ".iii" either way.
			   int endIndex = filePath.lastIndexOf("?");
			   if(endIndex==-1){
				   endIndex=filePath.length();
			   }
			int startIndex = filePath.lastIndexOf(".", endIndex);
			if(startIndex==-1){
				  startIndex=0;
			}
			   suffixName = filePath.substring(startIndex, endIndex);
			   if(".zip".equalsIgnoreCase(suffixName)){
				   suffixName  = ".iii"; 
			   }else{
			        if(!change){
			        	suffixName  = ".media"; 
			        }
			   }
			  return suffixName;
		  }
		 
		 public String getSuitableName(String strPath){
			 int length = 20;
			 // Keeps the first 20 characters, e.g. the 26-letter alphabet becomes
			 // "abcdefghijklmnopqrst".
			 if(strPath.length()>20){
				 strPath = strPath.substring(length==0?strPath.length():0, length);
			 }
			 return strPath;
		 }
		 
		@Deprecated
		public AppRecommend readSaveMessage(File file) throws IOException, ClassNotFoundException {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				// Reads what saveDownLoadMessage wrote; ClassNotFoundException or a failed cast
				// reaches the caller.
				AppRecommend	object = (AppRecommend) ois.readObject();		//将序列化二进制文件 对象读取生成
				ois.close();
				fis.close();
			return object;
		}
	    
		public AppRecommend readSaveMessage2(File file) throws Exception {
				FileInputStream fis = new FileInputStream(file);
				// String.split drops trailing empty strings, so an empty package name yields 12
				// entries, handled by the length check below; fewer than 12 throws
				// ArrayIndexOutOfBoundsException to the caller.
				String[] datas = StreamTool.getString(fis).split("<>");
				AppRecommend appRecommend = null;
				if(datas!=null){
					appRecommend = new AppRecommend();
					appRecommend.setPath(datas[0]);
					appRecommend.setType(datas[1]);
					appRecommend.setProduct_id(datas[2]);
					appRecommend.setName(datas[3]);
					appRecommend.setDecoderPath(datas[4]);
					appRecommend.setIcon(datas[5]);
					appRecommend.setPrice(datas[6]);
					appRecommend.setCatena(datas[7]);
					appRecommend.setStar_level(datas[8]);
					appRecommend.setPublishing(datas[9]);
					appRecommend.setSize(datas[10]);
					// parseBoolean gives true only for "true" in any letter case.
					appRecommend.setUpdate(Boolean.parseBoolean(datas[11]));
					if(datas.length==13){
						appRecommend.setPackage_name(datas[12]);
					}
				}
			return appRecommend;
		}
		
		public PlayerManager.Address getAddress() {
			return address;
		}
	
}
