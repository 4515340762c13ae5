/*
 * Bean-backed named-parameter source that, when the base class reports no known SQL type, picks
 * one from the runtime value.
 */
package com.prireza.runtime.database.core;

import java.sql.Types;
import java.util.Optional;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;

public class ExtPropertySqlParameterSource extends BeanPropertySqlParameterSource {

    public ExtPropertySqlParameterSource(Object object) {
        super(object);
    }

    @Override
    public int getSqlType(String paramName) {
        int sqlType = super.getSqlType(paramName);
        // Unknown types: enums and strings bind as VARCHAR, anything else as BINARY
        if (sqlType == TYPE_UNKNOWN) {
            // Names the bean cannot resolve keep TYPE_UNKNOWN.
            if (hasValue(paramName)) {
                // A null value is treated as an empty string, so a present but null parameter
                // binds as VARCHAR.
                Object target = Optional.ofNullable(getValue(paramName)).orElse(new String());
                if (target.getClass().isEnum() || (target instanceof String)) {
                    sqlType = Types.VARCHAR;
                } else {
                    sqlType = Types.BINARY;
                }
            }
        }
        return sqlType;
    }

}
