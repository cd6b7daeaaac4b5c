package com.ixvetec.wawalooo.android.phone.service;

import com.ixvetec.wawalooo.android.phone.bean.ShareBean;

import java.util.List;

/**
 * 接口类，定义Share
 *
 */
public interface IShareService {
    /**
     * 添加分享关系
     * @param share
     * @return 是否添加成功
     *
     */
    public boolean add(ShareBean share);

    /**
     * 添加分享关系
     * @param phone  手机号
     * @param email  邮箱号
     * @return 是否添加成功
     *
     */
    public boolean add(String phone, String email);

    /**
     * 添加分享关系
     * @param uuid uu编号
     * @param phone 手机号
     * @param email 邮箱号
     * @return 是否添加成功
     */
    public boolean add(String  uuid ,String phone, String email  );

    /**
     * 删除分享关系
     * @param share
     * @return 是否删除成功
     */
    public boolean delete(ShareBean share);

    /**
     * 修改分享关系的认证状态
     * @param share
     */
    public boolean update( ShareBean share);

    /**
     * 根据用户uu编号获取分享关系
     *
     * @param uuid 用户uu编号
     * @return 找到的分享关系
     */
    public List<ShareBean> findById(String uuid);

    /**
     * 根据ID获取，用户的分享是否有人接受
     *
     * @param uuid 用户uu编号
     * @return boolean
     */
    public boolean findById(String uuid,String state);

    /**
     * 获得所有的分享关系
     */
    public List<ShareBean> findAll();
}
