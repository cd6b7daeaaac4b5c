package com.ixvetec.wawalooo.android.phone.service;

import com.ixvetec.wawalooo.android.phone.bean.Resources;

import java.util.List;

/**
 * Save, update and both delete forms declare Exception, so callers must handle it. The delete
 * forms take a path or a Resources, and isdeleteFile picks whether the folder goes too.
 */
public interface IResourcesService {
	/**
	 * 根据名称查询资源
	 * 
	 * @return List<Resources>
	 */

	public List<Resources> findByName(String name);

	/**
	 * 分页加载Resources
	 * 
	 * @param name
	 */
	public List<Resources> findByName(String name, int start, int max);

	/**
	 * 保存资源
	 * 
	 * @param resources
	 * @throws Exception
	 */
	public void saveResources(Resources resources) throws Exception;

	/**
	 * 更新资源
	 * 
	 * @param resources
	 * @throws Exception
	 */
	public void update(Resources resources) throws Exception;

	/**
	 * 根据ID查询资源的权限信息
	 * 
	 * @param id
	 */
	public Resources getResByID(int id);

	
	/**
	 * 根据资源路径查询资源与权限信息
	 * @param path
	 */
	public Resources findByPath(String path);

	/**
	 * 根据资源路径查询资源与权限信息
	 * @param path
	 */
	public List<Resources> findByPath(List<String> path);
	
	/**
	 * 根据路径删除Resources
	 * @param path
	 * @param isdeleteFile 是否删除文件夹
	 * @throws Exception
	 */
	public void delete(String path,boolean isdeleteFile) throws Exception;

	/**
	 * 根据资源删除Resources
	 * @param r
	 * @param isdeleteFile 是否删除文件夹
	 * @throws Exception
	 */
	public void delete(Resources r,boolean isdeleteFile) throws Exception;
	
	/**
	 * This is the batch form of the lookup by resource id. The single form also takes a user id.
	 */
	public List<Resources> getByResID(List<String> resids);
	
	public Resources getByResID(String resid, String userId);
}
