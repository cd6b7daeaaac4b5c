/*
 * Shared static values for paging installed applications. Page size and column count are
 * constants, while the app list, package manager and counts are mutable static fields with no
 * value set here.
 */
package com.ixvetec.wawalooo.android.phone.box;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ContentValue {
	/**一页码数值*/
	public final static float APP_PAGE_SIZE = 8;
	/**每页列数*/
	public final static int COLUMN = 4;
	/**放得到Application的 list*/
	public static  List<ResolveInfo> RESOLVEINFO_LIST;
	/**应用管理器对象*/
	public static  PackageManager PACKAGEMANAGER;
	/**应用 总数*/
	public static int APP_COUNT;
	/**APP 总共多少页*/
	public static int APP_PAGE_COUNT;
}
