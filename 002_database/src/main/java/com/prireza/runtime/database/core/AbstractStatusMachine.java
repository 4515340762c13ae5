package com.prireza.runtime.database.core;

import java.util.List;

/**
 * _---状态机基础抽象层
 *
 */
public abstract class AbstractStatusMachine<T> {

    /**
     * 获取下一个状态,在传过来的状态基础上流转1次调整一通
     *
     * @param current 当前状态
     * @return 后续所有可行状态 ;
     * 如 状态机 包含  0->1 , 0->2 , 1->2 , 1->0 ;
     * 如果当前状态是1
     * 那么此方法返回结果只应该是 [0,2]
     */
    abstract List<T> next(T current);

    /**
     * 状态check---判断当前状态到目标状态能否流转
     * 如 状态机 包含  0->1 , 0->2 , 1->2 , 1->0 ;
     * 如果当前状态是1
     * 那么此方法返回结果只应该是true -->To 0 、2
     *
     * @param current 当前状态
     * @param target  要调整为的目标状态
     * @return true 能 ,false 不能
     */
    abstract boolean isNext(T current, T target);

}
