/*
 * Writes lists of entities in chunks through a NamedParameterJdbcTemplate built on the given
 * JdbcTemplate, using SQL that SQLBuilder makes from the first element's class. Each element is
 * wrapped in an ExtPropertySqlParameterSource, so its properties fill the named placeholders.
 * Failures are logged and returned as an unsuccessful GenericResult rather than thrown.
 */
package com.prireza.runtime.database.engine;

import com.prireza.runtime.common.model.GenericResult;
import com.prireza.runtime.database.builder.SQLBuilder;
import com.prireza.runtime.database.convertor.EntityProcessor;
import com.prireza.runtime.database.core.ExtPropertySqlParameterSource;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * 批量新增、更新，每批 batchSize 行（为空时1000行）
 */
public class BatchEngine {

    private static final Logger log = LoggerFactory.getLogger(BatchEngine.class);

    private static final int DEFAULT_BATCH_SIZE = 1000;

    private final NamedParameterJdbcTemplate npJdbcTemplate;

    private final SQLBuilder builder;

    public BatchEngine(JdbcTemplate jdbcTemplate, EntityProcessor loader) {
        this.npJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
        this.builder = new SQLBuilder(loader);
    }

    /**
     * The early return on an empty list is needed because the SQL is built from the first element.
     */
    public GenericResult<Integer> batchInsert(List<?> objects, Integer batchSize) {
        if (objects.isEmpty()) {
            return new GenericResult<>(true, "success", 0);
        }
        return batch(builder.buildInsert(objects.get(0).getClass()), objects, batchSize);
    }

    /**
     * 给定字段时只更新这些字段，否则按主键更新全部字段
     */
    public GenericResult<Integer> batchUpdate(List<?> objects, String[] fields, Integer batchSize) throws Exception {
        if (objects.isEmpty()) {
            return new GenericResult<>(true, "success", 0);
        }
        Class<?> clazz = objects.get(0).getClass();
        // A null field array and an empty one both select the full update by primary key.
        String sql = (null == fields || fields.length == 0) ? builder.buildUpdate(clazz) : builder.buildUpdateSqlByColumns(clazz, fields);
        return batch(sql, objects, batchSize);
    }

    private GenericResult<Integer> batch(String sql, List<?> objects, Integer batchSize) {
        // A null, zero or negative size means 1000, so 2500 rows are sent as chunks 0–1000,
        // 1000–2000 and 2000–2500.
        int size = (null == batchSize || batchSize <= 0) ? DEFAULT_BATCH_SIZE : batchSize;
        try {
            for (int from = 0; from < objects.size(); from += size) {
                SqlParameterSource[] sources = objects.subList(from, Math.min(from + size, objects.size())).stream()
                        .map(ExtPropertySqlParameterSource::new)
                        .toArray(SqlParameterSource[]::new);
                npJdbcTemplate.batchUpdate(sql, sources);
            }
            // The count is the number of elements given, not the number of rows the database
            // reports as changed; chunks sent before a failure are not undone here.
            return new GenericResult<>(true, "success", objects.size());
        } catch (Exception e) {
            log.error("batch execute error:", e);
            return new GenericResult<>(false, e.getLocalizedMessage());
        }
    }
}
