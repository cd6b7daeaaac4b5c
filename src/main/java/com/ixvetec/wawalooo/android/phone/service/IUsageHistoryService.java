package com.ixvetec.wawalooo.android.phone.service;

import com.ixvetec.wawalooo.android.phone.bean.UsageHistory;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * The day and range lookups take the testing flag, but clearByDateRange does not. findById
 * declares ParseException, which callers must handle.
 */
public interface IUsageHistoryService {
    /**
     * 按照指定时间段范围查询用户上网历史
     * @param testing 是否测试模式: true - 是; false - 否
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 已经查询出的记录
     */
    public List<UsageHistory> findByDateRange(boolean testing, Date startTime, Date endTime);

    /**
     * 清空所有的用户上网历史
     */
    public void clearAll();

    /**
     * 根据用户上网历史id查询记录
     * @param id
     * @return 已经查询出的记录
     */
    public UsageHistory findById(String id) throws ParseException;

    /**
     * 获得指定天的用户上网记录
     * @param testing 是否测试模式: true - 是; false - 否
     * @param day 指定天
     * @return 已经查询出的记录
     */
    List<UsageHistory> findByDay(boolean testing, Date day);

    /**
     * 保存或者修改上网使用记录
     * @param usageHistory 上网历史记录
     * @throws Exception
     */
    public void addOrUpdateUsageHistory(UsageHistory usageHistory) throws Exception;

    /**
     * 删除上网使用记录
     * @param fromDay 开始时间
     * @param toDay 结束时间
     */
    void clearByDateRange(Date fromDay, Date toDay);

    /**
     * 获取数据库中存在的最早时间
     * @return 最早时间
     * @throws Exception
     */
    Date getEarliestDate() throws Exception;

    /**
     * Declares Exception like addOrUpdateUsageHistory, so callers must catch or rethrow it.
     */
    void update(UsageHistory history) throws Exception;
}
