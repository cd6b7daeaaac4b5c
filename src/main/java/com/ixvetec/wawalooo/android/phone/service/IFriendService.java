package com.ixvetec.wawalooo.android.phone.service;

import com.ixvetec.wawalooo.android.phone.interaction.bean.Relationship;

import java.util.ArrayList;

/**
 * 接口类，定义Relationship
 *
 */
public interface IFriendService {
    /**
     * 添加好友关系
     * @param relationship，要添加的好友关系
     * @return 是否添加成功
     */
    public boolean add(Relationship relationship);

    /**
     * 删除好友关系
     * @param relationship，要删除的好友关系
     * @return 是否删除成功
     */
    public boolean delete(Relationship relationship);

    /**
     * 修改好友关系的认证状态
     * @param rel Relationship
     */
    public void update(Relationship rel);

    /**
     * 根据ID获取，好友关系的ID
     *
     * @param ID 好友ID
     * @return 根本ID找到的好友关系
     */
    public Relationship findById(String ID);

    /**
     * 根据好友关系对象，获取好友关系的对象
     *
     * @param relationship_external 外部好友关系对象
     */
    public Relationship findById(Relationship relationship_external);

    /**
     * 根据好友关系对象查找，好友关系中是否含有
     * <p/>
     * 假设有好友关系A{hostId=1234,friendId=5678}，那么当findByObject(B{hostId=1234})时会返回A；
     * findByObject(C{friendId=5678})时也会返回A；findByObject(D{hostId=9527,friendId=5678})时也会返回A
     *
     * @param relationship_external 外部好友关系对象
     */
    public Relationship findByObject(Relationship relationship_external);

    /**
     * 获得所有的好友关系
     */
    public ArrayList<Relationship> findAll();

}
