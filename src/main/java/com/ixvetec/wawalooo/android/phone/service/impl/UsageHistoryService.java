/*
 * Records and queries when resources were used, in the T_USAGE_HISTORY table of the database
 * inherited from DBService, and reads resource details by joining T_RESOURCES. One shared instance
 * comes from getInstance, and clear drops it so the next getInstance builds a new one. Times are
 * stored as text formatted by the inherited dateFormat, and the range queries compare those
 * strings, so they depend on that format sorting in time order. Day boundaries come from getDay
 * and incrementDate, which each reuse one calendar field, so calls on one instance share that
 * calendar state.
 */
package com.ixvetec.wawalooo.android.phone.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.bean.UsageHistory;
import com.ixvetec.wawalooo.android.phone.service.IUsageHistoryService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UsageHistoryService extends DBService implements IUsageHistoryService {

	/**
	 * Single shared instance; null until the first getInstance and again after clear.
	 */
	private static UsageHistoryService usageHistoryService = null;
	/**
	 * Reused by getDay, which overwrites its time on each call.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Reused by incrementDate; each call first sets its time from the argument.
	 */
	private GregorianCalendar gregorianCalendar = new GregorianCalendar();

	private UsageHistoryService(){
		
	}
	
	private UsageHistoryService(Context context, String dbPassword) throws Exception {
		super(context, dbPassword);
	}
	
	/**
	 * Builds the instance on the first call only; later calls return it and ignore their context
	 * and password.
	 */
	public static UsageHistoryService getInstance(Context context, String dbPassword) throws Exception{
		if(usageHistoryService == null){
			usageHistoryService = new UsageHistoryService(context, dbPassword);
		}
		return usageHistoryService;
	}
	
	/**
	 * Counts this resource's rows timed at or after the start of the use day; if any exist they
	 * take the new time, otherwise a row is inserted. E.g. using a resource at 09:00 and again at
	 * 15:20 the same day leaves one row holding 15:20. Any failure, including the missing-resource
	 * and empty-ID checks, is printed and rethrown as one generic exception, so callers don't see
	 * the specific message.
	 */
	@Override
	public void addOrUpdateUsageHistory(UsageHistory usageHistory) throws Exception {
		try{
			if( usageHistory.getResources() == null ){
				throw new Exception("1_插入的使用记录未包含任何资源。");
			}
			if( usageHistory.getResources().getResId() == null
					|| "".equals(usageHistory.getResources().getResId()) ){
				throw new Exception("2_插入的使用记录引用的资源ID为空。");
			}
			
			ContentValues contentValues = new ContentValues();
			contentValues.put("F_RES_ID", usageHistory.getResources().getResId());
			contentValues.containsKey("F_RES_ID");
			contentValues.put("USE_TIME", dateFormat.format(usageHistory.getUseTime()));
			
			//查询当天的使用记录
			Date today = getDay(usageHistory.getUseTime());
			// The day start goes into the SQL as a quoted literal, while the resource ID is bound
			// as a parameter.
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT COUNT(*) FROM ").append("T_USAGE_HISTORY")
				.append(" WHERE ").append("F_RES_ID").append(" = ?")
				.append(" AND ").append("USE_TIME").append(" >= '")
				.append(dateFormat.format(today)).append("'");
			Cursor todayHis = database.rawQuery(sb.toString(),
					new String[]{ usageHistory.getResources().getResId() });
			// COUNT(*) always yields exactly one row, so this branch runs whenever the query
			// succeeds.
			if( todayHis.moveToNext() ){
				long count = todayHis.getLong(0);
				if( count > 0 ){
					// Only this resource's rows from the use day get the new time.
					database.update("T_USAGE_HISTORY", contentValues, "F_RES_ID=? AND USE_TIME>=?",
							new String[]{ usageHistory.getResources().getResId(), dateFormat.format(today) });
				} else {
					database.insert("T_USAGE_HISTORY", null, contentValues);
				}
			}
			
			todayHis.close();
		} catch ( Exception e ){
			e.printStackTrace();
			throw new Exception("保存使用记录出错。");
		}
		
	}

	/**
	 * MIN over an empty table gives SQL NULL, so null is returned when no history exists; a stored
	 * string not matching dateFormat makes parse throw.
	 */
	@Override
	public Date getEarliestDate() throws Exception{
		Cursor cursor = database.rawQuery("SELECT MIN(USE_TIME) FROM T_USAGE_HISTORY", null);
		cursor.moveToFirst();
		String minTime = cursor.getString(0);
		cursor.close();
		return minTime == null ? null : dateFormat.parse(minTime);
	}

	/**
	 * Covers the whole calendar day of date, e.g. 14:30 on a day queries from that day's 00:00:00
	 * up to, but not including, the next day's 00:00:00.
	 */
	@Override
	public List<UsageHistory> findByDay(boolean dateOrderDESC, Date date) {
		return findByDateRange(dateOrderDESC, date, incrementDate(date, 'd'));
	}

	/**
	 * Both bounds are cut to their day start, so the range is whole days from beginDate's day up
	 * to but excluding endDate's day; equal days give an empty list. Only history rows whose
	 * F_RES_ID matches some resource's RES_ID are returned.
	 */
	@Override
	public List<UsageHistory> findByDateRange(boolean dateOrderDESC,
			Date beginDate, Date endDate) {
		List<UsageHistory> usageHistories = new ArrayList<UsageHistory>();
		StringBuffer sb = new StringBuffer();
		// The column order here fixes the cursor indexes read below: 0 history id, 1 to 8 resource
		// columns, 9 use time.
		sb.append("SELECT").
			append(" U.").append("_ID").
			append(",R.").append("_ID").
			append(",R.").append("RES_ID").
			append(",R.").append("RES_NAME").
			append(",R.").append("RES_TYPE").
			append(",R.").append("RES_ICON_PATH").
			append(",R.").append("RES_PATH").
			append(",R.").append("CREATED_DATE").
			append(",R.").append("DELETED").
			append(",U.").append("USE_TIME").
		append(" FROM ").append("T_USAGE_HISTORY").append(" AS U").
		append(" JOIN ").append("T_RESOURCES").append(" AS R ON U.").append("F_RES_ID").append(" = ").append("R.").append("RES_ID").
		append(" WHERE ").append("U.").append("USE_TIME").append(" >= '").append(dateFormat.format(getDay(beginDate))).append("'"). 
		append(" AND ").append("U.").append("USE_TIME").append(" < '").append(dateFormat.format(getDay(endDate))).append("' ").
		append(" ORDER BY ").append("U.").append("USE_TIME").append(dateOrderDESC ? " DESC" : " ASC");
		
		Cursor cursor = database.rawQuery(sb.toString(), null);
		
		while(cursor.moveToNext()){
			UsageHistory usageHistory = new UsageHistory();
			Resources resources = new Resources();
			usageHistory.setId(cursor.getInt(0));
			resources.setId(cursor.getInt(1));
			resources.setResId(cursor.getString(2));
			resources.setName(cursor.getString(3));
			resources.setType(cursor.getString(4));
			resources.setIconPath(cursor.getString(5));
			resources.setPath(cursor.getString(6));
			// A parse failure is only printed and the row is still added; if the created date
			// fails, the use time is also left unset because it is parsed second.
			try {
				resources.setCreatedDate(dateFormat.parse(cursor.getString(7)));
				usageHistory.setUseTime(dateFormat.parse(cursor.getString(9)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Boolean.parseBoolean gives true only for the text "true" in any letter case; null,
			// "0" or "1" give false.
			resources.setDeleted(Boolean.parseBoolean(cursor.getString(8)));
			usageHistory.setResources(resources);
			usageHistories.add(usageHistory);
		}
		
		cursor.close();
		
		return usageHistories;
	}

	/**
	 * Sets the given time on every history row of the resource across all days, unlike
	 * addOrUpdateUsageHistory, which limits the update to rows from the use day on.
	 */
	@Override
	public void update(UsageHistory usageHistory) throws Exception {
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put("USE_TIME", dateFormat.format(usageHistory.getUseTime()));
			database.update("T_USAGE_HISTORY", contentValues, "F_RES_ID=?",
					new String[]{ String.valueOf(usageHistory.getResources().getResId()) });
		} catch(Exception e){
			e.printStackTrace();
			throw new Exception("更新使用记录出错。");
		}
	}

	@Override
	public void clearAll() {
		database.delete("T_USAGE_HISTORY", null, null);
	}

	/**
	 * BETWEEN includes both ends, and the bounds are used exactly as given, not cut to day starts.
	 */
	@Override
	public void clearByDateRange(Date beginDate, Date endDate) {
		database.execSQL("DELETE FROM T_USAGE_HISTORY " +
				"WHERE USE_TIME BETWEEN '"+ dateFormat.format(beginDate)
				+ "' AND '" +dateFormat.format(endDate)
				+ "' ", null);
	}
	
	/**
     * 日期前进
     */
	public Date incrementDate(Date date, char groupType) {
		// Advances by one year, month, week or day for 'y', 'm', 'w' or 'd'; any other character
		// returns the same time unchanged.
		gregorianCalendar.setTime(date);
	    switch (groupType) {
		    case 'y':
		        gregorianCalendar.add(GregorianCalendar.YEAR, 1);
		        break;
		    case 'm':
		        gregorianCalendar.add(GregorianCalendar.MONTH, 1);
		        break;
		    case 'w':
		        gregorianCalendar.add(GregorianCalendar.WEEK_OF_YEAR, 1);
		        break;
		    case 'd':
		        gregorianCalendar.add(GregorianCalendar.DAY_OF_YEAR, 1);
		        break;
	    }
	    
	    return gregorianCalendar.getTime();
	}
	
	/**
	 * Sets hour, minute and second to zero on the same date, e.g. 15:45:10 becomes 00:00:00 of
	 * that day.
	 */
	private Date getDay(Date date){
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}
	
	/**
	 * Drops the shared instance so the next getInstance builds a new one from its arguments.
	 */
	public static void clear(){
		usageHistoryService = null;
	}

	/**
	 * Returns the use time from the first row the query yields for the resource, or null if it has
	 * none; with rows on several days the query sets no order, and only USE_TIME is filled.
	 */
	@Override
	public UsageHistory findById(String res_id) throws ParseException {
		UsageHistory ush = null;
		String sql = "SELECT USE_TIME FROM T_USAGE_HISTORY WHERE F_RES_ID=?";
		Cursor cursor = database.rawQuery(sql, new String[]{ String.valueOf(res_id) });
		if(cursor.moveToNext()){
			ush = new UsageHistory();
			ush.setUseTime(dateFormat.parse(cursor.getString(0)));
			cursor.close();
		}else{
			cursor.close();
		}
		return ush;
	}
	
}
