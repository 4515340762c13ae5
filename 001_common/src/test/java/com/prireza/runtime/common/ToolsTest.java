/*
 * Checks the small helpers: the IDFactory singletons and the formats of their output, page counts
 * from the GridBuilders, type-sensitive array lookup, and Param printing itself as JSON.
 */
package com.prireza.runtime.common;

import com.alibaba.fastjson.JSONObject;
import com.prireza.runtime.common.collections.Arrays;
import com.prireza.runtime.common.enums.Relation;
import com.prireza.runtime.common.query.Grid;
import com.prireza.runtime.common.query.Param;
import com.prireza.runtime.common.query.Sign;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ToolsTest {

    @Test
    void idFactoriesGiveOneSharedInstance() {
        // instance() must hand back the same object on each call to the same class.
        com.prireza.runtime.common.utils.IDFactory utils = com.prireza.runtime.common.utils.IDFactory.instance();
        com.prireza.runtime.common.generator.IDFactory generator = com.prireza.runtime.common.generator.IDFactory.instance();
        assertSame(utils, com.prireza.runtime.common.utils.IDFactory.instance());
        assertSame(generator, com.prireza.runtime.common.generator.IDFactory.instance());
        for (String uuid : new String[]{utils.uuid(), generator.uuid()}) {
            // A uuid is exactly 32 lowercase hex characters, and two calls must give different
            // values.
            assertTrue(uuid.matches("[0-9a-f]{32}"), uuid);
        }
        assertNotEquals(utils.uuid(), utils.uuid());
        // mac is checked only for length 36 and for characters drawn from uppercase hex and
        // hyphens; timestamp must be 17 digits.
        assertTrue(utils.mac().matches("[0-9A-F-]{36}"));
        assertTrue(generator.mac().matches("[0-9A-F-]{36}"));
        assertTrue(utils.timestamp().matches("\\d{17}"));
        assertTrue(generator.timestamp().matches("\\d{17}"));
    }

    @Test
    void gridBuildersCountPages() {
        List<String> data = Collections.singletonList("row");
        // With 25 rows at 10 per page the page count rounds up to 3, and page 2 passes through
        // unchanged.
        Grid grid = com.prireza.runtime.common.utils.GridBuilder.builder().build().build(2, 10, 25, data);
        assertEquals(new Grid(2, 3, 25, data), grid);
        assertEquals(new Grid(2, 3, 25, data), com.prireza.runtime.common.query.GridBuilder.builder().build().build(2, 10, 25, data));
        // A null page becomes 0; with a null row count, 20 rows are expected to give 2 pages.
        assertEquals(new Grid(0, 2, 20, data), com.prireza.runtime.common.utils.GridBuilder.builder().build().build(null, null, 20, data));
        // A null total becomes 0, yet pages is still 1.
        assertEquals(new Grid(0, 1, 0, null), com.prireza.runtime.common.query.GridBuilder.builder().build().build(null, 10, null, null));
    }

    @Test
    void arraysFindByTypeAndValue() {
        Object[] values = {"a", 1};
        assertTrue(Arrays.exits("a", values));
        // 1L is a Long while the array holds the Integer 1, so lookup finds no match, as equals
        // needs the same type.
        assertFalse(Arrays.exits(1L, values));
        assertTrue(Arrays.absent(values, "b"));
        assertTrue(Arrays.isEmpty(new Object[0]));
        assertTrue(Arrays.isEmpty(null));
        assertFalse(Arrays.isEmpty(values));
    }

    @Test
    void paramPrintsItselfAsJson() {
        // The sub-condition is nested inside param through its list, and the JSON must show
        // relation and sign by enum name.
        Param sub = new Param(Relation.OR, Collections.singletonMap("age", 3), Sign.GET);
        Param param = new Param(Relation.AND, Collections.singletonMap("name", "x"), Sign.EQ, true, Collections.singletonList(sub));
        JSONObject json = JSONObject.parseObject(param.toString());
        assertEquals("AND", json.getString("relation"));
        assertEquals("EQ", json.getString("sign"));
        assertEquals(Map.of("name", "x"), json.getJSONObject("param"));
        assertTrue(json.getBoolean("sub"));
        JSONObject nested = json.getJSONArray("subParams").getJSONObject(0);
        assertEquals("OR", nested.getString("relation"));
        assertEquals(3, nested.getJSONObject("param").getIntValue("age"));
    }
}
