/*
 * Reads and writes T_RESOURCES rows. getResContentValues and cursor2Resources map a Resources
 * object to a row and back; both rely on the same column order, CREATED_DATE as dateFormat text
 * and DELETED as "true" or "false". Saves insert first and fall back to update on a constraint
 * violation, and deletes either remove the row or set the DELETED flag. Lookups filter on _ID,
 * RES_ID, RES_NAME or RES_PATH, and list lookups build their IN clause through queryByIn.
 */
package com.ixvetec.wawalooo.android.phone.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.service.IResourcesService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteConstraintException;

/**
 * 资源业务操作，该类为单例类。 通过{@link #getInstance(android.content.Context, String)}
 * 创建本类实例。<BR/>
 * <p/>
 * 系统中通常为了避免重复创建，只调用一个资源服务实例。调用前最好先调用{@link #getInstance(android.content.Context,
 * String)}初始化{@link IResourcesService}服务类。
 *
 * <B>注意：</B> 该类没有支持多线程。<BR/>
 */
public class ResourcesService extends DBService implements IResourcesService {

    /**
     * Status values for getByResID: FINE keeps rows with DELETED 'false', DELETED keeps 'true',
     * and ALL or any other value adds no filter.
     */
    public static final String FINE = "fine";
    public static final String DELETED = "deleted";
    public static final String ALL = "all";

    private ResourcesService() {
    }

    private ResourcesService(Context context, String databasePassword)
            throws Exception {
        super(context, databasePassword);
    }

    private static ResourcesService resourcesService = null;

    /**
     * 初始化对象服务方法。
     *
     * @param context
     *            会话连接。
     * @param databasePassword
     *            数据库密码。
     * @return 返回一个ResourcesService操作类。
     * @exception java.lang.Exception
     *                SQL执行。
     */
    public static ResourcesService getInstance(Context context,
                                               String databasePassword) throws Exception {

        if (resourcesService == null) {
            resourcesService = new ResourcesService(context, databasePassword);
        }
        return resourcesService;
    }

    @Override
    public void saveResources(Resources resources) throws Exception {
        try {
            // Duplicate RES_ID (UNIQUE) and NOT NULL violations both raise
            // SQLiteConstraintException and go to update, which changes nothing when no row has
            // that RES_ID.
            database.insertOrThrow("T_RESOURCES", null, getResContentValues(resources));
        } catch (SQLiteConstraintException e) {
            // 存在则修改
            update(resources);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure is printed and replaced by a general exception.
            throw new Exception("保存资源出错。");
        }
    }

    @Override
    public Resources getResByID(int id) {

        // Matches the surrogate _ID key, not RES_ID.
        Cursor result = database.query("T_RESOURCES", null, "_ID=" + id, null,
                null, null, null);
        Resources resources = null;
        if (result.moveToNext()) {
            resources = cursor2Resources(result);
        }
        result.close();
        return resources;
    }

    @Override
    public Resources getByResID(String resourcesID, String status) {

        String sql = "RES_ID=?";
        // equals is called on status, so a null status throws NullPointerException; "all" leaves
        // just "RES_ID=?".
        if (status.equals(FINE)) {
            sql += " AND DELETED = 'false'";
        } else if (status.equals(DELETED)) {
            sql += " AND DELETED = 'true'";
        }
        Cursor result = database.query("T_RESOURCES", null, sql,
                new String[] { String.valueOf(resourcesID) }, null,
                null, null);
        Resources resources = null;
        if (result.moveToNext()) {
            resources = cursor2Resources(result);
        }
        result.close();
        return resources;
    }

    @Override
    public List<Resources> getByResID(List<String> resourcesIDs) {
        return queryByIn("RES_ID", resourcesIDs);
    }

    @Override
    public List<Resources> findByName(String resourcesName, int currentPage,
                                      int pageCount) {

        // SQLite reads "a,b" as offset then count, so currentPage is a row offset: 20 and 10 skip
        // 20 rows and return up to 10.
        Cursor result = database.query("T_RESOURCES", null, "RES_NAME like ?",
                new String[] { "%" + resourcesName + "%" }, null, null, null,
                currentPage + "," + pageCount);
        List<Resources> resources = new ArrayList<Resources>();
        while (result.moveToNext()) {
            resources.add(cursor2Resources(result));
        }
        result.close();

        return resources;
    }

    @Override
    public List<Resources> findByName(String resourcesName) {

        Cursor result = database.query("T_RESOURCES", null, "RES_NAME like ?",
                new String[] { "%" + resourcesName + "%" }, null, null, null);
        List<Resources> resources = new ArrayList<Resources>();
        while (result.moveToNext()) {
            resources.add(cursor2Resources(result));
        }
        result.close();

        return resources;
    }

    @Override
    public Resources findByPath(String resourcesPath) {

        Cursor result = database.query("T_RESOURCES", null, "RES_PATH=?",
                new String[] { String.valueOf(resourcesPath) }, null, null,
                "CREATED_DATE desc");
        Resources resources = null;
        if (result.moveToNext()) {
            resources = cursor2Resources(result);
        }
        result.close();
        return resources;
    }

