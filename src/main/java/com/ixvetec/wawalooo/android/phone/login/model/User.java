package com.ixvetec.wawalooo.android.phone.login.model;

/**
 * 废弃模型，暂时未用
 * @deprecated
 *
 */
@Deprecated
public class User {

}
