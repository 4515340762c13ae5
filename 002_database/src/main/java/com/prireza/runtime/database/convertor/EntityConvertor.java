/*
 * Wraps BeanConverter, built with a fresh EntityProcessor, to turn one map or a list of maps into
 * entities of type T. Any Throwable from the conversion is rethrown wrapped in a checked
 * Exception.
 */
package com.prireza.runtime.database.convertor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * 实体类转换
 *
 * @param <T> 实体类型
 */
public class EntityConvertor<T> {

    /**
     * javaBean数据转换组件
     */
    private BeanConverter converter;

    public EntityConvertor() {
        this.converter = new BeanConverter(new EntityProcessor());
    }

    /**
     * 元数据（map）转实体类
     */
    public T mapToEntity(Map<String, Object> map, Class<?> pojoClass) throws Exception {
        try {
            // The cast is unchecked, so a T that does not match pojoClass fails only where the
            // caller uses the result.
            return (T) converter.mapToBean(map, pojoClass);
        } catch (Throwable throwable) {
            throw new Exception(throwable);
        }
    }

    /**
     * 把元数数据列表转换为实体列表
     */
    public List<T> mapToList(List<Map<String, Object>> mapList, Class<?> pojoClass) throws Exception {
        // A null or empty list is rejected instead of yielding an empty result. The maps are then
        // converted in order, and the first failure aborts the whole list.
        Assert.notEmpty(mapList, "元数据列表为空！");
        Assert.notNull(pojoClass, "实体类型为空！");
        List<T> entityList = new ArrayList<>();
        for (Map<String, Object> metaMap : mapList) {
            entityList.add(mapToEntity(metaMap, pojoClass));
        }
        return entityList;
    }
}
