/*
 * Implements DataEngine over Spring JDBC. Single-object writes bind the object's properties,
 * through ExtPropertySqlParameterSource, into named-parameter SQL that SQLBuilder builds from
 * class metadata. Batch writes go to a new BatchEngine on each call. Reads build SELECT or COUNT
 * text with SelectBuilder, check it with InjectionAssert and run it on NamedParameterJdbcTemplate.
 * Lookups run in the chain load → getEntity → list. Most methods log the localized message of any
 * failure and rethrow it as a DatabaseException that keeps the cause.
 */
package com.prireza.runtime.database.engine;

import com.prireza.runtime.common.collections.Lists;
import com.prireza.runtime.common.collections.Maps;
import com.prireza.runtime.common.enums.Relation;
import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.common.generator.IDFactory;
import com.prireza.runtime.common.query.Sign;
import com.prireza.runtime.database.builder.DeleteBuilder;
import com.prireza.runtime.database.builder.SQLBuilder;
import com.prireza.runtime.database.builder.SelectBuilder;
import com.prireza.runtime.database.core.ExtPropertySqlParameterSource;
import com.prireza.runtime.database.emuns.Strategy;
import com.prireza.runtime.database.utils.Condition;
import com.prireza.runtime.database.utils.Conditions;
import com.prireza.runtime.database.convertor.DomainConverter;
import com.prireza.runtime.database.utils.EntityBuilder;
import com.prireza.runtime.database.convertor.EntityProcessor;
import com.prireza.runtime.database.validator.InjectionAssert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.Assert;

/**
 * Jdbc数据引擎
 *
 **/
public final class JdbcEngine<T> implements DataEngine<T> {

    private static final Logger log = LoggerFactory.getLogger(JdbcEngine.class);

    /**
     * Tag passed with every InjectionAssert.assertValidate call in this class.
     */
    private final String SQL_INJECTION = "SQL_INJECT_RISK";

    /**
     * Used only by save, to fill the primary key when the entity's strategy is UUID.
     */
    private final IDFactory idFactory = IDFactory.instance();
    private final NamedParameterJdbcTemplate npJdbcTemplate;
    private final JdbcTemplate jdbcTemplate;
    private final EntityProcessor loader;
    private final SQLBuilder builder;
    private final DomainConverter converter;

    /**
     * SQLBuilder and DomainConverter are both built over the given EntityProcessor, so SQL
     * generation, batch work and row conversion all read entity metadata from that one processor.
     */
    public JdbcEngine(JdbcTemplate jdbcTemplate, NamedParameterJdbcTemplate npJdbcTemplate, EntityProcessor loader) {
        this.loader = loader;
        this.jdbcTemplate = jdbcTemplate;
        this.npJdbcTemplate = npJdbcTemplate;
        this.builder = new SQLBuilder(loader);
        this.converter = new DomainConverter(loader);
    }

