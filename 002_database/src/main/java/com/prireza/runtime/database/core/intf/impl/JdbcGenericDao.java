/*
 * Implements GenericDao over Spring's JdbcTemplate and NamedParameterJdbcTemplate. Spring injects
 * both templates through the constructor, then afterPropertiesSet wires one EntityProcessor into
 * the SQLBuilder, DomainConverter and JdbcEngine, so all four share the same entity metadata. Most
 * writes and queries pass straight to the engine. remove, queryForEntity, get and page build their
 * own SQL with the builders, and every result that must become T goes through the converter one
 * row map at a time.
 */
package com.prireza.runtime.database.core.intf.impl;

import com.prireza.runtime.common.collections.Maps;
import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.common.query.Page;
import com.prireza.runtime.common.query.Sign;
import com.prireza.runtime.database.builder.DeleteBuilder;
import com.prireza.runtime.database.builder.QueryBuilder;
import com.prireza.runtime.database.builder.SQLBuilder;
import com.prireza.runtime.database.builder.SelectBuilder;
import com.prireza.runtime.database.builder.UpdateBuilder;
import com.prireza.runtime.database.core.intf.GenericDao;
import com.prireza.runtime.database.engine.DataEngine;
import com.prireza.runtime.database.engine.JdbcEngine;
import com.prireza.runtime.database.entity.Generic;
import com.prireza.runtime.database.entity.GenericEntity;
import com.prireza.runtime.database.utils.Condition;
import com.prireza.runtime.database.utils.Conditions;
import com.prireza.runtime.database.convertor.DomainConverter;
import com.prireza.runtime.database.convertor.EntityProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

@Repository
public class JdbcGenericDao<T extends Generic, Pk extends Serializable> implements GenericDao<T, Pk>, InitializingBean {

	private final JdbcTemplate jdbcTemplate;

	private final NamedParameterJdbcTemplate npJdbcTemplate;

	/**
	 * processor, builder, converter and engine are null until afterPropertiesSet runs; a DAO call
	 * before then fails with a NullPointerException.
	 */
	private SQLBuilder builder;

	private EntityProcessor processor;

	private DomainConverter converter;
	/**
	 * 数据库操作引擎
	 */
	private DataEngine<T> engine;

	@Autowired
	public JdbcGenericDao(JdbcTemplate jdbcTemplate, NamedParameterJdbcTemplate npJdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
		this.npJdbcTemplate = npJdbcTemplate;
	}


	@Override
	public void save(T entity) throws DatabaseException {
		engine.save(entity);
	}

	@Override
	public boolean batchSave(List<T> entityList, Integer batchSize) throws DatabaseException {
		return engine.batchInsert(entityList, batchSize);
	}

	@Override
	public boolean update(T entity) throws DatabaseException {
		return engine.update(entity);
	}

	@Override
	public boolean update(T entity, String[] fields) throws DatabaseException {
		return engine.update(entity, fields);
	}

	@Override
	public boolean batchUpdate(List<T> entityList, Integer batchSize) throws DatabaseException {
		return engine.batchUpdate(entityList, batchSize);
	}

	@Override
	public boolean batchUpdate(List<T> entityList, String[] fields, Integer batchSize) throws DatabaseException {
		return engine.batchUpdate(entityList, fields, batchSize);
	}

	@Override
	public boolean delete(Class<T> clazz, Pk id) throws DatabaseException {
		return engine.delete(clazz, id);
	}

	@Override
	public boolean remove(Class<T> clazz, Pk id, Pk mender) throws DatabaseException {
		// This local builder shadows the SQLBuilder field; it is a new UpdateBuilder from
		// getUpdate aimed at clazz.
		UpdateBuilder builder = this.getUpdate().update(clazz);
		// GenericEntity and every subclass of it get mender_id; other classes leave it unchanged.
		if (GenericEntity.class.isAssignableFrom(clazz)) {
			builder.set("is_deleted =1, gmt_modify = :DATE, mender_id = :MENDER");
		} else {
			builder.set("is_deleted =1, gmt_modify = :DATE");
		}
		builder.where("id = :ID");
		Map<String, Object> params = Maps.single("ID", id);
		params.put("DATE", new Date());
		// MENDER is bound even when the SET clause has no :MENDER placeholder, so classes outside
		// GenericEntity simply leave it unused.
		params.put("MENDER", mender);
		System.out.println(builder.get());
		// True when at least one row was flagged; an id that matches no row gives 0 and so false.
		return engine.execute(builder.get(), params) > 0;
	}

