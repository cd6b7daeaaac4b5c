package com.ixvetec.wawalooo.android.phone.service;

import com.ixvetec.wawalooo.android.phone.bean.User;

public interface IUserService {
	/**
	 * 保存用户信息
	 * 
	 * @throws Exception
	 */
	public void saveUser(User user) throws Exception;
	
	/**
	 * 更新用户信息
	 * 
	 * @throws Exception
	 */
	public void updateUser(User user) throws Exception;

	/**
	 * 查询用户信息
	 * 
	 * @throws Exception
	 */
	public User queryUserId(String id) throws Exception;
	
	/**
	 * 查询用户信息
	 * 
	 * @throws Exception
	 */
	public User queryUser() throws Exception;
	
	/**
	 * setUser and getUser declare no exceptions, unlike the save, update and query methods.
	 */
	public void setUser(User user);
	
	public User getUser();
}
