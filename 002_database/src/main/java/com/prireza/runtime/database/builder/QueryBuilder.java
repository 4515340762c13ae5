/*
 * Turns a base SQL string, a list of Param filters, a sorter map and paging numbers into complete
 * query text. There are two paths. build and processParam append conditions with named
 * placeholders (:field) whose values are bound later. buildRaw and buildCondition instead write
 * each value inline as a quoted literal. Both paths map field names to columns through
 * EntityProcessor, prefix them with an optional table alias, and then append ORDER BY through
 * buildSort and, for the Page overloads, LIMIT through buildPage. Each condition starts with its
 * own relation word, so the base SQL must end where such a word can follow, for example after
 * WHERE 1=1.
 */
package com.prireza.runtime.database.builder;

import com.alibaba.fastjson.JSONObject;
import com.prireza.runtime.common.collections.Maps;
import com.prireza.runtime.common.enums.Relation;
import com.prireza.runtime.common.query.Page;
import com.prireza.runtime.common.query.Param;
import com.prireza.runtime.common.query.Sign;
import com.prireza.runtime.database.convertor.EntityProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

public class QueryBuilder {


    /**
     * Chooses which LikeBuilder wrapper processLike applies to a like value; the shown caller
     * passes FULL.
     */
    enum LikeMode {
        FULL, LEFT, RIGHT
    }


    /**
     * 构建table查询功能SQL
     *
     * @param sql
     * @param page
     * @param tag
     * @return
     */
    public static String build(final String sql, final Page page, final String tag) {
        // Page and rows come from the Page as numbers and are reduced to int; buildPage then
        // replaces non-positive values with defaults.
        return build(sql, page.getParams(), page.getSorter(), tag) + buildPage(page.getPage().intValue(), page.getRows().intValue());
    }

    /**
     * 构建无占位符查询SQL
     *
     * @param sql
     * @param page
     * @return
     */
    public static String buildRaw(final String sql, final Page page, String tag) {
        // Same as build(sql, page, tag), but filter values are written into the SQL as quoted
        // literals instead of placeholders.
        return buildRaw(sql, page.getParams(), page.getSorter(), tag) + buildPage(page.getPage().intValue(), page.getRows().intValue());
    }

    /**
     * 构建table查询功能SQL
     *
     * @param sql
     * @param params
     * @param sorter
     * @param tag
     * @return
     */

    public static String build(final String sql, List<Param> params, Map<String, String> sorter, final String tag) {

        final StringBuilder builder = new StringBuilder(sql);
        // A tag with text becomes an alias prefix such as "t."; a null or blank tag gives no
        // prefix.
        String alias = StringUtils.hasText(tag) ? tag + "." : "";

        if (Objects.isNull(params)) {
            params = new ArrayList<>();
        }
        // Each Param appends its own leading relation word, so the list order is the order of the
        // conditions in the SQL.
        params.forEach(param -> processParam(builder, param, alias));
        builder.append(buildSort(sorter, alias));

        return builder.toString();
    }

    /**
     * placeholder 转 builder 拼接sql
     *
     * @param sql
     * @param params
     * @return
     */
    public static String buildByPlaceHolder(String sql, Map<String, Object> params) {

        if (Maps.isEmpty(params)) {
            return sql;
        }
        final StringBuilder builder = new StringBuilder(sql);
        // The match is case-insensitive and needs spaces around WHERE; when it fails, WHERE 1=1 is
        // added so every following condition can start with AND.
        if (!sql.toUpperCase().contains(" WHERE ")) {
            builder.append(" WHERE 1=1");
        }

        // Keys whose value is null are skipped, and keys are used unchanged as both column and
        // placeholder name, without fieldToColumn. For example, {name:"x", age:null} on "SELECT *
        // FROM t" gives "SELECT * FROM t WHERE 1=1 AND name = :name".
        params.keySet().stream()
            .filter(key -> Objects.nonNull(params.get(key)))
            .forEach(key -> builder.append(" AND ").append(key).append(" = :").append(key));

        return builder.toString();

    }