	@Override
	public void execute(String sql) throws DatabaseException {
		engine.execute(sql);
	}

	@Override
	public int execute(String sql, Map<String, Object> params) {
		return engine.execute(sql, params);
	}

	@Override
	public T queryForEntity(Class<T> clazz, Condition condition, Map<String, Object> params) throws DatabaseException {
		// Builds SELECT * from clazz with WHERE 1=1 so the condition can always be appended with
		// and; when called from get, the condition is an equality on the primary-key column.
		String select = SelectBuilder.builder().build().select("*").from(clazz).where("1=1").and(condition.build()).get();
		List<Map<String, Object>> list = engine.list(select, params);
		// Both checks sit outside the try, so zero rows or more than one row raise Spring's
		// IllegalArgumentException rather than DatabaseException.
		Assert.notEmpty(list, "no data found!");
		Assert.isTrue(list.size() == 1, "more than 1 record!");
		Map<String, Object> map = list.get(0);
		try {
			// Any conversion failure, errors included, is rethrown as DatabaseException carrying
			// the cause's message.
			return (T) converter.convert(map, clazz);
		} catch (Throwable e) {
			throw new DatabaseException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public T get(Class<T> clazz, Pk id) throws DatabaseException {
		// The parameter map is keyed by the primary-key column name, the same name handed to
		// Conditions.simple; for a key column named id and a value of 7 the map is {id=7}.
		String pkColumn = processor.loadSinglePk(clazz);
		Condition condition = Conditions.simple(pkColumn, Sign.EQ);
		Map<String, Object> params = Maps.single(pkColumn, id);
		return queryForEntity(clazz, condition, params);
	}

	@Override
	public T load(Class<T> clazz, Pk id) throws DatabaseException {
		return (T) engine.load(clazz, id);
	}

	@Override
	public List<Map<String, Object>> list(String sql) throws DatabaseException {
		return engine.list(sql, null);
	}

	@Override
	public List<T> page(Class<T> clazz, Page page) throws DatabaseException {
		// The entity's select plus WHERE 1=1 goes to QueryBuilder.buildRaw with the page and an
		// empty string, and the result runs through list(clazz, sql) with no parameters.
		String sql = QueryBuilder.buildRaw(builder.buildSelect(clazz) + " WHERE 1=1", page, "");
		return list(clazz, sql);
	}

	@Override
	public List<T> list(Class<T> clazz, String sql) throws DatabaseException {
		return toList(engine.list(sql, null), clazz);
	}

	@Override
	public List<Map<String, Object>> list(String sql, Map<String, Object> params) throws DatabaseException {
		return engine.list(sql, params);
	}

	@Override
	public List<T> list(Class<T> clazz, String sql, Map<String, Object> params) throws DatabaseException {
		return toList(this.list(sql, params), clazz);
	}

	/**
	 * Converts each row map in order; a failure on any row discards the rows already converted and
	 * throws DatabaseException, while an empty input yields an empty list.
	 */
	private List<T> toList(List<Map<String, Object>> metaList, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			for (Map<String, Object> meta : metaList) {
				list.add((T) converter.convert(meta, clazz));
			}
			return list;
		} catch (Throwable e) {
			throw new DatabaseException("entity map exception", e);
		}
	}


	@Override
	public Long countQuery(String sql, Map<String, Object> params) throws DatabaseException {
		return engine.count(sql, params);
	}

	@Override
	public Long count(Class<T> clazz, Conditions conditions, Map<String, Object> params) throws DatabaseException {
		return engine.count(clazz, conditions, params);
	}

	@Override
	public List<T> queryForList(Class<T> clazz, Conditions conditions, Map<String, Object> paramMap) throws DatabaseException {
		return toList(engine.list(clazz, conditions, paramMap), clazz);
	}

	/**
	 * Each getter calls builder().build() on every call rather than caching a builder in a field.
	 */
	public SelectBuilder getSelect() {
		return SelectBuilder.builder().build();
	}

	public DeleteBuilder getDelete() {
		return DeleteBuilder.builder().build();
	}

	public UpdateBuilder getUpdate() {
		return UpdateBuilder.builder().build();
	}


	@Override
	public void afterPropertiesSet() throws DatabaseException {
		processor = new EntityProcessor();
		builder = new SQLBuilder(processor);
		converter = new DomainConverter(processor);
		engine = new JdbcEngine<T>(jdbcTemplate, npJdbcTemplate, processor);
	}
}
