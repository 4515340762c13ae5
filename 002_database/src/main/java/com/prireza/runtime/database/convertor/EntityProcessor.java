/*
 * Derives table metadata from entity classes by reflection: column names, primary keys, key
 * strategy, table name and charset. loadColumnField does the core work. It walks the declared
 * fields, plus the direct superclass's when the grandparent is Generic, and classifies each by its
 * Column, PrimaryKey and Ignore annotations. It then stores the list in the shared SqlCache under
 * the class name, and loadPk, loadSinglePk and setPk all read through it. Names not given by
 * annotations come from fieldToColumn, which turns camelCase into snake_case.
 */
package com.prireza.runtime.database.convertor;

import com.prireza.runtime.common.collections.Lists;
import com.prireza.runtime.database.annotation.Column;
import com.prireza.runtime.database.annotation.Ignore;
import com.prireza.runtime.database.annotation.PrimaryKey;
import com.prireza.runtime.database.annotation.Table;
import com.prireza.runtime.database.cache.SqlCache;
import com.prireza.runtime.database.emuns.ColumnField;
import com.prireza.runtime.database.emuns.Strategy;
import com.prireza.runtime.database.entity.Generic;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.util.StringUtils;

/**
 * 实体元数据处理器
 */
public class EntityProcessor {

    /**
     * Column lists are kept in this cache's entity map under the class's fully qualified name, so
     * a class is scanned only when no entry exists yet.
     */
    SqlCache cache = SqlCache.instance();

