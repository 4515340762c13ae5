/*
 * Builds an ordered set of sort columns, each marked ASC or DESC, through chained calls.
 */
package com.prireza.runtime.database.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

/**
 * 排序组成条件
 *
 */
@Data
@Builder
public class Sorter {

	/**
	 * Key is the condition, value its direction; repeating a condition replaces its direction but
	 * keeps its first position.
	 */
	private Map<String, String> sorter;

	public Sorter asc(String condition) {
		// The builder can leave the map null, so it is created on first use.
		this.sorter = Optional.ofNullable(sorter).orElse(new LinkedHashMap<>());
		this.sorter.put(condition, "ASC");
		return this;
	}

	public Sorter desc(String condition) {
		this.sorter = Optional.ofNullable(sorter).orElse(new LinkedHashMap<>());
		this.sorter.put(condition, "DESC");
		return this;
	}
}
