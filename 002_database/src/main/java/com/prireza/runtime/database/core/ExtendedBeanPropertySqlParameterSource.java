package com.prireza.runtime.database.core;

import java.sql.Types;
import java.util.Optional;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;

public class ExtendedBeanPropertySqlParameterSource extends BeanPropertySqlParameterSource {

	public ExtendedBeanPropertySqlParameterSource(Object object) {
		super(object);
	}

	@Override
	public int getSqlType(String paramName) {
		// TYPE_UNKNOWN is returned when the property's Java type maps to no SQL type.
		int sqlType = super.getSqlType(paramName);
		// Unknown type: enums, strings and nulls bind as VARCHAR, anything else as BINARY
		if(sqlType == TYPE_UNKNOWN
			&& hasValue(paramName)){
			// A null value becomes a String here so getClass() cannot throw.
			Object target = Optional.ofNullable(getValue(paramName)).orElse(new String());
			if(target.getClass().isEnum()
				|| target instanceof String) {
				sqlType = Types.VARCHAR;
			}else {
				sqlType = Types.BINARY;
			}
		}
		return sqlType;
	}
}