    /**
     * 条件构建
     *
     * @param builder
     * @param query
     * @param tag
     */
    private static void processParam(StringBuilder builder, Param query, String tag) {

        // Works on a copy made by a JSON round trip, so the like rewrite below changes the copy's
        // map and not the caller's Param.
        Param param = JSONObject.parseObject(JSONObject.toJSONString(query), Param.class);
        Sign sign = param.getSign();
        Relation relation = param.getRelation();

        // A grouped Param writes its relation word, then a parenthesised group built from its
        // subParams; its own sign and value map are not used.
        if (param.isSub()) {
            builder.append(" ").append(param.getRelation().getRelation());
            processSubParam(builder, param, tag);
            return;
        }

        switch (sign) {
            // NUL writes only column and sign text, one condition per key, with no placeholder and
            // no bound value.
            case NUL:
                for (String key : param.getParam().keySet()) {
                    builder.append(" ")
                        .append(relation.getRelation())
                        .append(" ").append(tag)
                        .append(fieldToColumn(key))
                        .append(" ").append(sign.getSign());
                }
                break;
            case LK:
                // There is no break here: after the like rewrite, control falls through to
                // default, so the rewritten value is assembled with a placeholder.
                processLike(param, LikeMode.FULL);
            default:
                assembleParam(builder, param, tag);
                break;
        }

    }

    /**
     * Builds the body of a parenthesised group from the sub-conditions, then strips the relation
     * word from the front of the first one so the group reads "( a ... OR b ... )". For example,
     * subs [AND a, OR b] give " AND a ... OR b ..."; the leading " AND" is cut, and " ( a ... OR b
     * ... )" is appended.
     */
    private static void processSubParam(StringBuilder builder, Param param, String tag) {
        StringBuilder subBuilder = new StringBuilder();
        Param specialParam = null;
        String prefix = null;
        int index = 0;
        for (Param subParam : param.getSubParams()) {
            // A first sub-condition joined by OR is held back and appended after the others, so
            // the group does not open with it.
            if ((++index) == 1 && Relation.OR.equals(subParam.getRelation())) {
                specialParam = subParam;
                continue;
            }
            assembleSubParam(subBuilder, subParam, tag);

            // Records the relation text of the first sub-condition actually assembled: index 1, or
            // index 2 when the first was held back.
            if (index <= 2 && StringUtils.isEmpty(prefix)) {
                prefix = subParam.getRelation().getRelation();
            }

        }

        Optional.ofNullable(specialParam).ifPresent(sp -> assembleSubParam(subBuilder, sp, tag));

        // Removes the leading space and relation word. With relation text AND, four characters go,
        // turning " AND a ..." into " a ...".
        Optional.ofNullable(prefix).ifPresent(data -> subBuilder.delete(0, data.length() + 1));

        builder.append(" ").append("(").append(subBuilder).append(" ").append(")");


    }


    private static void assembleSubParam(StringBuilder builder, Param param, String tag) {

        // A null tag means no alias; callers pass the alias already ending in a dot.
        tag = Optional.ofNullable(tag).orElse("");

        Set<String> keys = param.getParam().keySet();
        for (String key : keys) {
            builder.append(" ").append(param.getRelation().getRelation()).append(" ")
                .append(tag).append(fieldToColumn(key)).append(" ")
                .append(param.getSign().getSign());

            // NUL conditions get no placeholder; every other sign gets one, followed by a space
            // that separates it from the next condition.
            if (!Sign.NUL.equals(param.getSign())) {
                builder.append(placeholder(param, key)).append(" ");
            }
        }

    }

    private static void assembleParam(StringBuilder builder, Param param, String tag) {

        Map<String, Object> map = param.getParam();
        for (String key : map.keySet()) {
            builder.append(" ")
                .append(param.getRelation().getRelation()).append(" ")
                .append(tag).append(fieldToColumn(key)).append(" ")
                .append(param.getSign().getSign()).append(placeholder(param, key));

            // The escape clause is added only when processLike has already turned an underscore
            // into !_, so !_ matches a literal underscore. The value is cast to String, so like
            // values must be strings here.
            if (Sign.LK.equals(param.getSign()) && ((String) map.get(key)).contains("!_")) {
                builder.append(" escape").append(" '!'");
            }

        }
    }

