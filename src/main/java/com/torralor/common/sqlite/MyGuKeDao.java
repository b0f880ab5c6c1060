package com.torralor.common.sqlite;

import com.torralor.guke.bean.CollectBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Store for the user's watched stocks, listed by SortOrder. Ids passed to moveGuKe and deleteGuKe
 * refer to the id column.
 */
public interface MyGuKeDao extends BaseDao {
    
    /**
     * 获取当前自选股的个数。
     * @return
     */
    public int getCount();
    /**
     * 获取个股分页列表（所有页码从1开始）。
     * @param page
     * @param pageSize
     * @return
     */
    public ArrayList<CollectBean> getList(int page, int pageSize);
    
    /**
     * 添加一条自选股记录。
     * @param stock
     */
    public void insertGuKeRecord(CollectBean stock);
    
    /**
     * 交换个股的排序位置（键和值均为记录id）。
     * @param swaps
     */
    public void moveGuKe(Map<Integer, Integer> swaps);
    /**
     * 从自选个股列表删除个股。
     * @param ids
     */
    public void deleteGuKe(List<Integer> ids);
    
    /**
     * 更新服务端返回的操作建议。
     * @param values
     */
    public void updateGuKeAdvise(List<CollectBean> values);
    
    /**
     * 删除所有数据
     */
    public void deleteAll();
}
