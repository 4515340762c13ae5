/*
 * Generates per-entity SELECT, INSERT, UPDATE and DELETE statements from the ColumnField metadata
 * and table name supplied by EntityProcessor. Column names go into the SQL, and values appear as
 * :fieldName named placeholders. Results are kept in the SqlCache caches, keyed by class name for
 * select and insert and by class name plus _pk or _columns for update and delete, so later calls
 * return the stored text. buildUpdateSqlByColumns builds its column subset per call and does not
 * cache it.
 */
package com.prireza.runtime.database.builder;

import com.prireza.runtime.common.collections.Arrays;
import com.prireza.runtime.common.collections.Lists;
import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.database.annotation.Table;
import com.prireza.runtime.database.cache.SqlCache;
import com.prireza.runtime.database.emuns.ColumnField;
import com.prireza.runtime.database.convertor.EntityProcessor;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class SQLBuilder {

    private final Logger logger = LoggerFactory.getLogger(SQLBuilder.class);

    /**
     * Supplies the column metadata and table name for each statement.
     */
    private final EntityProcessor loader;

    /**
     * Handle to the statement caches from SqlCache.instance(); each builder reads its cache before
     * building and writes the result afterwards.
     */
    SqlCache cache = SqlCache.instance();

    public SQLBuilder(EntityProcessor loader) {
        this.loader = loader;
    }

    /**
     * 构建select sql
     *
     * @param clazz 实体类
     * @return SQL
     */
    public String buildSelect(Class<?> clazz) {
        List<ColumnField> columnFieldList = loader.loadColumnField(clazz);
        return buildSelect(clazz, columnFieldList);
    }

    /**
     * 获取通用insert语句
     *
     * @param clazz
     * @return
     */
    public String buildInsert(Class<?> clazz) {
        List<ColumnField> columnFiledList = loader.loadColumnField(clazz);
        return buildInsert(clazz, columnFiledList);
    }

    /**
     * 根据主键更新数据SQL
     *
     * @param clazz
     * @return
     */
    public String buildUpdate(Class<?> clazz) {
        List<ColumnField> columnFields = loader.loadColumnField(clazz);
        // Updates by primary key: SET covers updatable non-key columns, and WHERE matches every
        // key column.
        return buildUpdateByPK(clazz, columnFields);
    }

    /**
     * 根据参数中的column构建update语句
     *
     * @param clazz
     * @param fields
     * @return
     * @throws Exception
     */
    public String buildUpdateSqlByColumns(Class<?> clazz, String[] fields) throws Exception {

        // Only classes annotated with @Table are accepted; anything else is logged and rejected
        // with a plain Exception.
        if (clazz.isAnnotationPresent(Table.class)) {
            List<ColumnField> columnFiledList = loader.loadColumnField(clazz);
            String sql = assembleUpdateColumn(clazz, columnFiledList, fields);
            final StringBuilder builder = new StringBuilder(sql);
            builder.append(" WHERE ");
            columnFiledList.stream()
                .filter(ColumnField::isPk)
                .forEach(field -> builder
                    .append(field.getColumnName())
                    .append(" = :").append(field.getFieldName()).append(" AND "));

            // Removes the "AND " of the last " AND ", leaving a trailing space, so key id gives
            // "... WHERE id = :id ".
            builder.delete(builder.length() - 4, builder.length());
            return builder.toString();
        }
        logger.error("{} is not a Table Entity!", clazz);
        throw new Exception("当前类不是数据表的实体类");
    }

    /**
     * 构建删除语句
     *
     * @param clazz
     * @return
     */
    public String buildDelete(Class<?> clazz) throws DatabaseException {
        // Uses the same _pk key suffix as the update cache, but in the separate delete cache.
        String delete = cache.getDeleteCache().getCache(clazz.getName() + "_pk");
        if (StringUtils.isNotBlank(delete)) {
            return delete;
        }

        List<ColumnField> columnFields = loader.loadColumnField(clazz);

        DeleteBuilder builder = DeleteBuilder.builder()
            .build()
            .delete(clazz)
            .where("1=1");

        // Spring's Assert throws IllegalArgumentException when the entity has no key column,
        // before anything is cached.
        Assert.isTrue(columnFields.stream().anyMatch(ColumnField::isPk), "No Primary Key Found!");

        columnFields.stream().filter(ColumnField::isPk)
            .forEach(columnField -> builder.and(columnField.getColumnName() + " = :" + columnField.getFieldName()));

        cache.getDeleteCache().putCache(clazz.getName() + "_pk", builder.get());
        return builder.get();
    }


    private String buildSelect(Class<?> clazz, List<ColumnField> columnFields) {
        String sql = cache.getSelectCache().getCache(clazz.getName());
        if (StringUtils.isNotBlank(sql)) {
            return sql;
        }

        // Without column metadata, the statement falls back to SELECT * and is not cached.
        if (Lists.isEmpty(columnFields)) {
            return "SELECT  *  FROM " + loader.loadTableName(clazz);
        }
        final StringBuilder builder = new StringBuilder();
        // Ignored columns are left out and names are upper-cased, for example "SELECT ID,NAME FROM
        // t".
        columnFields.stream()
            .filter(columnField -> !columnField.isIgnore())
            .forEach(field -> builder.append(field.getColumnName().toUpperCase()).append(","));

        builder.delete(builder.length() - 1, builder.length());
        String selectColumn = builder.toString();
        sql = "SELECT " + selectColumn + " FROM " + loader.loadTableName(clazz);
        cache.getSelectCache().putCache(clazz.getName(), sql);
        return sql;
    }


    private String buildInsert(Class<?> clazz, List<ColumnField> columnFiledList) {
        String sql = cache.getInsertCache().getCache(clazz.getName());
        if (StringUtils.isNotBlank(sql)) {
            return sql;
        }
        String tableName = loader.loadTableName(clazz);
        StringBuilder columnsBuild = new StringBuilder();
        StringBuilder valuesBuild = new StringBuilder();
        // Only insertable columns are used; columns id and name give "INSERT INTO t(id,name)
        // values (:id,:name)".
        columnFiledList.stream()
            .filter(ColumnField::isInsert)
            .forEach(columnField -> {
                columnsBuild.append(columnField.getColumnName()).append(",");
                valuesBuild.append(":").append(columnField.getFieldName()).append(",");
            });
        // Removes the trailing comma from each list.
        columnsBuild.deleteCharAt(columnsBuild.length() - 1);
        valuesBuild.deleteCharAt(valuesBuild.length() - 1);
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ")
            .append(tableName)
            .append("(")
            .append(columnsBuild)
            .append(") values (")
            .append(valuesBuild)
            .append(")");
        cache.getInsertCache().putCache(clazz.getName(), builder.toString());
        return builder.toString();
    }


    private String buildUpdateByPK(Class<?> clazz, List<ColumnField> columnFiledList) {

        // 根据主键更新数据

        String cacheSql = cache.getUpdateCache().getCache(clazz.getName() + "_pk");
        if (StringUtils.isNotBlank(cacheSql)) {
            return cacheSql;
        }
        final StringBuilder builder = new StringBuilder();

        // The SET part comes from appendBaseUpdate, which has its own _columns cache entry and
        // ends in " WHERE ".
        builder.append(appendBaseUpdate(clazz, columnFiledList));

        // 没有任何标识字段
        if (Lists.isEmpty(columnFiledList)) {
            // With no columns, the trailing "WHERE " (six characters) is removed.
            builder.delete(builder.length() - 6, builder.length());
        }
        // 更新字段中存在主键字段
        else {
            columnFiledList.stream()
                .filter(ColumnField::isPk)
                .forEach(columnField -> builder
                    .append(columnField.getColumnName())
                    .append(" = :").append(columnField.getFieldName()).append(" AND ")
                );
            // Trims "AND " from the last condition, so the result is "... WHERE id = :id ".
            builder.delete(builder.length() - 4, builder.length());
        }

        cache.getUpdateCache().putCache(clazz.getName() + "_pk", builder.toString());
        return builder.toString();
    }


    private String appendBaseUpdate(Class<?> clazz, List<ColumnField> columnFiledList) {
        String result = cache.getUpdateCache().getCache(clazz.getName() + "_columns");
        if (StringUtils.isBlank(result)) {
            final StringBuilder builder = new StringBuilder();
            String tableName = loader.loadTableName(clazz);
            builder.append("UPDATE ").append(tableName).append(" SET ");
            // Key columns are kept out of SET and only appear in WHERE; updatable name and age
            // give "UPDATE t SET name = :name,age = :age WHERE ".
            columnFiledList.stream().filter(columnField -> columnField.isUpdate() && !columnField.isPk())
                .forEach(columnField -> builder.append(columnField.getColumnName())
                    .append(" = :").append(columnField.getFieldName()).append(","));
            builder.deleteCharAt(builder.length() - 1);
            builder.append(" WHERE ");
            result = builder.toString();
            cache.getUpdateCache().putCache(clazz.getName() + "_columns", result);
        }
        return result;

    }


    /**
     * Unlike appendBaseUpdate, this also skips ignored columns and every field that Arrays.absent
     * reports as not listed in fields, so only the requested columns are set.
     */
    private String assembleUpdateColumn(Class<?> clazz, List<ColumnField> columnFiledList, String[] fields) {
        String table = loader.loadTableName(clazz);
        StringBuilder builder = new StringBuilder("UPDATE ");
        builder.append(table).append(" SET ");

        // 过滤条件
        boolean needless;
        for (ColumnField columnFiled : columnFiledList) {
            // 主键、忽略字段及不可更新字段排除
            needless = columnFiled.isPk() || columnFiled.isIgnore() || !columnFiled.isUpdate();
            if (needless) {
                logger.info("needless column {}", columnFiled.getFieldName());
                continue;
            }
            needless = Arrays.absent(fields, columnFiled.getFieldName());
            if (needless) {
                logger.info("needless column {}", columnFiled.getFieldName());
                continue;
            }

            builder.append(columnFiled.getColumnName());
            builder.append(" = :").append(columnFiled.getFieldName()).append(",");

        }

        int bufferLength = builder.length();
        // Drops the last character, which is the comma after the final assigned column.
        builder.delete(bufferLength - 1, bufferLength);
        return builder.toString();
    }

}
