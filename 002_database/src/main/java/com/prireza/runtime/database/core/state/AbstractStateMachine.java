/*
 * Declares package-private change, nexts and isNext operations for a state machine over states of
 * type T.
 */
package com.prireza.runtime.database.core.state;

import java.util.List;

/**
 * 表单状态机抽象类,定义表单状态流转抽象逻辑
 *
 */
public abstract class AbstractStateMachine<T> {


    abstract void change(T from);

    abstract List<T> nexts(T from);

    abstract boolean isNext(T from, T to);

}
