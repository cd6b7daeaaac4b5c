/*
 * Turns JSON reply bodies from the app's server into bean objects, lists and maps for the phone
 * screens. Each public parser reads the whole stream, builds a JSONObject or JSONArray and copies
 * fields into beans, mostly with opt* getters so that absent keys become empty strings, zero or
 * false. Three static helpers shape values on the way: dealPath puts the server host in front of
 * relative paths, validateData adds a display label or substitutes a fallback, and dealStingData
 * cuts date text short. No parser shares state with another; each failure is printed and turned
 * into an empty, partial or null result that differs from method to method.
 */
package com.ixvetec.wawalooo.android.phone.parser;

import android.util.Log;
import android.util.SparseArray;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.bean.VersionUpgrade;
import com.ixvetec.wawalooo.android.phone.interaction.bean.MessageBean;
import com.ixvetec.wawalooo.android.phone.interaction.bean.Relationship;
import com.ixvetec.wawalooo.android.phone.interaction.bean.SinaFriend;
import com.ixvetec.wawalooo.android.phone.manage.bean.LocalBean;
import com.ixvetec.wawalooo.android.phone.manage.bean.PayBean;
import com.ixvetec.wawalooo.android.phone.manage.bean.Teacher;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AdvertiseBean;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppCommentary;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.search.Bean.ClassfyBean;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.StreamTool;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserManager {
    /**
     * JSON key names shared by the search parser and the introduction parser; STATUS is used only
     * by parserSendBack, and the other parsers write "status" literally.
     */
    private static String KEYWORD_RANKING = "keyword_ranking";
    private static String SEARCH_RESULTS = "search_results";
    private static String STATUS = "status";
    private static String UTF_8 = "utf-8";
    private static String APP_INTRODUCTION = "application_introduction";
    private static String PHOTOGRAPHS = "photographs";

    /**
     * Never returns null: on any failure the list keeps the items parsed before the exception, so
     * a broken item in the middle yields a shorter list rather than an error.
     */
    public static List<AppRecommend> parserRecommend(InputStream in){
    	List<AppRecommend> listApp = new ArrayList<AppRecommend>();
		try {
			// If no bytes come back, result stays empty and new JSONArray("") throws, which the
			// catch turns into an empty list.
			byte[] s = HttpAgent.inputStream2ByteArray(in);// 读取字节
			String result = "";
			if (s != null) {
				// 这里就是根据网页编码进行调整的,大家可以根据实际情况调整
				result = new String(s, UTF_8);
			}
			// Logs the whole reply body, which can be long.
			Log.i("app", result);
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jbject = (JSONObject) jsonArray.get(i);
				
				AppRecommend appRecommend = new AppRecommend();
				
				// validateData yields the label followed by the price when a price is given, and
				// the fallback text when the field is missing, empty or the literal text "null".
				String price = validateData(jbject.optString("price"), "价格 ：未知", "价格 ：", false);
				appRecommend.setPrice(price);
				
				appRecommend.setName(jbject.optString("name"));
				appRecommend.setProduct_id(jbject.optString("product_id"));
				appRecommend.setStar_level(jbject.optString("star_level"));
				appRecommend.setType(jbject.optString("pro_type"));
				
				String icon = dealPath(jbject.optString("icon"));
				appRecommend.setIcon(icon);
				
				String catena = jbject.optString("catena");
				appRecommend.setCatena(catena);
				
				// The key is spelled "pactage_name" here and in the other product parsers;
				// changing it breaks the match with the reply.
				appRecommend.setPackage_name(jbject.optString("pactage_name"));
				
				// With isSize true, the raw size first goes through StringUtil.getDataSize, and
				// the empty and "null" checks apply to that converted value.
				String size = validateData(jbject.optString("size"), "大小：未知", "大小：", true);
				appRecommend.setSize(size);
				
				String publishing = jbject.optString("publishing");
				appRecommend.setPublishing(publishing);
				
				appRecommend.setPingyu(jbject.optString("pingyu"));
				
				appRecommend.setFriend_id(jbject.optString("friend_id"));
				
				String referee = jbject.optString("friend_name");
				appRecommend.setReferee(referee);
				
				listApp.add(appRecommend);
			}
			return listApp;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return listApp;
    }
    /**
     * 解析搜索接口返回数据
     * @param is
     * @return
     */
    public static Map<String, List<? extends Object>> parserSearchData(InputStream is){
    	// Whatever fails, both keys are always in the map, each holding a list that may be empty
    	// or only partly filled.
    	Map<String, List<? extends Object>> map = new HashMap<String, List<? extends Object>>();
    	List<String> keywordsList = new ArrayList<String>();
    	List<AppRecommend> searchList = new ArrayList<AppRecommend>();
    	try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				// 这里就是根据网页编码进行调整的,大家可以根据实际情况调整
				result = new String(s, UTF_8);
			}
			JSONObject jsonObject = new JSONObject(result);
			// The inner try keeps a broken keyword-ranking section from dropping the search
			// results parsed after it.
			try {
				if (jsonObject.has(KEYWORD_RANKING)) {
					JSONArray js2 = jsonObject.getJSONArray(KEYWORD_RANKING);// 关键字排行榜
					if (js2 != null) {
						for (int i = 0; i < js2.length(); i++) {
							String obj = js2.getString(i);
							if (obj != null && obj != "null") {
								keywordsList.add(obj);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike the ranking, search_results is required: if it is missing, getJSONArray
			// throws, the outer catch runs and the result list stays empty.
			JSONArray js3 = jsonObject.getJSONArray(SEARCH_RESULTS);// 搜索所得
			for (int i = 0; i < js3.length(); i++) {
				JSONObject jbject = (JSONObject) js3.get(i);
				AppRecommend appRecommend = new AppRecommend();
				
				String price = validateData(jbject.optString("price"), "价格 ：未知", "价格 ：", false);
				appRecommend.setPrice(price);
				
				appRecommend.setName(jbject.optString("name"));
				appRecommend.setProduct_id(jbject.optString("product_id"));
				appRecommend.setStar_level(jbject.optString("star_level"));
				appRecommend.setType(jbject.optString("pro_type"));
				
				String icon = dealPath(jbject.optString("icon"));
				appRecommend.setIcon(icon);
				
				String catena = jbject.optString("catena");
				appRecommend.setCatena(catena);
				
				appRecommend.setPackage_name(jbject.optString("pactage_name"));
				
				String size = validateData(jbject.optString("size"), "大小：未知", "大小：", true);
				appRecommend.setSize(size);
				
				String publishing = jbject.optString("publishing");
				appRecommend.setPublishing(publishing);
  
				searchList.add(appRecommend);
			}
        } catch(Exception e) {
			e.printStackTrace();
		} 
	   map.put(KEYWORD_RANKING, keywordsList);
	   map.put(SEARCH_RESULTS, searchList);
	   return map; 
	}
    
    /**
     * Fills the given bean in place and returns true only when every step, decoding included,
     * completes.
     */
    public static boolean parserAppDownUrl(InputStream in, AppRecommend appRecommend){
   
    	try {
    		
    		 String result = StreamTool.getString(in);
    		 Log.i("result", result);
    		 JSONObject jsonObject = new JSONObject(result);
    		 
    		 // A reply without a path keeps it empty, so that no download is queued for the host alone.
    		 String path = jsonObject.optString("path");
    		 // A non-empty path gets the host prefix from dealPath.
    		 path = "".equals(path) ? path : dealPath(path);
    		 appRecommend.setPath(path);
    		 appRecommend.setState(jsonObject.optString("status"));
    		 // A path given carries the host prefix from dealPath. If decoding throws on a
    		 // malformed escape, the method returns false. By then path and state are written to
    		 // the bean, but balance, red_bean and reason are untouched.
    		 appRecommend.setDecoderPath(URLDecoder.decode(path, UTF_8));
    		 appRecommend.setBalance(jsonObject.optString("balance"));
    		 appRecommend.setRead_dou(jsonObject.optString("red_bean"));
    		 
    		 String reason = jsonObject.optString("reason");
    		 appRecommend.setReason(reason);
    		 return true;
    		  
		} catch(Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**
     * Overwrites the bean's product_id with the one in the reply, which is an empty string when
     * the reply has none.
     */
    public static boolean parserPrepareDoanload(InputStream in, AppRecommend appRecommend){
    	try {
    		 String result = StreamTool.getString(in);
    		 JSONObject jsonObject = new JSONObject(result);
    		 appRecommend.setState(jsonObject.optString("status"));
    		 appRecommend.setReason(jsonObject.optString("reason"));
    		 appRecommend.setProduct_id(jsonObject.optString("product_id"));
    		 return true;
    	} catch(Exception e){
    		e.printStackTrace();
    	}
		return false;
	 }
    
    /**
     * Friend recommendations have the same reply layout as recommendations, so parsing goes
     * through parserRecommend unchanged.
     */
    public static List<AppRecommend> parserFrindCommDate(InputStream is){
    	return parserRecommend(is);
    }
    
    /**
     * Returns null when reading or parsing fails, and an empty string when the reply has no
     * balance, so callers can tell those two cases apart.
     */
    public static String parserDownload_success(InputStream is){
    	try {
    		String result = StreamTool.getString(is);
			JSONObject jsonObject = new JSONObject(result);
			return jsonObject.optString("balance");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
    }
    
    public static String[] parserSendBack(InputStream is){
    	// Slot 0 holds the status and slot 1 the reason; if parsing fails, both slots stay null.
    	String[] datas = new String[2];
		try {
			String result = StreamTool.getString(is);
			JSONObject jsonObject = new JSONObject(result);
			datas[0] = jsonObject.optString(STATUS);
			datas[1] = jsonObject.optString("reason");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return datas;
    	
    }
    /**
     * Never returns null, because the list is made before anything can fail. Only checked
     * exceptions are caught, so a ClassCastException from a non-object element propagates to the
     * caller.
     */
    public static List<MessageBean> parserMessgaeBox(InputStream is) { 
    	List<MessageBean> sa = null;  
    	try {  
    		sa = new ArrayList<MessageBean>();  
    		byte[] s = HttpAgent.inputStream2ByteArray(is);  
    		String result = "";  
    		if (s != null) {  
    			// 需要根据网页编码进行调整  
	    		result = new String(s, UTF_8);  
    		}  
    		JSONArray jsonArray = new JSONArray(result); 
    		if (jsonArray != null) {  
    			for (int j = 0; j < jsonArray.length(); j++) {  
    				JSONObject jObj = (JSONObject) jsonArray.get(j);
    				MessageBean mb = new MessageBean();
    				mb.setScreen_name(jObj.optString("screen_name"));
    				// A missing every_message throws JSONException, which ends parsing; the beans
    				// added before that remain in the list.
    				JSONArray innerArray = jObj.getJSONArray("every_message");
    				for (int k = 0; k < innerArray.length(); k++ ){
    					StringBuilder sb = new StringBuilder();
    					JSONObject innerObj = innerArray.getJSONObject(k);
    					// opt returns null for a missing key, and string concatenation turns that
    					// null into the text "null".
    					String space = innerObj.opt("who_to_whom") + "  ~  ";
    					
    					sb.append(space);
    					sb.append(innerObj.optString("message_date") + " ~~ ");
    					sb.append(innerObj.optString("message"));
    					// The first entry becomes message_part. Each later entry overwrites
    					// message_part2, so with three entries the bean holds the first and the
    					// third.
    					if (k == 0) {
    						mb.setMessage_part(sb.toString());
    					} else {
    						mb.setMessage_part2(sb.toString());
    					}
    					
    					
    				}
    				mb.setHead_address(dealPath(jObj.optString("avatar")));
    				mb.setId(jObj.optString("id"));
					sa.add(mb);  
    			}  
    		}  
    	} catch (UnsupportedEncodingException e) {  
    		e.printStackTrace();  
    	} catch (IOException e) {  
    		e.printStackTrace();  
    	} catch (JSONException e) {  
    		e.printStackTrace();  
    	}  
    	return sa; 
    } 
    /**
     * 好友列表
     * @param is
     * @return
     */
    public static List<Relationship> parserFriend(InputStream is){
    	// Stays null if reading or building the array fails, because the list is created only
    	// after a successful parse; a later failure returns the partial list.
    	ArrayList<Relationship> ar = null;  
    	try {  
    		byte[] s = HttpAgent.inputStream2ByteArray(is);  
    		String result = "";  
    		if (s != null) {  
    			// 需要根据网页编码进行调整  
	    		result = new String(s, UTF_8);  
    		}  
    		JSONArray jsonArray = new JSONArray(result);  
    		ar = new ArrayList<Relationship>(); 
    		for (int j = 0; j < jsonArray.length(); j++) {  
    				JSONObject jbject = (JSONObject) jsonArray.get(j);
    				Relationship relationship = new Relationship();
    				
    				String head_portrait_path = dealPath(jbject.optString("head_portrait_path"));
    				relationship.setmIcon(head_portrait_path);

    				// An empty prefix means a given screen name is kept as is, and only a missing,
    				// empty or "null" name is replaced by the fallback.
    				String screen_name = validateData(jbject.optString("screen_name"), "未知", "", false);
					relationship.setmNickname(screen_name);
					
    				relationship.setProvince(jbject.optString("province_name"));
    				    				
    				relationship.setCity(jbject.optString("city_name"));
    				
    				relationship.setmKindergarten(jbject.optString("kindergarten_name"));
    				
    				relationship.setUse_id(jbject.optString("user_id"));
    				relationship.setId(jbject.optString("id"));
    				ar.add(relationship);
    		}  
    	} catch (Exception e) {  
    		e.printStackTrace();  
    	}  
    	return ar; 
    	
    }
    /**
     * 添加好友
     * @param is
     * @return
     */
    public static String parserAddFriendBack(InputStream is){
    	try {
			// Returns the avatar value without dealPath, so no host prefix is added. Returns null
			// on failure.
			return new JSONObject(StreamTool.getString(is)).optString("avatar");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
    }
    /**
     * 充值余额
     * @param is
     * @return
     */
    public static User parserPayBean(InputStream is){
    	try{
    		User user = new User();
    		JSONObject jsonObject = new JSONObject(StreamTool.getString(is));
    		user.setStatus(jsonObject.optString("status"));
    		user.setBalance(jsonObject.optString("green_bean"));
    		return user;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    /**
     * 解析新浪好友 id
     * @param is
     * @return
     */
    public static SinaFriend paserSinaFriendMessage(InputStream is){
    	// Returns the bean even on failure, with setId never called; a present but non-numeric id
    	// gives 0 through optInt.
    	SinaFriend sf = new SinaFriend();
    	try{
			JSONObject jsonObject = new JSONObject(StreamTool.getString(is));
			sf.setId(jsonObject.optInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return sf;
    }
    /**
     * Returns null when result is not a JSON object. Only JSONException is caught, so callers must
     * not pass null; the stream overload makes that check.
     */
    public static User paserUserMessage(String result){
		User user = null;
    	try {
			JSONObject jsonObj = new JSONObject(result);
			user = new User();
			user.setStatus(jsonObj.optString("status"));
			user.setKindergarten(jsonObj.optString("kindergarten"));
			user.setScreen_name(jsonObj.optString("screen_name"));
			user.setMy_teacher_id(jsonObj.optString("my_teacher_id"));
			user.setIs_student(jsonObj.optString("is_student"));
			user.setBirthday(jsonObj.optString("birthday"));
			user.setIs_first(jsonObj.optBoolean("is_first"));
			user.setProvince(jsonObj.optString("province"));
			user.setProvince_name(jsonObj.optString("province_name"));
			user.setCity(jsonObj.optString("city"));
			user.setCity_name(jsonObj.optString("city_name"));
			user.setKindergarten_name(jsonObj.optString("kindergarten_name"));
			user.setOther_kindergarten(jsonObj.optString("other_kindergarten"));
			user.setHeand_image(jsonObj.optString("avatar"));
			user.setName(jsonObj.optString("name"));
			user.setEmail(jsonObj.optString("email"));
			// optInt turns a missing or non-numeric balance into 0, so the stored text is "0"
			// rather than empty.
			user.setBalance(jsonObj.optInt("balance") + "");
			user.setWeibo_id(jsonObj.optString("uid"));
			user.setReason(jsonObj.optString("reason"));
			user.setOnly_id(jsonObj.optString("customer_number"));
			user.setTeacher_avatar(jsonObj.optString("teacher_avatar"));
			user.setTeacher_name(jsonObj.optString("teacher_name"));
			user.setVip(jsonObj.optBoolean("is_vip"));
			user.setAccount_type(jsonObj.optString("account_type"));
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
    }
    
    /**
     * Reads the stream to text and parses only a non-null, non-empty body; otherwise, or when
     * reading throws, it returns null.
     */
    public static User paserUserMessage(InputStream is){
    	String reulst = null;
		try {
			 reulst = StreamTool.getString(is);
			 // Concatenating an empty string keeps a null body printable in the log.
			 Log.i("user", reulst+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return (reulst != null && !"".equals(reulst)) ? paserUserMessage(reulst):null;
    }
    
    /**
     * 版本升级
     * @return
     */
    public static VersionUpgrade paserVersionUpgrade(InputStream is){
  	     
		try {
			JSONObject jsonObj = new JSONObject(StreamTool.getString(is));
			VersionUpgrade upgrade = new VersionUpgrade();
			upgrade.setStatus(jsonObj.optString("status"));
			upgrade.setVersion_information(jsonObj.optString("version_information"));
			upgrade.setPackage_name(jsonObj.optString("package_name"));
			// The key is spelled "reson" here, unlike "reason" in the other parsers.
			upgrade.setReson(jsonObj.optString("reson"));
			upgrade.setVersion_name(jsonObj.optString("version_name"));
			// dealPath is applied even when no path is given, so the stored path is always
			// prefixed.
			upgrade.setPath(dealPath(jsonObj.optString("path")));
			upgrade.setVersion_code(jsonObj.optString("version_code"));
			return upgrade;
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    /**
     * 省、市列表
     * @param is
     * @param type
     * @return
     */
    public static List<LocalBean> paserLocalBean(InputStream is, String type){
    	List<LocalBean> sa = new  ArrayList<LocalBean>();
		try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				// 这里就是根据网页编码进行调整的,大家可以根据实际情况调整
				result = new String(s, UTF_8);
			}
			JSONArray jsonArray = new JSONArray(result);
			// optInt turns a missing or non-numeric id into 0, stored as the text "0".
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = (JSONObject) jsonArray.get(i);
				LocalBean lb = new LocalBean();
				lb.setLocaltion(jobj.optString("name"));
				lb.setLocaltion_id(jobj.optInt("id") + "");
				sa.add(lb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (type.equals("2")) {
				LocalBean lb = new LocalBean();
				lb.setLocaltion_id("-111");
				lb.setLocaltion(Constant.OTEHR_LOCATION_KINDERGARTEN);
				sa.add(lb);
				
				LocalBean lb2 = new LocalBean();
				lb2.setLocaltion_id("-333");
				lb2.setLocaltion(Constant.CUSTEOM_INPUT_CONTENT);
				sa.add(lb2);
			}
		}
		return sa;
    }
    
    /**
     * Returns the bean even on failure, holding only the fields set before the exception.
     */
    public static AppRecommend parserAppDetail(InputStream is){
    	AppRecommend data = new AppRecommend();
    	try {
    		byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				// 这里就是根据网页编码进行调整的,大家可以根据实际情况调整
				result = new String(s, UTF_8);
			}
			JSONObject jsonObject = new JSONObject(result);
			
			String icon = dealPath(jsonObject.optString("icon"));
			data.setIcon(icon);
			data.setName(jsonObject.optString("name"));
			
			String price = validateData(jsonObject.optString("price"), "价格 ：未知", "价格 ：", false);
			data.setPrice(price);
			
			data.setStar_level(jsonObject.optString("star_level"));
			
			// The catena label differs from the fallback text in spacing; both strings are shown
			// to the user as written.
			String catena = validateData(jsonObject.optString("catena"), "系列：未知", "系列 ：", false);
			data.setCatena(catena);
			
			data.setType(jsonObject.optString("pro_type"));
			data.setPackage_name(jsonObject.optString("pactage_name"));
			
			String copyright = validateData(jsonObject.optString("copyright"), "版权方：未知", "版权方：", false);
			data.setCopyright(copyright);
			
			String version = validateData(jsonObject.optString("version"),  "版本号： 未知", "版本号： ", false);
			data.setVersion(version);
			
			// dealStingData turns an empty date into its own placeholder text, so validateData
			// then adds the label to that text. The fallback is used only when the field holds the
			// literal text "null", which has no hyphen and comes through unchanged.
			String tv_frist_issue = validateData(dealStingData(jsonObject.optString("first_date")),  "首次发布日期 ：未知", "首次发布:", false);
			data.setTv_frist_issue(tv_frist_issue);
			
			String tv_present_issue = validateData(dealStingData(jsonObject.optString("edition_release_date")), "本版本日期： 未知", "本版本:", false);
			data.setTv_present_issue(tv_present_issue);
			
			String tv_fit_age = validateData(jsonObject.optString("age"), "使用年龄 ： 未知", "使用年龄 ： ", false);
			data.setTv_fit_age(tv_fit_age);
			
			String size = validateData(jsonObject.optString("size"), "大小：未知", "大小：", true);
			data.setSize(size);
			
			data.setProduct_id(jsonObject.optString("product_id"));
			
			
		} catch(Exception e){
    		e.printStackTrace();
    	}
    	return data;
    }
    /**
     * 解析应用详细信息
     * @param is
     * @return:
     */
    public static List<String> parserIntroduce(InputStream is){
    	// Index 0 holds the introduction text and each following entry is one photograph address,
    	// in reply order.
    	List<String> datas = new ArrayList<String>();
		try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				//根据网页编码进行调整
				result = new String(s, UTF_8);
			}
			JSONObject jsonObject = new JSONObject(result);
			// getString requires the key: without it the list stays empty, and without photographs
			// only the introduction is returned.
			String introduceStr = jsonObject.getString(APP_INTRODUCTION);
			datas.add(introduceStr);
			
			JSONArray jsonArray = jsonObject.getJSONArray(PHOTOGRAPHS);
			for (int i = 0; i < jsonArray.length(); i++) {
				String urlStr = jsonArray.getString(i);
				// Photographs get the same host prefix as dealPath, but the path goes through
				// StringUtil.removeSpace instead of StringUtil.getAppPath.
				datas.add("http://admin.example/" + StringUtil.removeSpace(urlStr));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
    }
    
    public static SparseArray<Teacher> parserTeacherData(InputStream is){
    	// The SparseArray is used as a list: keys run from 0 to n-1 in reply order.
    	SparseArray<Teacher> datas=new SparseArray<Teacher>();
    	try {
    		byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
    		String result = "";
    		if (s != null) {
    			//根据网页编码进行调整
    			result = new String(s, UTF_8);
    		}
    		JSONArray jsonArray = new JSONArray(result);
    		for (int i=0; i < jsonArray.length(); i++) {
    			Teacher t = new Teacher();
    			JSONObject jobj = (JSONObject)jsonArray.get(i);
    			t.setHead_link(dealPath(jobj.optString("head_portrait_path")));
    			t.setScreen_name(jobj.optString("screen_name"));
    			// A missing teacher_id becomes the text "0" through optInt.
    			t.setId(jobj.optInt("teacher_id") + "");
    			// Using the current size as the key appends at the next free index; a new key is
    			// never lower than an existing one.
    			datas.put(datas.size(), t);
    		}
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return datas;
    }
    
    public static List<AppCommentary> parserCommentary(InputStream is){
    	List<AppCommentary> datas = new ArrayList<AppCommentary>();
		try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				//根据网页编码进行调整
				result = new String(s, UTF_8);
			}
			JSONArray jsonArray = new JSONArray(result);
			// getJSONObject throws for a non-object element, which ends parsing and returns the
			// comments parsed before it.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String author = jsonObject.optString("author");
				String contents = jsonObject.optString("contents");
				// dealStingData trims the date text and turns an empty date into its placeholder.
				String date = dealStingData(jsonObject.optString("date"));
				String star_level = jsonObject.optString("star");
				boolean is_friend = jsonObject.optBoolean("is_friend");
				
				AppCommentary appCommentary = new AppCommentary();
				appCommentary.setAuthor(author);
				appCommentary.setContents(contents);
				appCommentary.setDate(date);
				appCommentary.setIs_friend(is_friend);
				appCommentary.setStar_level(star_level);
				datas.add(appCommentary);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
    }
    
    
    /**
     * 解析状态码
     * @param is
     * @return
     */
    public static String parserState(InputStream is){
		try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				//根据网页编码进行调整
				result = new String(s, UTF_8);
			}
			JSONObject jsonObject = new JSONObject(result);
			return jsonObject.optString("status");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
    }
    
    /**
     * On success the map always has "relationship", and has "apprecommend" only when the reply
     * includes recommend_products. Returns null on a failure.
     */
    public static Map<String, Object> parserFriendDetail(InputStream is){
    	Map<String, Object> map = new HashMap<String, Object>();
		try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				//根据网页编码进行调整
				result = new String(s, UTF_8);
			}
			
			JSONObject jsonObject = new JSONObject(result);
			Relationship r = new Relationship();
			String screen_name = jsonObject.optString("screen_name");
			r.setmNickname(screen_name);
			r.setProvince(jsonObject.optString("province"));
			r.setCity(jsonObject.optString("city"));
			r.setmKindergarten(jsonObject.optString("kindergarten"));
			r.setId(jsonObject.optString("id"));
			r.setmIcon(dealPath(jsonObject.optString("head_portrait_path")));
			map.put("relationship", r);
			
			// optJSONArray returns null for a missing key instead of throwing, so a friend without
			// recommendations still parses.
			JSONArray jsonArray = jsonObject.optJSONArray("recommend_products");
			if(jsonArray != null){
				SparseArray<AppRecommend> datas = new SparseArray<AppRecommend>();
				AppRecommend appItem;
				for (int i = 0; i < jsonArray.length(); i++) {
					appItem = new AppRecommend();
					JSONObject jObj = (JSONObject) jsonArray.get(i);
					String price = validateData(jObj.optString("price"), "价格 ：未知", "价格 ：", false);
					appItem.setPrice(price);
					
					appItem.setName(jObj.optString("name"));
					appItem.setProduct_id(jObj.optString("product_id"));
					
					String icon = dealPath(jObj.optString("icon"));
					appItem.setIcon(icon);
					
					String catena = jObj.optString("catena");
					appItem.setCatena(catena);
					
					String size = validateData(jObj.optString("size"), "大小：未知", "大小：", true);
					appItem.setSize(size);
					
					String publishing = jObj.optString("publishing");
					appItem.setStar_level(jObj.optString("star_level"));
					appItem.setPublishing(publishing);
					
					// Each item goes in under its position, 0 to n-1, as in parserTeacherData.
					datas.put(datas.size(), appItem);
				}
				map.put("apprecommend", datas);
				return map;
			}
			return map;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Returns null on a failure and an empty list for an empty array; the two return statements
     * inside the try return the same list.
     */
    public static List<MessageBean> parserMessageDetail(InputStream is){
    	try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				//根据网页编码进行调整
				result = new String(s, UTF_8);
			}
			JSONArray jsonArray = new JSONArray(result);
			List<MessageBean> list = new ArrayList<MessageBean>();
			if(jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObj = (JSONObject) jsonArray.get(i);
					MessageBean mb = new MessageBean();
					mb.setHead_address(dealPath(jObj.optString("avatar")));
					mb.setScreen_name(jObj.optString("screen_name"));
					mb.setTime(jObj.optString("message_date"));
					mb.setMessage(jObj.optString("message"));
					list.add(mb);
				}
				return list;
			}
			return list;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    } 
    
    /**
     * Returns null when reading or parsing fails; an empty array gives an empty list.
     */
    public static ArrayList<AdvertiseBean> parserAdvertisement(InputStream is) {
    	try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				//根据网页编码进行调整
				result = new String(s, UTF_8);
			}
			JSONArray jsonArray = new JSONArray(result);
			if(jsonArray != null) {
				ArrayList<AdvertiseBean> list = new ArrayList<AdvertiseBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObj = (JSONObject) jsonArray.get(i);
					AdvertiseBean ab = new AdvertiseBean();
					ab.setPro_id(jObj.optString("pro_id"));
					ab.setImage(dealPath(jObj.optString("image")));
					list.add(ab);
				}
				return list;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    
    /**
     * Every key is read with getString or getJSONArray, so a single missing field fails the whole
     * parse and returns null.
     */
    public static Map<String, List<ClassfyBean>> ParserClassfy(InputStream is) {
    	try {
    		byte[] s = HttpAgent.inputStream2ByteArray(is);
    		// Starts as null rather than empty, so a stream with no bytes returns null before any
    		// parsing.
    		String result = null;
    		if (s != null) {
    			result = new String(s, UTF_8);
    		}
    		if(result == null) {
    			return null;
    		}
    		JSONArray jsonArray = new JSONArray(result);
    		// LinkedHashMap keeps categories in reply order. A repeated parent name replaces the
    		// earlier list but stays in the first position.
    		Map<String , List<ClassfyBean>> map = new LinkedHashMap<String, List<ClassfyBean>>();
    		for (int i = 0; i < jsonArray.length(); i++) {
    			JSONObject jObj = (JSONObject) jsonArray.get(i);
    			String parent = jObj.getString("parent_lable_name");
    			List<ClassfyBean> list = new ArrayList<ClassfyBean>();
    			JSONArray sub_labls = jObj.getJSONArray("lable_array");
    			for(int j = 0; j < sub_labls.length(); j++) {
    				JSONObject subObj = (JSONObject) sub_labls.get(j);
    				ClassfyBean cb = new ClassfyBean();
    				cb.setLable_name(subObj.getString("lable_name"));
    				cb.setRenturn_value(subObj.getString("renturn_value"));
    				list.add(cb);
    			}
    			map.put(parent, list);
    		}
    		return map;
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
		return null;
	}


	/**
	 * On a failure, the list of entries parsed so far is returned without the closing note entry.
	 */
	public static ArrayList<PayBean> paserRechargerList(InputStream is) {
		ArrayList<PayBean> al = new ArrayList<PayBean>();
		try {
			byte[] s = HttpAgent.inputStream2ByteArray(is);// 读取字节
			String result = "";
			if (s != null) {
				//根据网页编码进行调整
				result = new String(s, UTF_8);
			}
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObj = (JSONObject) jsonArray.get(i);
				PayBean pb = new PayBean();
				pb.setRecharge_amount(jObj.optString("the_amount_paid"));
				pb.setRecharge_amount_dou(jObj.optString("recharge_amount"));
				pb.setDescription(jObj.optString("description"));
				pb.setId(jObj.optString("id"));
				String icon = dealPath(jObj.optString("icon"));
				pb.setIcon(icon);
				al.add(pb);
			}
			// The closing entry has empty amounts, no id and no icon. It carries only a note text,
			// so screens that show this list always end with it.
			PayBean pb = new PayBean();
			pb.setRecharge_amount("");
			pb.setRecharge_amount_dou("");
			pb.setDescription("注 ：更多充值方式请登录www.example网站");
			al.add(pb);
			return al;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return al;
	}
	
	/**
	 * Always adds the fixed host prefix, even for an empty source, which is why parserAppDownUrl
	 * checks for an empty path before calling it.
	 */
	public static String dealPath(String source){
		String url = "http://admin.example/" + StringUtil.getAppPath(source);
		return url;
	}
	
	/**
	 * 验证数据
	 * @param source
	 * @param data
	 * @param uploadName
	 * @param isSize
	 */
	public static String validateData(String source, String data, String uploadName, boolean isSize){
		String data2;
		if(isSize){
			source = StringUtil.getDataSize(source);
		}
		// A value counts as present unless it is null, empty or the literal text "null". For
		// example a source "5" with label L gives "L5", and "null" gives the fallback data.
		data2 = (source != null && !"null".equals(source) && !"".equals(source)) ? (uploadName + source) : data;
		return data2;
	}
	
	/**
	 * time must be non-null: an empty string becomes a placeholder, and any other text is cut two
	 * characters after its last hyphen.
	 */
	public static String dealStingData(String time){
		if("".equals(time)){
			time = "时间未知";
		} else {
			int i = time.lastIndexOf("-");
			// Without a hyphen the whole text is kept.
			if (i == -1){
				i = time.length();
			} else {
				// If fewer than two characters follow the last hyphen, the whole text is kept. For
				// "ab-c", the hyphen is at 2 and 2 + 3 = 5 exceeds length 4.
				if (i + 3 > time.length()){
					i = time.length();
				}else{
					// For "12-34-5678xyz", the last hyphen is at 5, so i becomes 8 and the result
					// is "12-34-56".
					i = i + 3;
				}
			}
			time = time.substring(0, i);
		}
		return time;
		
	}
	
}
