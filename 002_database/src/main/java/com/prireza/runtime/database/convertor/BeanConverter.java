/*
 * Builds an instance of a given class from one map of column names to values, using metaProcessor
 * to list the class's column fields. For each field it looks up the value by column name, derives
 * a setter name and calls that setter by reflection. Boolean columns are mapped from 0/1 or text,
 * and enum columns go through valueOf. Missing keys and null values are skipped, but if no listed
 * column appears in the map it throws rather than return an empty object. metaProcessor must be
 * set before mapToBean runs, since the no-argument constructor leaves it null.
 */
package com.prireza.runtime.database.convertor;

import com.prireza.runtime.common.collections.Lists;
import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.database.emuns.ColumnField;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.util.Assert;

/**
 * 元数据转javaBean数据组件
 * */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BeanConverter {

    /**
     * 实体类元数据解析器
     */
    private EntityProcessor metaProcessor;

    /**
     * 把map转换为指定对象
     *
     * @return 给定对象类型实例
     */
    public Object mapToBean(Map<String, Object> map, Class<?> pojoClass)
            throws Throwable {
        Assert.notEmpty(map, "metadata map is null!");
        List<ColumnField> columnFieldList = metaProcessor.loadColumnField(pojoClass);
        if (Lists.isEmpty(columnFieldList)) {
            throw new DatabaseException(new Throwable("PojoClass has no fields"));
        }

        // Needs an accessible no-argument constructor on pojoClass.
        Object result = pojoClass.newInstance();
        Set<String> mapKeySet = map.keySet();
        int absentFieldNum = 0;

        for (ColumnField columnFiled : columnFieldList) {
            String columnName = columnFiled.getColumnName();
            if (!mapKeySet.contains(columnName)) {
                absentFieldNum++;
                continue;
            }
            Object columnValue = map.get(columnName);
            if (null == columnValue) {
                continue;
            }
            String fieldName = columnFiled.getFieldName();
            // For example, a field named userName gives setUserName.
            String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

            // The setter must be public and take exactly the field's declared type, or a
            // NoSuchMethodException is thrown.
            Method method = pojoClass.getMethod(methodName, columnFiled.getFieldType());
            // Traced: "0" gives false, "1" gives true, "true" in any case gives true, and any
            // other text such as "yes" gives false.
            if (columnFiled.getFieldType().equals(Boolean.class)) {
                // 如果数据库的字段是布尔值，转换成对应的值
                if (columnValue.toString().equals("0") || !(columnValue.toString().equals("1") || Boolean.valueOf(columnValue.toString()))) {
                    method.invoke(result, false);
                } else {
                    method.invoke(result, true);
                }
            } else if (columnFiled.getFieldType().isEnum()) {
                Class<?> enumClazz = columnFiled.getFieldType();
                Method enumMethod = enumClazz.getMethod("valueOf", String.class);
                if (null != columnValue) {
                    // The value must be a String holding the exact constant name, otherwise the
                    // reflective call fails.
                    Object enumObject = enumMethod.invoke(null, columnValue);
                    method.invoke(result, enumObject);
                }
            } else {
                method.invoke(result, columnValue);
            }
        }
        // Only missing keys count here, so a map holding every column but only null values still
        // returns a bare instance.
        if (absentFieldNum == columnFieldList.size()) {
            throw new Exception("All fields of the given class is absent in the map keySet");
        }
        return result;
    }
}