    private static String placeholder(Param param, String key) {
        // IN puts the placeholder in parentheses, so key ids gives " (:ids)"; other signs get
        // ":ids" appended directly after the sign text.
        return Sign.IN.equals(param.getSign()) ? " (:" + key + ")" : ":" + key;
    }

    /**
     * like 语义重构
     *
     * @param param
     */
    private static void processLike(Param param, LikeMode model) {

        // Only LK params with a non-empty map are rewritten, and empty string values are left as
        // they are. The new value replaces the old one in the same map, so the bound value carries
        // the wildcards and escapes.
        if (null == param) {
            return;
        }
        if (Sign.LK.equals(param.getSign())) {
            Map<String, Object> map = param.getParam();
            if (null == map || map.isEmpty()) {
                return;
            }
            for (String key : map.keySet()) {
                String queryValue = (String) map.get(key);
                if (StringUtils.isEmpty(queryValue)) {
                    continue;
                }
                switch (model) {
                    case FULL:
                        queryValue = LikeBuilder.full(queryValue);
                        break;
                    case RIGHT:
                        queryValue = LikeBuilder.right(queryValue);
                        break;
                    case LEFT:
                        queryValue = LikeBuilder.left(queryValue);
                        break;
                }

                // escape 处理
                if (queryValue.contains("_")) {
                    // Every underscore becomes !_ so it matches only itself. For example, a_b
                    // becomes a!_b inside whatever wrapping LikeBuilder added.
                    queryValue = queryValue.replaceAll("_", "!_");
                }
                map.put(key, queryValue);
            }
        }
    }


    /**
     * 构建table查询功能SQL
     *
     * @param sql
     * @param params
     * @param sorter
     * @param tag
     * @return
     */
    public static String buildRaw(final String sql, List<Param> params, Map<String, String> sorter, String tag) {

        final StringBuilder builder = new StringBuilder(sql);
        // The raw tag, not alias, goes to buildCondition, which adds the dot itself through
        // common; buildSort receives the dotted alias.
        String alias = StringUtils.hasText(tag) ? tag + "." : "";

        builder.append(buildCondition(params, tag));
        builder.append(buildSort(sorter, alias));

        return builder.toString();
    }


    /**
     * 构建table查询条件SQL
     *
     * @param params
     * @param tag
     * @return
     */
    public static String buildCondition(List<Param> params, String tag) {
        // A null list yields an empty condition string.
        params = Optional.ofNullable(params).orElse(new ArrayList<>(0));
        StringBuilder builder = new StringBuilder();

        Sign sign;

        for (Param param : params) {

            sign = param.getSign();
            switch (sign) {

                case NUL:
                    for (String key : param.getParam().keySet()) {
                        builder.append(common(param, tag, key));
                    }
                    break;
                case LK:
                    for (String key : param.getParam().keySet()) {
                        builder.append(common(param, tag, key));
                        // The value is wrapped by LikeBuilder.full and its underscores escaped as
                        // in processLike; when an underscore was present, " escape '!'" follows
                        // the quoted literal.
                        String value = LikeBuilder.full(param.getParam().get(key).toString());
                        // escape 处理
                        if (value.contains("_")) {
                            value = value.replaceAll("_", "!_");
                            builder.append(" ").append(quoteLiteral(value)).append(" escape").append(" '!'");
                        } else {
                            builder.append(" ").append(quoteLiteral(value));
                        }
                    }
                    break;
                case IN:
                    for (String key : param.getParam().keySet()) {
                        // The value's string form is split on commas, and each part is trimmed and
                        // quoted, so "a, b" gives ('a','b').
                        builder.append(common(param, tag, key)).append(" ")
                            .append("(").append(Arrays.stream(param.getParam().get(key).toString().split(","))
                                .map(value -> quoteLiteral(value.trim())).collect(Collectors.joining(","))).append(")");
                    }
                    break;
                case GET:
                    for (String key : param.getParam().keySet()) {
                        builder.append(common(param, tag, key)).append(" ")
                            .append(quoteLiteral(param.getParam().get(key).toString()));
                    }
                    break;
                case LET:
                    for (String key : param.getParam().keySet()) {
                        builder.append(common(param, tag, key)).append(" ")
                            .append(quoteLiteral(param.getParam().get(key).toString()));
                    }
                    break;
                default:
                    for (String key : param.getParam().keySet()) {
                        // Booleans are written bare as true or false. Any other value, null
                        // included, is quoted through String.valueOf, so null becomes 'null'.
                        if (param.getParam().get(key) instanceof Boolean) {
                            builder.append(common(param, tag, key)).append(" ").append(param.getParam().get(key));
                            continue;
                        }
                        builder.append(common(param, tag, key)).append(" ")
                            .append(quoteLiteral(String.valueOf(param.getParam().get(key))));
                    }
                    break;

            }
        }
        return builder.toString();
    }

