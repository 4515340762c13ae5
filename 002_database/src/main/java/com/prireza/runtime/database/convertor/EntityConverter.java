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
public class EntityConverter<T> {

    /**
     * 领域模型转换器
     */
    private DomainConverter converter = new DomainConverter(new EntityProcessor());

    /**
     * 单一元数据 转换为 实体
     *
     * @param map 元数据
     * @param pojoClass 实体类型
     */
    @SuppressWarnings("unchecked")
    public T mapToEntity(Map<String, Object> map, Class<?> pojoClass) throws Exception {
        try {
            // All conversion failures, including Errors, are rethrown as a checked Exception that
            // keeps the original cause.
            return (T) converter.convert(map, pojoClass);
        } catch (Throwable throwable) {
            throw new Exception(throwable);
        }
    }

    /**
     * 元数据 转换为 列表
     *
     * @param mapList 元数据列表
     * @param pojoClass 实体类型
     * @throws Exception
     */
    public List<T> mapToList(List<Map<String, Object>> mapList, Class<?> pojoClass)
            throws Exception {
        // An empty list is rejected rather than turned into an empty result. One failing map
        // aborts the whole list, and the output keeps the input order.
        Assert.notEmpty(mapList, "元数据列表为空！");
        Assert.notNull(pojoClass, "实体类型为空！");
        List<T> entityList = new ArrayList<>();
        for (Map<String, Object> metaMap : mapList) {
            entityList.add(mapToEntity(metaMap, pojoClass));
        }
        return entityList;
    }
}
