/*
 * Spring repository that serves entity and SQL data access by handing most calls to a DataEngine
 * built over the two injected JDBC templates. Spring calls afterPropertiesSet after construction,
 * which creates one EntityProcessor and gives it to the SQL builder, the domain converter and the
 * JdbcEngine, so all four share it; the delegating methods need that step to have run first. The
 * engine returns rows as column maps, and the typed query methods turn each map into an instance
 * of the requested class through the converter, wrapping any failure in DatabaseException.
 */
package com.prireza.runtime.database.core;

import com.prireza.runtime.common.collections.Maps;
import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.common.query.Sign;
import com.prireza.runtime.database.builder.DeleteBuilder;
import com.prireza.runtime.database.builder.SQLBuilder;
import com.prireza.runtime.database.builder.SelectBuilder;
import com.prireza.runtime.database.builder.UpdateBuilder;
import com.prireza.runtime.database.engine.DataEngine;
import com.prireza.runtime.database.engine.JdbcEngine;
import com.prireza.runtime.database.utils.Condition;
import com.prireza.runtime.database.utils.Conditions;
import com.prireza.runtime.database.convertor.DomainConverter;
import com.prireza.runtime.database.convertor.EntityProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

@Data
@Repository
public class BasicDao implements InitializingBean {

    private final JdbcTemplate jdbcTemplate;

    private final NamedParameterJdbcTemplate npJdbcTemplate;

    private SQLBuilder builder;

    private EntityProcessor processor;

    private DomainConverter converter;

    private DataEngine<?> engine;

    @Autowired
    public BasicDao(JdbcTemplate jdbcTemplate, NamedParameterJdbcTemplate npJdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        this.npJdbcTemplate = npJdbcTemplate;
    }

    /**
     * Looks up the single primary-key column for the class, builds an equality condition on it and
     * binds pk under that column name; for a key column id and pk 7 the parameter map is {id=7}. A
     * missing row fails inside queryForEntity.
     */
    public Object loadEntity(Class<?> clazz, Serializable pk) throws DatabaseException {
        String pkColumn = processor.loadSinglePk(clazz);
        Condition condition = Conditions.simple(pkColumn, Sign.EQ);
        Map<String, Object> paramMap = Maps.single(pkColumn, pk);
        return queryForEntity(clazz, condition, paramMap);
    }

    /**
     * Returns the same bean it was given once the engine's save finishes, so whatever the engine
     * sets on it is visible to the caller.
     */
    public Object saveEntity(Object bean) throws DatabaseException {
        engine.save(bean);
        return bean;
    }

    public void execute(String sql) throws DatabaseException {
        engine.execute(sql);
    }

    public int update(String sql, Map<String, Object> paramMap) throws DatabaseException {
        return engine.execute(sql, paramMap);
    }

    public List<Map<String, Object>> queryForList(String sql) throws DatabaseException {
        // A null parameter map marks an unparameterised query for the engine.
        return engine.list(sql, null);
    }

    public List<Object> queryForList(String sql, Class<?> clazz) throws DatabaseException {
        List<Map<String, Object>> metaList = engine.list(sql, null);
        List<Object> list = new ArrayList<>();
        try {
            // Converts row by row; the first failure aborts the whole list and surfaces as
            // DatabaseException with the cause attached.
            for (Map<String, Object> meta : metaList) {
                list.add(converter.convert(meta, clazz));
            }
            return list;
        } catch (Throwable e) {
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    public List<Map<String, Object>> queryForList(String sql, Map<String, Object> paramMap) throws DatabaseException {
        return engine.list(sql, paramMap);
    }

    public List<Object> queryForList(String sql, Map<String, Object> paramMap, Class<?> clazz) throws DatabaseException {
        List<Map<String, Object>> metaList = engine.list(sql, paramMap);
        List<Object> list = new ArrayList<>();
        try {
            for (Map<String, Object> meta : metaList) {
                list.add(converter.convert(meta, clazz));
            }
            return list;
        } catch (Throwable e) {
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Unlike saveEntity, this returns the engine's insert result rather than the bean.
     */
    public boolean baseSaveEntity(Object bean) throws DatabaseException {
        return engine.insert(bean);
    }

    public boolean batchInsert(List<?> beans) throws DatabaseException {
        return engine.batchInsert(beans, null);
    }

    public boolean batchInsert(List<?> beans, Integer batchSize) throws DatabaseException {
        return engine.batchInsert(beans, batchSize);
    }

    public boolean updateEntity(Object bean) throws DatabaseException {
        return engine.update(bean);
    }

    public boolean updateFields(Object bean, String[] fields) throws DatabaseException {
        return engine.update(bean, fields);
    }

    public boolean batchUpdate(List<?> objects, Integer batchSize) throws DatabaseException {
        return engine.batchUpdate(objects, batchSize);
    }

    public boolean batchUpdate(List<?> objects, String[] fields, Integer batchSize) throws DatabaseException {
        return engine.batchUpdate(objects, fields, batchSize);
    }

    public boolean baseDelete(Object bean) throws DatabaseException {
        return engine.delete(bean);
    }

    /**
     * Both count overloads return the engine's Long as is, and the SQL-only form passes null
     * params.
     */
    public Long countQuery(String sql, Map<String, Object> param) throws DatabaseException {
        return engine.count(sql, param);
    }

    public Long countQuery(String sql) throws DatabaseException {
        return engine.count(sql, null);
    }

    public Long listCount(Class<?> cs, Conditions conditions, Map<String, Object> params) throws DatabaseException {
        return engine.count(cs, conditions, params);
    }

    public List<Map<String, Object>> baseQueryForList(Class<?> clazz, Conditions conditions, Map<String, Object> paramMap) throws DatabaseException {
        return engine.list(clazz, conditions, paramMap);
    }

    public Object queryForEntity(Class<?> clazz, Condition condition, Map<String, Object> paramMap) throws DatabaseException {
        Map<String, Object> metaMap = engine.getEntity(clazz, condition, paramMap);
        // Spring's Assert.notNull throws IllegalArgumentException with "no data found!" when the
        // engine returns no map, so a missing row surfaces as that unchecked exception rather than
        // as DatabaseException.
        Assert.notNull(metaMap, "no data found!");
        try {
            return converter.convert(metaMap, clazz);
        } catch (Throwable e) {
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Returns whatever the builder's build produces, with no state from this DAO passed in.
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

    /**
     * The EntityProcessor must be created first, because the builder, converter and engine all take
     * it and share that one instance.
     */
    @Override
    public void afterPropertiesSet() throws DatabaseException {
        processor = new EntityProcessor();
        builder = new SQLBuilder(processor);
        converter = new DomainConverter(processor);
        // Of these helpers only the engine holds the JDBC templates; the others get the processor
        // alone.
        engine = new JdbcEngine<>(jdbcTemplate, npJdbcTemplate, processor);
    }

}