    /**
     * Returns true when at least one row is affected. Unlike save, it never reads back a generated
     * key, so an AUTO primary key stays unset on the object.
     */
    @Override
    public boolean insert(Object object) throws DatabaseException {
        try {
            Assert.notNull(object, "record is null!");
            // The insert hook runs before the parameter source is built, so fields it sets are
            // bound into the INSERT.
            EntityBuilder.builder().build().beforeInsert(object);
            String sql = builder.buildInsert(object.getClass());
            SqlParameterSource sps = new ExtPropertySqlParameterSource(object);
            return npJdbcTemplate.update(sql, sps) > 0;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs the insert hook on every object before BatchEngine sends anything, then sends the rows
     * in batches of 1000.
     */
    @Override
    public boolean batchInsert(List<?> objects) throws DatabaseException {
        try {
            Assert.notNull(objects, "records is null!");
            EntityBuilder builder = EntityBuilder.builder().build();
            objects.forEach(builder::beforeInsert);

            BatchEngine engine = new BatchEngine(jdbcTemplate, loader);
            return engine.batchInsert(objects, 1000).isSuccess();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Same as the single-argument overload, except that batchSize goes to BatchEngine unchanged.
     */
    @Override
    public boolean batchInsert(List<?> objects, Integer batchSize) throws DatabaseException {
        try {
            Assert.notNull(objects, "records is null!");
            BatchEngine engine = new BatchEngine(jdbcTemplate, loader);
            EntityBuilder builder = EntityBuilder.builder().build();
            objects.forEach(builder::beforeInsert);
            return engine.batchInsert(objects, batchSize).isSuccess();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Inserts one object and writes its primary key back onto it, depending on the key strategy
     * that EntityProcessor reports.
     */
    @Override
    public void save(Object object) throws DatabaseException {
        try {
            Assert.notNull(object, "record is null!");
            EntityBuilder.builder().build().beforeInsert(object);
            // pk strategy
            Strategy strategy = Optional.ofNullable(loader.getPkStrategy(object)).orElse(Strategy.AUTO);
            if (strategy == Strategy.UUID) {
                // The UUID must be set before the SQL and parameter source are built, so that the
                // key is included in the INSERT values.
                loader.setPk(object, idFactory.uuid());
            }

            String sql = builder.buildInsert(object.getClass());
            KeyHolder keyHolder = new GeneratedKeyHolder();
            SqlParameterSource paramSource = new ExtPropertySqlParameterSource(object);
            npJdbcTemplate.update(sql, paramSource, keyHolder);
            // With AUTO, the generated key is read after the insert. For example, a returned key
            // of 42 is stored as 42L. If no key comes back, the assert fails and surfaces as a
            // DatabaseException. Any other strategy leaves the key as the caller set it.
            if (strategy == Strategy.AUTO) {
                Number key = keyHolder.getKey();
                Assert.notNull(key, "get key exception!");
                loader.setPk(object, key.longValue());
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * The UPDATE text depends only on the class. All values, including the key used to match the
     * row, come from the object's properties.
     */
    @Override
    public boolean update(Object object) throws DatabaseException {
        try {
            Assert.notNull(object, "record is null!");
            EntityBuilder.builder().build().beforeUpdate(object);
            String sql = builder.buildUpdate(object.getClass());
            SqlParameterSource sps = new ExtPropertySqlParameterSource(object);
            return npJdbcTemplate.update(sql, sps) > 0;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * fields limits the columns that buildUpdateSqlByColumns writes. The update hook still runs on
     * the whole object first.
     */
    @Override
    public boolean update(Object object, String[] fields) throws DatabaseException {
        try {
            Assert.notNull(object, "record is null!");
            EntityBuilder.builder().build().beforeUpdate(object);
            String sql = builder.buildUpdateSqlByColumns(object.getClass(), fields);
            SqlParameterSource sps = new ExtPropertySqlParameterSource(object);
            return npJdbcTemplate.update(sql, sps) > 0;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * The noNullElements check runs outside any try, so a null element throws
     * IllegalArgumentException directly instead of DatabaseException. The four-argument overload
     * calls beforeUpdate again on each object, so the hook must tolerate being run twice.
     */
    @Override
    public boolean batchUpdate(List<?> objects) throws DatabaseException {
        Assert.noNullElements(objects, "objects is null!");
        EntityBuilder builder = EntityBuilder.builder().build();
        objects.forEach(builder::beforeUpdate);
        // Null fields and a null batch size are passed on, leaving their meaning to BatchEngine.
        return batchUpdate(objects, null, null);
    }

    @Override
    public boolean batchUpdate(List<?> objects, String[] fields) throws DatabaseException {
        Assert.noNullElements(objects, "objects is null!");
        EntityBuilder builder = EntityBuilder.builder().build();
        objects.forEach(builder::beforeUpdate);
        return batchUpdate(objects, fields, null);
    }

    @Override
    public boolean batchUpdate(List<?> objects, Integer batchSize) throws DatabaseException {
        Assert.noNullElements(objects, "objects is null!");
        EntityBuilder builder = EntityBuilder.builder().build();
        objects.forEach(builder::beforeUpdate);
        return batchUpdate(objects, null, batchSize);
    }

    /**
     * Every batchUpdate overload ends here: hooks run first, then BatchEngine does the work, and
     * success is reported from its result.
     */
    @Override
    public boolean batchUpdate(List<?> objects, String[] fields, Integer batchSize) throws DatabaseException {
        try {
            Assert.notNull(objects, "records is null!");
            EntityBuilder builder = EntityBuilder.builder().build();
            objects.forEach(builder::beforeUpdate);
            BatchEngine engine = new BatchEngine(jdbcTemplate, loader);
            return engine.batchUpdate(objects, fields, batchSize).isSuccess();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Returns null only when the matched row converts from an empty map. A missing row makes
     * getEntity throw, and that exception is wrapped again here.
     */
    @Override
    public Object load(Class<?> clazz, Serializable pk) throws DatabaseException {
        try {
            String pkColumn = loader.loadSinglePk(clazz);
            // loadSinglePk gives null when the class has no usable single key column, and this
            // assert stops the lookup there.
            Assert.notNull(pkColumn, "No Primary Key Exist Or MultiKey!");
            Condition condition = Conditions.simple(pkColumn, Sign.EQ);
            // The parameter is keyed by the column name, the same name given to the condition.
            Map<String, Object> param = Maps.single(pkColumn, pk);

            Map<String, Object> metaMap = getEntity(clazz, condition, param);
            return Maps.isEmpty(metaMap) ? null : converter.convert(metaMap, clazz);
        } catch (Throwable e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Requires exactly one matching row; zero rows or more than one row fail the asserts.
     */
    @Override
    public Map<String, Object> getEntity(Class<?> clazz, Condition condition, Map<String, Object> params) throws DatabaseException {
        try {
            // Only the field and sign of the given condition are copied, joined with AND, into a
            // new Conditions.
            Conditions conditions = new Conditions().add(Relation.AND, condition.getField(), condition.getSign());
            List<Map<String, Object>> list = list(clazz, conditions, params);
            Assert.notEmpty(list, "no data found!");
            Assert.isTrue(list.size() == 1, "more than one record!!");
            return list.get(0);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs the statement as given through JdbcTemplate, with no parameters and no injection check.
     */
    @Override
    public void execute(String sql) throws DatabaseException {
        try {
            jdbcTemplate.execute(sql);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public int execute(String sql, Map<String, Object> params) throws DatabaseException {
        try {
            // Only the parameter values are checked, not the SQL text. The check sees params
            // before null is replaced by an empty map.
            InjectionAssert.assertValidate(params, SQL_INJECTION);
            params = Optional.ofNullable(params).orElse(new HashMap<>());
            // Returns the number of affected rows.
            return npJdbcTemplate.update(sql, params);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public List<Map<String, Object>> list(String sql, Map<String, Object> params) throws DatabaseException {
        try {
            InjectionAssert.assertValidate(sql, SQL_INJECTION);
            // With null or empty params, the plain JdbcTemplate runs the SQL, so named
            // placeholders are not expanded on this path.
            if (Maps.isEmpty(params)) {
                return jdbcTemplate.queryForList(sql);
            } else {
                return npJdbcTemplate.queryForList(sql, params);
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public List<Map<String, Object>> list(Class<?> clazz, Conditions conditions, Map<String, Object> params) throws DatabaseException {
        try {
            // "1=1" gives the appended condition fragment a predicate to attach to. Values are not
            // part of the generated text; they bind later by name from params.
            String select = SelectBuilder
                    .builder()
                    .build()
                    .select("*")
                    .from(clazz)
                    .where("1=1")
                    .and(conditions.build())
                    .get();
            InjectionAssert.assertValidate(select, SQL_INJECTION);

            params = Optional.ofNullable(params).orElse(new HashMap<>());
            List<Map<String, Object>> metaList = npJdbcTemplate.queryForList(select, params);
            // A null result from the template is turned into an empty list, so callers never get
            // null.
            return Lists.isEmpty(metaList) ? new ArrayList<>() : metaList;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public Long count(String sql, Map<String, Object> params) throws DatabaseException {
        try {
            InjectionAssert.assertValidate(sql, SQL_INJECTION);
            params = Optional.ofNullable(params).orElse(new HashMap<>());
            // queryForObject expects exactly one row, so SQL that returns no rows or several rows
            // fails and is wrapped.
            return npJdbcTemplate.queryForObject(sql, params, Long.class);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public Long count(Class<?> clazz, Conditions conditions, Map<String, Object> params) throws DatabaseException {
        try {
            // The generated text is validated here and again inside count(String, Map). Errors
            // from that call are wrapped a second time.
            String count = SelectBuilder.builder().build().select("COUNT(*)").from(clazz).where("1=1").and(conditions.build()).get();
            InjectionAssert.assertValidate(count, SQL_INJECTION);
            return count(count, params);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Deletes by key using the text "<pk column>= :PK". For example, id 7 binds to :PK and the
     * method returns true if at least one row was removed.
     */
    @Override
    public boolean delete(Class<?> clazz, Serializable id) throws DatabaseException {
        try {
            Assert.notNull(id, "primary key is null!");
            String delete = DeleteBuilder
                    .builder()
                    .build()
                    .delete(clazz)
                    .where(loader.loadSinglePk(clazz) + "= :PK")
                    .get();
            // Going through execute(String, Map) runs the injection check on the id parameter as
            // well.
            return execute(delete, Maps.single("PK", id)) > 0;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * The DELETE text comes from the class and the key values from the object's properties. No
     * hook runs before the delete.
     */
    @Override
    public boolean delete(Object object) throws DatabaseException {
        try {
            Assert.notNull(object, "object need to delete is null!");
            String sql = builder.buildDelete(object.getClass());
            SqlParameterSource sps = new ExtPropertySqlParameterSource(object);
            return npJdbcTemplate.update(sql, sps) > 0;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
            throw new DatabaseException(e.getLocalizedMessage(), e);
        }
    }

}
