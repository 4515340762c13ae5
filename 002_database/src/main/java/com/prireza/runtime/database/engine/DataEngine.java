/*
 * Declares the data operations on entities and on raw SQL: writes of one object or of lists, loads
 * by primary key, queries and counts by conditions or by SQL, SQL execution, and deletes by key or
 * by object. Each operation reports failure as DatabaseException.
 */
package com.prireza.runtime.database.engine;

import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.database.utils.Condition;
import com.prireza.runtime.database.utils.Conditions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 数据引擎
 *
 * @param <T> 实体类型
 */
public interface DataEngine<T> {

    boolean insert(Object object) throws DatabaseException;

    boolean batchInsert(List<?> objects) throws DatabaseException;

    boolean batchInsert(List<?> objects, Integer batchSize) throws DatabaseException;

    /**
     * 新增，并按主键策略回写主键
     */
    void save(Object object) throws DatabaseException;

    boolean update(Object object) throws DatabaseException;

    /**
     * Writes only the named properties of the object.
     */
    boolean update(Object object, String[] fields) throws DatabaseException;

    boolean batchUpdate(List<?> objects) throws DatabaseException;

    boolean batchUpdate(List<?> objects, String[] fields) throws DatabaseException;

    boolean batchUpdate(List<?> objects, Integer batchSize) throws DatabaseException;

    boolean batchUpdate(List<?> objects, String[] fields, Integer batchSize) throws DatabaseException;

    Object load(Class<?> clazz, Serializable pk) throws DatabaseException;

    /**
     * The WHERE part comes from one Condition, whose placeholder is the field name, so params must
     * be keyed by field names and not by column names.
     */
    Map<String, Object> getEntity(Class<?> clazz, Condition condition, Map<String, Object> params) throws DatabaseException;

    void execute(String sql) throws DatabaseException;

    int execute(String sql, Map<String, Object> params) throws DatabaseException;

    List<Map<String, Object>> list(String sql, Map<String, Object> params) throws DatabaseException;

    List<Map<String, Object>> list(Class<?> clazz, Conditions conditions, Map<String, Object> params) throws DatabaseException;

    Long count(String sql, Map<String, Object> params) throws DatabaseException;

    /**
     * DaoTest passes an empty Conditions with null params to count every row.
     */
    Long count(Class<?> clazz, Conditions conditions, Map<String, Object> params) throws DatabaseException;

    boolean delete(Class<?> clazz, Serializable id) throws DatabaseException;

    boolean delete(Object object) throws DatabaseException;
}
