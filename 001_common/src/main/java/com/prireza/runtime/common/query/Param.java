/*
 * Query filter holding a field-value map, a comparison sign and its relation to the previous
 * condition. Conditions can nest through subParams when sub is set.
 */
package com.prireza.runtime.common.query;

import com.alibaba.fastjson.JSONObject;
import com.prireza.runtime.common.enums.Relation;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Param {

    /**
     * 前一个条件的关系
     * 对于每一个筛选条件
     */
    private Relation relation = Relation.AND;

    private Map<String, Object> param;

    private Sign sign;

    /**
     * 是否是子查询条件
     */
    private boolean sub;

    /**
     * 子查询条件
     */
    private List<Param> subParams;

    /**
     * The field initializer still applies here, so relation stays AND. Only the three-argument and
     * all-args constructors override it.
     */
    public Param(Map<String, Object> param, Sign sign) {

        this.param = param;
        this.sign = sign;
    }

    public Param(Relation relation, Map<String, Object> param, Sign sign) {
        this.relation = relation;
        this.param = param;
        this.sign = sign;
    }

    @Override
    public String toString() {
		// The bean is serialised to JSON with fastjson, so nested subParams appear in the output.
		return JSONObject.toJSONString(this);
    }


}