    private static String quoteLiteral(String value) {
        // Wraps the value in single quotes after doubling each backslash and each single quote, so
        // O'Brien becomes 'O''Brien'.
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }


    /**
     * Builds " REL tag.col SIGN" for one key, where the tag is trimmed and given a dot only when
     * it has text; the caller appends the value part.
     */
    static String common(Param param, String tag, String key) {
        StringBuilder builder = new StringBuilder();
        builder.append(" ").append(param.getRelation().getRelation()).append(" ");
        if (StringUtils.hasText(tag)) {
            builder.append(tag.trim()).append(".");
        }
        builder.append(fieldToColumn(key)).append(" ").append(param.getSign().getSign());

        return builder.toString();
    }

    private static String fieldToColumn(String field) {

        return EntityProcessor.fieldToColumn(field);
    }

    /**
     * 构建group语句
     *
     * @param sql
     * @param groups
     * @return
     */
    public static String buildGroup(String sql, List<String> groups) {
        StringBuilder builder = new StringBuilder(sql);
        // Blank sql is returned unchanged. Blank group names are dropped and the rest joined with
        // commas, so [a, "", b] gives " GROUP BY a,b". Names are used as given and not mapped to
        // columns.
        if (StringUtils.hasText(sql)) {
            groups = Optional.ofNullable(groups).orElse(new ArrayList<>());
            groups = groups.stream().filter(StringUtils::hasText).collect(Collectors.toList());
            if (groups.size() > 0) {
                builder.append(" GROUP BY ");
                groups.forEach(group -> builder.append(group).append(","));
                // Removes the comma left after the last group name.
                builder.delete(builder.length() - 1, builder.length());
            }
        }
        return builder.toString();
    }

    /**
     * 构建分页查询语句
     *
     * @param page
     * @param rows
     * @return
     */
    public static String buildPage(int page, int rows) {
        // Rows at or below 0 become 10, and a page at or below 0 becomes 1; the offset is
        // (page-1)*rows, so page 3 with 20 rows gives " LIMIT 40,20".
        rows = 0 >= rows ? 10 : rows;
        page = 0 >= page ? 1 : page;
        return " LIMIT " + (page - 1) * rows + "," + rows;
    }

    /**
     * 处理Table的排序语句
     *
     * @param sorter
     * @param tag
     */
    static String buildSort(Map<String, String> sorter, String tag) {
        StringBuilder builder = new StringBuilder();
        sorter = Optional.ofNullable(sorter).orElse(new HashMap<>(0));
        if (sorter.isEmpty()) {
            return builder.toString();
        }
        builder.append(" ORDER BY ");
        for (String column : sorter.keySet()) {
            // "0" or "asc" in any case sorts ascending, and any other value sorts descending. For
            // example, {name:"asc", age:"1"} gives " ORDER BY  t.name ASC, t.age DESC", with names
            // mapped by fieldToColumn.
            if (sorter.get(column).equals("0") || sorter.get(column).equalsIgnoreCase("ASC")) {
                builder.append(" ").append(tag).append(fieldToColumn(column)).append(" ASC,");
            } else {
                builder.append(" ").append(tag).append(fieldToColumn(column)).append(" DESC,");
            }
        }
        // drop the trailing comma
        builder.delete(builder.length() - 1, builder.length());
        return builder.toString();
    }

}
