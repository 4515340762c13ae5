/*
 * Declares the generic data-access contract for entities of type T keyed by Pk. It covers writes
 * (single and batched save and update, physical delete and flag-based remove), raw SQL execution
 * with named parameters, and reads that return either entities or column maps. JdbcGenericDao
 * implements it by delegating most calls to a DataEngine and converting result maps into T.
 */
package com.prireza.runtime.database.core.intf;

import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.common.query.Page;
import com.prireza.runtime.database.entity.Generic;
import com.prireza.runtime.database.utils.Condition;
import com.prireza.runtime.database.utils.Conditions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 数据库访问接口
 *
 */

public interface GenericDao<T extends Generic, Pk extends Serializable> {

	void save(T entity) throws DatabaseException;

	boolean batchSave(List<T> entityList, Integer batchSize) throws DatabaseException;

	boolean update(T entity) throws DatabaseException;

	boolean update(T entity, String[] fields) throws DatabaseException;

	boolean batchUpdate(List<T> entityList, Integer batchSize) throws DatabaseException;

	boolean batchUpdate(List<T> entityList, String[] fields, Integer batchSize) throws DatabaseException;

	boolean delete(Class<T> clazz, Pk id) throws DatabaseException;

	/**
	 * In JdbcGenericDao this is a soft delete: the row is flagged is_deleted = 1 rather than
	 * removed, and mender is bound to mender_id for GenericEntity types.
	 */
	boolean remove(Class<T> clazz, Pk id, Pk mender) throws DatabaseException;

	void execute(String sql) throws DatabaseException;

	/**
	 * Returns the count reported by the engine; JdbcGenericDao.remove treats a value above zero as
	 * success.
	 */
	int execute(String sql, Map<String, Object> params) throws DatabaseException;

	/**
	 * @param clazz      实体类型
	 * @param where      筛选条件
	 * @param conditions 条件信息
	 */
	T queryForEntity(Class<T> clazz, Condition where, Map<String, Object> conditions) throws DatabaseException;

	List<T> queryForList(Class<T> clazz, Conditions conditions, Map<String, Object> conditionMap) throws DatabaseException;

	/**
	 * 根据主键获取实体对象
	 *
	 * @param clazz domain class
	 * @param id    主键id
	 * @return Object
	 */
	T get(Class<T> clazz, Pk id) throws DatabaseException;

	/**
	 * 单表 根据主键获取实体对象
	 *
	 * @param clazz domain class
	 * @param id    主键id
	 * @return Object
	 */
	T load(Class<T> clazz, Pk id) throws DatabaseException;

	List<Map<String, Object>> list(String sql) throws DatabaseException;

	List<T> list(Class<T> clazz, String sql) throws DatabaseException;

	/**
	 * 分页查询
	 *
	 * @param clazz
	 * @param page
	 * @return
	 */
	List<T> page(Class<T> clazz, Page page) throws DatabaseException;

	List<Map<String, Object>> list(String sql, Map<String, Object> params) throws DatabaseException;

	List<T> list(Class<T> clazz, String sql, Map<String, Object> params) throws DatabaseException;

	/**
	 * countQuery takes raw SQL, while count takes the entity class plus Conditions and leaves
	 * building the SQL to the implementation.
	 */
	Long countQuery(String sql, Map<String, Object> params) throws DatabaseException;

	Long count(Class<T> type, Conditions conditions, Map<String, Object> conditionMap) throws DatabaseException;
}