    @Override
    public List<Resources> findByPath(List<String> resourcesPaths) {
        return queryByIn("RES_PATH", resourcesPaths);
    }

    @Override
    public void delete(Resources resources, boolean trueDeleted)
            throws Exception {

        // A missing RES_ID makes this a silent no-op.
        if (resources.getResId() == null) {
            return;
        }

        delete(resources.getResId(), trueDeleted);
    }

    @Override
    public void delete(String resourcesID, boolean trueDeleted) throws Exception {

        // Flagged rows stay in the table and are still returned by every lookup except getByResID
        // with FINE.
        if (trueDeleted) {
            // 真实删除
            database.delete("T_RESOURCES", "RES_ID= ?",
                    new String[] { String.valueOf(resourcesID) });
        } else {
            // 逻辑删除。
            ContentValues contentValues = new ContentValues();
            contentValues.put("DELETED", "true");
            database.update("T_RESOURCES", contentValues, "RES_ID=?",
                    new String[] { String.valueOf(resourcesID) });
        }

    }

    /**
     * Example: items ["a","b"] give where "RES_PATH in (?,?) " with args {"a","b"}. The caller's
     * list is empty afterwards, and a null or empty list returns an empty result without querying.
     */
    private List<Resources> queryByIn(String columnName, List<String> items) {

        List<Resources> resourceses = new ArrayList<Resources>();
        if (items == null || items.isEmpty()) {
            return resourceses;
        }
        // 参数须在getInString清空列表前取出
        String[] args = new String[items.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(items.get(i));
        }
        String sqlWhere = columnName + getInString(items);

        Cursor result = database.query("T_RESOURCES", null, sqlWhere, args,
                null, null, null);

        while (result.moveToNext()) {
            resourceses.add(cursor2Resources(result));
        }
        result.close();

        return resourceses;
    }

    @Override
    public void update(Resources resources) throws Exception {

        ContentValues contentValues = getResContentValues(resources);
        // RES_ID is the match key, so it is removed; every other column, including DELETED and
        // CREATED_DATE, is overwritten.
        contentValues.remove("RES_ID");
        database.update("T_RESOURCES", contentValues, "RES_ID=?",
                new String[] { String.valueOf(resources.getResId()) });
    }

    /**
     * 获取IN条件，每个列表项对应一个占位符，并清空列表。
     *
     * @param listItem
     *            IN列表。
     * @return IN条件。
     */
    private String getInString(List<String> listItem) {
        StringBuffer inBuf = new StringBuffer();
        inBuf.append(" in (");
        while (!listItem.isEmpty()) {
            listItem.remove(0);
            inBuf.append("?,");
        }
        String inStr = inBuf.toString();
        // Drops the trailing comma: " in (?,?," becomes " in (?,?". This needs at least one item,
        // which queryByIn guarantees.
        inStr = inStr.substring(0, inStr.length() - 1);
        return inStr + ") ";
    }

    private ContentValues getResContentValues(Resources resources) {
        ContentValues contentValues = null;
        if (resources == null) {
            return null;
        } else {
            contentValues = new ContentValues();
            contentValues.put("RES_ID", resources.getResId());
            contentValues.put("RES_NAME", resources.getName());
            contentValues.put("RES_TYPE", resources.getType());
            contentValues.put("RES_ICON_PATH", resources.getIconPath());
            contentValues.put("RES_PATH", resources.getPath());
            // CREATED_DATE is NOT NULL in the table, so a row cannot be saved without a date.
            contentValues.put("CREATED_DATE", dateFormat.format(resources.getCreatedDate()));
            contentValues.put("DELETED", (resources.isDeleted()) ? "true"
                    : "false");
        }
        return contentValues;
    }

    /**
     * 查询结果转资源类。
     *
     * @param cursor
     *            查询语句Cursor对象。
     * @return 返回转换资源对象。
     */
    private Resources cursor2Resources(Cursor cursor) {
        Resources resources = new Resources();
        // Indexes follow the table definition, 0 _ID through 7 DELETED, so every query here
        // selects all columns with a null projection.
        resources.setId(cursor.getInt(0));
        resources.setResId(cursor.getString(1));
        resources.setName(cursor.getString(2));
        resources.setType(cursor.getString(3));
        resources.setIconPath(cursor.getString(4));
        resources.setPath(cursor.getString(5));
        try {
            // An unparsable date is printed and leaves createdDate as the Resources default.
            resources.setCreatedDate(dateFormat.parse(cursor.getString(6)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // parseBoolean yields true only for "true", ignoring case; anything else, including null,
        // gives false.
        resources.setDeleted(Boolean.parseBoolean(cursor.getString(7)));
        return resources;
    }

    /**
     * Drops the instance so the next getInstance builds one on the current connection.
     */
    public static void clear() {
        resourcesService = null;
    }
}
