/*
 * Rejects SQL text, or string parameter values, that match the risk pattern by calling Spring's
 * Assert, which throws IllegalArgumentException with the tag as its message.
 */
package com.prireza.runtime.database.validator;

import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

/**
 * SQL注入校验：拒绝带第二条语句（分号后还有内容）或注释（-- 、/*）的SQL及参数值
 */
public class InjectionAssert {

    /**
     * A semicolon followed by any non-space character matches, so a lone trailing semicolon passes
     * while ; DROP fails.
     */
    private static final Pattern RISK = Pattern.compile(";\\s*\\S|--|/\\*");

    public static void assertValidate(String sql, String tag) {
        Assert.isTrue(null == sql || !RISK.matcher(sql).find(), tag);
    }

    /**
     * 只校验字符串类型的参数值
     */
    public static void assertValidate(Map<String, Object> params, String tag) {
        if (null != params) {
            params.values().stream()
                    .filter(value -> value instanceof String)
                    .forEach(value -> assertValidate((String) value, tag));
        }
    }
}