    /**
     * 属性名转换为数据库表字段名, 驼峰转下划线,如果已经是下划线则跳过
     * @param filed 属性名
     * @return 列名
     */
    public static String fieldToColumn(String filed) {
        if (StringUtils.isEmpty(filed)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(filed);
        int count = 0;
        // Lowercases the first character so a class name such as UserOrder does not start with an
        // underscore.
        builder.replace(0, 1, (filed.charAt(0) + "").toLowerCase());
        for (int i = 1; i < filed.length(); i++) {
            char c = filed.charAt(i);
            // Only ASCII A-Z (codes 65 to 90) start a new word. count is the number of underscores
            // already inserted, which shifts the builder index ahead of i: for userName, 'N' at
            // i=4 becomes 'n' with '_' inserted before it, giving user_name. Input without
            // capitals, such as user_name, comes back unchanged.
            if (c >= 65 && c <= 90) {
                builder.replace(i + count, i + count + 1, (c + "").toLowerCase());
                builder.insert(i + count, "_");
                count += 1;
            }
        }
        return builder.toString();
    }

    /**
     * 获取实体的主键策略
     *
     * @param object 目标对象
     * @return 策略类型
     */
    public Strategy getPkStrategy(Object object) {
        return getPkStrategy(object.getClass());
    }

    /**
     * 获取实体的主键策略
     *
     * @param clazz 实体类型
     * @return 策略类型
     */
    public Strategy getPkStrategy(Class<?> clazz) {
        // Subclass fields are listed before the superclass's here, so a PrimaryKey on the subclass
        // decides the strategy over an inherited one.
        List<Field> fieldList = new ArrayList<>();
        Field[] fields = clazz.getDeclaredFields();
        concat(fieldList, fields);
        if (isInherited(clazz)) {
            Field[] superFields = clazz.getSuperclass().getDeclaredFields();
            concat(fieldList, superFields);
        }
        return getStrategy(fieldList);
    }


    /**
     * 给实体对象赋值主键
     *
     * @param bean 实体对象
     * @param pk   主键值
     */
    public void setPk(Object bean, Serializable pk) throws Exception {
        // Only the first column flagged as primary key receives the value, through its public
        // setter; pk must be an instance of that field's type or invoke throws
        // IllegalArgumentException.
        List<ColumnField> columnFieldList = Optional.ofNullable(loadColumnField(bean.getClass()))
                .orElse(new ArrayList<>());
        for (ColumnField columnField : columnFieldList) {
            if (!columnField.isPk()) {
                continue;
            }
            String fieldName = columnField.getFieldName();
            String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            Method method = bean.getClass().getMethod(methodName, columnField.getFieldType());
            method.invoke(bean, pk);
            break;
        }
    }

    /**
     * 获取实体对应的表字段列表
     *
     * @param clazz 实体类型
     * @return 表字段列表
     */
    public List<ColumnField> loadColumnField(Class<?> clazz) {
        List<ColumnField> columnFields;
        // 不存在缓存
        if (null == cache.getEntityCache().get(clazz.getName())) {
            // Metadata is built only when the class has no cached entry; later calls return the
            // same list object from the cache.
            columnFields = new ArrayList<>();
            List<Field> totalFields = new ArrayList<>();
            // 加载父类字段
            if (null != clazz.getSuperclass()
                    && null != clazz.getSuperclass().getSuperclass()
                    && clazz.getSuperclass().getSuperclass().equals(Generic.class)) {
                // Same test as isInherited: the direct superclass's fields are added only when its
                // own superclass is Generic, and they precede the subclass's fields in the result.
                Field[] superFields = clazz.getSuperclass().getDeclaredFields();
                if (superFields.length > 0) {
                    Arrays.stream(superFields).forEach(field -> totalFields.add(field));
                }
            }
            // 加载子类字段
            Field[] fields = clazz.getDeclaredFields();
            Arrays.stream(fields).forEach(field -> totalFields.add(field));
            for (Field field : totalFields) {
                ColumnField columnField = new ColumnField();
                columnField.setFieldName(field.getName());
                columnField.setFieldType(field.getType());
                // A Column field is mapped under the annotation's value, falling back to the
                // snake_case field name when that value is empty.
                if (field.isAnnotationPresent(Column.class)) {
                    Column column = field.getAnnotation(Column.class);
                    // 设置列名
                    if (StringUtils.isEmpty(column.value())) {
                        columnField.setColumnName(fieldToColumn(field.getName()));
                    } else {
                        columnField.setColumnName(column.value());
                    }
                    // 设置格式
                    columnField.setFormat(column.format());
                    // 设置是否为空
                    columnField.setNullable(column.NullAble());
                    // 设置长度
                    columnField.setLength(column.length());
                    // 设置是否为主键
                    columnField.setPk(field.isAnnotationPresent(PrimaryKey.class));
                    // 获取到该字段注解
                    Ignore ignore = field.getAnnotation(Ignore.class);
                    // 判断是否存在该字段需要更新新增
                    Optional.ofNullable(ignore).ifPresent(p -> {
                        // UPDATE excludes the column from updates, INSERT from inserts, and ALL
                        // from both while also flagging it ignored; otherwise the insert and
                        // update flags keep their ColumnField defaults.
                        switch (ignore.value()) {
                            case UPDATE:
                                columnField.setUpdate(false);
                                break;
                            case INSERT:
                                columnField.setInsert(false);
                                break;
                            case ALL:
                                columnField.setInsert(false);
                                columnField.setUpdate(false);
                                columnField.setIgnore(true);
                                break;
                            default:
                                break;
                        }
                    });
                } else if (field.isAnnotationPresent(PrimaryKey.class)) {
                    // A PrimaryKey field without Column still maps under its snake_case name, with
                    // format, length and insert/update flags left at the ColumnField defaults.
                    columnField.setPk(true);
                    columnField.setColumnName(fieldToColumn(field.getName()));
                } else {
                    // Fields with neither annotation are still listed with a derived column name
                    // but excluded from insert and update; DomainConverter still fills them when
                    // the map has the key.
                    columnField.setInsert(false);
                    columnField.setUpdate(false);
                    columnField.setIgnore(true);
                    columnField.setColumnName(fieldToColumn(field.getName()));
                }
                columnFields.add(columnField);
            }
            cache.getEntityCache().put(clazz.getName(), columnFields);
        } else {
            columnFields = cache.getEntityCache().get(clazz.getName());
        }
        return columnFields;
    }

    /**
     * 获取实体对应的表名
     *
     * @param clazz 实体类型
     * @return 表名
     */
    public String loadTableName(Class<?> clazz) {
        if (clazz.isAnnotationPresent(Table.class)) {
            Table table = clazz.getAnnotation(Table.class);
            return table.value();
        }
        // Without Table the simple class name is converted, so UserOrder gives user_order.
        return fieldToColumn(clazz.getSimpleName());
    }

    /**
     * 获取实体对应的表的字符集
     *
     * @param clazz 实体类型
     * @return 字符集
     */
    public String loadCharset(Class<?> clazz) {
        if (clazz.isAnnotationPresent(Table.class)) {
            Table table = clazz.getAnnotation(Table.class);
            return table.charset();
        }
        return "UTF-8";
    }

    /**
     * 获取实体对应的表的主键
     *
     * @param clazz 实体类型
     * @return 表主键
     */
    public List<String> loadPk(Class<?> clazz) {
        List<String> pkList = new ArrayList<>();
        List<ColumnField> columnFieldList = loadColumnField(clazz);
        if (columnFieldList.isEmpty()) {
            return pkList;
        }
        // Key column names keep the field order of loadColumnField, with superclass fields first.
        for (ColumnField columnField : columnFieldList) {
            if (columnField.isPk()) {
                pkList.add(columnField.getColumnName());
            }
        }
        return pkList;
    }

    /**
     * 获取实体对应的表中单独一个主键
     *
     * @param clazz 实体类型
     * @return 表主键
     */
    public String loadSinglePk(Class<?> clazz) {
        List<String> pkList = loadPk(clazz);
        // Gives null both for a class with no key and for a composite key of two or more columns.
        return pkList.size() == 1 ? pkList.get(0) : null;
    }

    /**
     * 获取主键策略
     *
     * @param fields 实体字段
     * @return 策略
     */
    private Strategy getStrategy(List<Field> fields) {
        if (Lists.isEmpty(fields)) {
            return Strategy.SELF;
        }
        for (Field field : fields) {
            // The first PrimaryKey field in list order decides the strategy; with none, or no
            // fields at all, SELF is used.
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.getAnnotation(PrimaryKey.class).value();
            }
        }
        return Strategy.SELF;
    }

    /**
     * 是否继承
     *
     * @param clazz 实体类型
     * @return 父类的父类是否为 Generic
     */
    private boolean isInherited(Class<?> clazz) {
        // True only when the grandparent class is exactly Generic; a direct subclass of Generic
        // does not count.
        return null != clazz.getSuperclass()
                && null != clazz.getSuperclass().getSuperclass()
                && clazz.getSuperclass().getSuperclass().equals(Generic.class);
    }

    /**
     * 合并字段
     *
     * @param source 目标字段列表
     * @param fields 待合并字段
     */
    private void concat(List<Field> source, Field[] fields) {
        // Appends only fields not already in source, compared by Field.equals, so no field is
        // listed twice; a null list or array leaves source unchanged.
        Optional.ofNullable(source).ifPresent(s ->
                Optional.ofNullable(fields).ifPresent(fs ->
                        Arrays.stream(fs).filter(field -> !s.contains(field)).forEach(field -> source.add(field))));
    }

}
