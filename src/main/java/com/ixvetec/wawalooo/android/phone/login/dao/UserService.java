package com.ixvetec.wawalooo.android.phone.login.dao;

/**
 * 登录信息处理类，暂未使用
 * @deprecated
 *
 */
@Deprecated
public class UserService {
}
