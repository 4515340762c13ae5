/*
 * Builds an entity instance from one row map keyed by column name, using the column metadata that
 * EntityProcessor derives from the class's fields and annotations. For each column it finds the
 * public setter named after the field and calls it. Boolean columns are converted from "1" or
 * "true", and enum columns from their constant name. Keys missing from the map and null values
 * leave the field at its default.
 */
package com.prireza.runtime.database.convertor;

import com.prireza.runtime.common.collections.Lists;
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
 * 领域模型类转换
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class DomainConverter {

    /**
     * 实体处理器
     */
    private EntityProcessor entityProcessor;

    /**
     * Assert throws IllegalArgumentException when the map is empty, when the class yields no
     * column metadata, or when none of the class's column names appears as a key; reflection
     * failures propagate unchanged.
     */
    public Object convert(Map<String, Object> map, Class<?> pojoClass) throws Throwable {
        Assert.notEmpty(map, "data map is null!");
        List<ColumnField> columnFieldList = entityProcessor.loadColumnField(pojoClass);
        Assert.isTrue(!Lists.isEmpty(columnFieldList), "PojoClass has no fields");
        // Class.newInstance needs an accessible no-argument constructor.
        Object result = pojoClass.newInstance();
        Set<String> mapKeySet = map.keySet();
        // Counts only columns whose key is missing; a key present with a null value is not
        // counted, so a map holding only null values still passes the final check.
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
            // For field userName this builds setUserName; the setter must be public and take
            // exactly the declared field type, or getMethod throws NoSuchMethodException.
            String methodName =
                    "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            Method method = pojoClass.getMethod(methodName, columnFiled.getFieldType());
            if (columnFiled.getFieldType().equals(Boolean.class)) {
                // parseBoolean ignores case, so "1", "true" and "TRUE" give true and every other
                // value, such as "0", gives false; only the Boolean wrapper type takes this
                // branch.
                if (columnValue.toString().equals("1") || Boolean.parseBoolean(columnValue.toString())) {
                    method.invoke(result, true);
                } else {
                    method.invoke(result, false);
                }
            } else if (columnFiled.getFieldType().isEnum()) {
                Class<?> enumClazz = columnFiled.getFieldType();
                // The enum's static valueOf is found reflectively, so the value must equal a
                // constant name exactly.
                Method enumMethod = enumClazz.getMethod("valueOf", String.class);
                if (null != columnValue) {
                    Object enumObject = enumMethod.invoke(null, columnValue);
                    method.invoke(result, enumObject);
                }
            } else {
                method.invoke(result, columnValue);
            }
        }
        Assert.isTrue(absentFieldNum != columnFieldList.size(), "No field found in the keySet");
        return result;
    }
}
