package com.ixvetec.wawalooo.android.phone.login.db;

/**
 * 废弃
 * @deprecated
 *
 */
@Deprecated
public class DBHelper {

}
