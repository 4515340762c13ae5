/*
 * Runs the generic DAO and BasicDao against a live MariaDB schema that DatabaseConfig.context
 * recreates once for the class. Every test starts from empty tables because clean deletes all rows
 * first, so tests share only the schema and the context. The helpers save a Person through the DAO
 * so that its generated id is written back, and they sort collected names so that row order never
 * matters.
 */
package com.prireza.runtime.database;

import com.prireza.runtime.common.collections.Maps;
import com.prireza.runtime.common.enums.Relation;
import com.prireza.runtime.common.exception.DatabaseException;
import com.prireza.runtime.common.query.Page;
import com.prireza.runtime.common.query.Param;
import com.prireza.runtime.common.query.Sign;
import com.prireza.runtime.database.builder.QueryBuilder;
import com.prireza.runtime.database.core.BasicDao;
import com.prireza.runtime.database.core.ExtPropertySqlParameterSource;
import com.prireza.runtime.database.core.ExtendedBeanPropertySqlParameterSource;
import com.prireza.runtime.database.core.intf.impl.JdbcGenericDao;
import com.prireza.runtime.database.utils.Conditions;
import com.prireza.runtime.database.utils.Sorter;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

import static com.prireza.runtime.database.Person.Level.HIGH;
import static com.prireza.runtime.database.Person.Level.LOW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The DAOs on MariaDB, wired as a user's Spring application wires them.
 */
class DaoTest {

    /**
     * Built once for the class and closed after all tests.
     */
    private static AnnotationConfigApplicationContext context;
    private static JdbcTemplate jdbc;
    private static JdbcGenericDao<Person, Long> dao;
    private static JdbcGenericDao<Token, String> tokens;
    private static BasicDao basic;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void wire() {
        context = DatabaseConfig.context();
        jdbc = context.getBean(JdbcTemplate.class);
        // Both DAO fields come from the same by-type lookup; the unchecked casts only set the
        // generic types that each test works with.
        dao = context.getBean(JdbcGenericDao.class);
        tokens = context.getBean(JdbcGenericDao.class);
        basic = context.getBean(BasicDao.class);
    }

    @AfterAll
    static void close() {
        context.close();
    }

    /**
     * Deleting rows keeps the schema while giving every test empty tables; auto-increment ids keep
     * rising, so the tests read ids back rather than assume them.
     */
    @BeforeEach
    void clean() {
        jdbc.execute("DELETE FROM person");
        jdbc.execute("DELETE FROM token");
    }

    /**
     * Returns the same object that save filled with its generated id.
     */
    private static Person saved(String name, Person.Level level, Boolean enabled) {
        Person person = Person.of(name, level, enabled);
        dao.save(person);
        return person;
    }

    /**
     * Sorting makes the assertions independent of the order in which rows come back.
     */
    private static List<String> names(List<Person> people) {
        return people.stream().map(Person::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void saveWritesBackAutoKeyAndGeneratesUuidKey() {
        // An AUTO key is written back into the entity by save, and isDeleted comes back false even
        // though the test never sets it.
        Person ann = saved("Ann", HIGH, true);
        assertNotNull(ann.getId());
        assertEquals(false, ann.getIsDeleted());
        Person loaded = dao.get(Person.class, ann.getId());
        assertEquals("Ann", loaded.getName());
        assertEquals(HIGH, loaded.getLevel());
        assertEquals(true, loaded.getEnabled());
        assertEquals("creator", loaded.getCreatedBy());
        assertEquals(ann.getId(), dao.load(Person.class, ann.getId()).getId());

        // Token's key uses the UUID strategy, so save has to fill it with 32 lowercase hex
        // characters before the insert, which fits the VARCHAR(32) key column.
        Token token = new Token();
        token.setValue("secret");
        tokens.save(token);
        assertTrue(token.getUuid().matches("[0-9a-f]{32}"));
        assertEquals("secret", tokens.get(Token.class, token.getUuid()).getValue());
    }

    @Test
    void updatesChangeAllOrOnlyNamedFields() {
        // A full update by key leaves created_by alone because the generated UPDATE does not list
        // it, so changing createdBy has no effect.
        Person ann = saved("Ann", HIGH, true);
        ann.setName("Anna");
        ann.setEnabled(false);
        ann.setCreatedBy("changed");
        assertTrue(dao.update(ann));
        Person loaded = dao.get(Person.class, ann.getId());
        assertEquals("Anna", loaded.getName());
        assertEquals(false, loaded.getEnabled());
        assertEquals("creator", loaded.getCreatedBy());

        ann.setName("Ignored");
        ann.setLevel(LOW);
        // Naming only level means that the Ignored name set above never reaches the table.
        assertTrue(dao.update(ann, new String[]{"level"}));
        loaded = dao.load(Person.class, ann.getId());
        assertEquals("Anna", loaded.getName());
        assertEquals(LOW, loaded.getLevel());
    }

    @Test
    void batchSaveAndBatchUpdate() {
        List<Person> people = Arrays.asList(Person.of("A", LOW, true), Person.of("B", LOW, true), Person.of("C", LOW, true));
        // Three rows with a batch size of 2 cannot fit in a single batch, so more than one batch
        // is sent.
        assertTrue(dao.batchSave(people, 2));
        List<Person> stored = dao.list(Person.class, "SELECT * FROM person ORDER BY name");
        assertEquals(List.of("A", "B", "C"), names(stored));

        stored.forEach(person -> person.setName(person.getName() + "2"));
        // Null fields request the full update by primary key, using the ids that the list read
        // back from the table.
        assertTrue(dao.batchUpdate(stored, null));
        assertEquals(List.of("A2", "B2", "C2"), names(dao.list(Person.class, "SELECT * FROM person")));

        stored.forEach(person -> {
            person.setName("lost");
            person.setLevel(HIGH);
        });
        // Only level is named, so the lost names are never stored; a batch size of 1 sends each
        // row on its own.
        assertTrue(dao.batchUpdate(stored, new String[]{"level"}, 1));
        List<Person> updated = dao.list(Person.class, "SELECT * FROM person");
        assertEquals(List.of("A2", "B2", "C2"), names(updated));
        assertTrue(updated.stream().allMatch(person -> person.getLevel() == HIGH));
    }

    @Test
    void queriesListPageAndCount() {
        // Three rows: Ann is HIGH, Bob is LOW and disabled, and Bea is LOW.
        saved("Ann", HIGH, true);
        saved("Bob", LOW, false);
        saved("Bea", LOW, true);

        Map<String, Object> byName = Maps.single("name", "Bob");
        // The condition's placeholder is :name, which the single-entry map binds.
        assertEquals("Bob", dao.queryForEntity(Person.class, Conditions.simple("name", Sign.EQ), byName).getName());
        // B% matches Bea and Bob, IN binds the list inside parentheses, and NUL needs no map entry
        // because it renders no placeholder.
        assertEquals(List.of("Bea", "Bob"), names(dao.queryForList(Person.class,
                new Conditions().add(Relation.AND, "name", Sign.LK).add(Relation.AND, "level", Sign.IN).add(Relation.AND, "menderId", Sign.NUL),
                Map.of("name", "B%", "level", List.of("LOW", "HIGH")))));
        // An empty Conditions renders nothing and null params are accepted, so every row is
        // counted.
        assertEquals(3L, dao.count(Person.class, new Conditions(), null));
        assertEquals(2L, dao.count(Person.class, new Conditions().add(Relation.AND, "level", Sign.EQ), Map.of("level", "LOW")));

        assertEquals(3, dao.list("SELECT * FROM person").size());
        // Rows listed by raw SQL are maps keyed by column name.
        assertEquals("Ann", dao.list("SELECT name FROM person WHERE level = :level", Map.of("level", "HIGH")).get(0).get("name"));
        assertEquals(List.of("Bea", "Bob"), names(dao.list(Person.class, "SELECT * FROM person WHERE level = :level", Map.of("level", "LOW"))));
        assertEquals(2L, dao.countQuery("SELECT COUNT(*) FROM person WHERE level = :level", Map.of("level", "LOW")));

        // Level LOW or a name like An matches all three rows; sorted by name they are Ann, Bea and
        // Bob, so page 1 of size 2 holds Ann and Bea.
        List<Param> params = List.of(new Param(Map.of("level", "LOW"), Sign.EQ), new Param(Relation.OR, Map.of("name", "An"), Sign.LK));
        // sort keys apply in the order given: name first, so level never decides
        Page page = new Page(1, 2, params, Sorter.builder().build().asc("name").desc("level").getSorter());
        assertEquals(List.of("Ann", "Bea"), dao.page(Person.class, page).stream().map(Person::getName).collect(Collectors.toList()));
        // raw IN values are quoted, one by one
        assertEquals(List.of("Ann", "Bob"), names(dao.page(Person.class, new Page(1, 10, List.of(new Param(Map.of("name", "Ann, Bob"), Sign.IN)), null))));

        // A grouping Param with no values of its own carries a nested IN on level; combined with
        // name IN Ann, Bob, only Bob is both named and LOW.
        Param levelGroup = new Param(Relation.AND, null, null, true, List.of(new Param(Map.of("level", List.of("LOW")), Sign.IN)));
        // With a null sort and an empty alias, build yields named SQL whose list values are bound
        // by the map below.
        String in = QueryBuilder.build("SELECT * FROM person WHERE 1=1",
                List.of(new Param(Map.of("name", List.of("Ann", "Bob")), Sign.IN), levelGroup), null, "");
        assertEquals(List.of("Bob"), names(dao.list(Person.class, in, Map.of("name", List.of("Ann", "Bob"), "level", List.of("LOW")))));

        // Returns the number of updated rows, which is the two LOW rows.
        assertEquals(2, dao.execute("UPDATE person SET active = :active WHERE level = :level", Map.of("active", false, "level", "LOW")));
        // The execute without parameters returns nothing, so countQuery checks its effect on all
        // three rows.
        dao.execute("UPDATE person SET note = 'seen'");
        assertEquals(3L, dao.countQuery("SELECT COUNT(*) FROM person WHERE note = 'seen'", null));
    }

    @Test
    void deleteRemovesRowAndRemoveMarksIt() {
        Person ann = saved("Ann", HIGH, true);
        Person bob = saved("Bob", LOW, true);
        // remove keeps the row but sets is_deleted, sets mender_id from the third argument, and
        // sets gmt_modify.
        assertTrue(dao.remove(Person.class, bob.getId(), 42L));
        Map<String, Object> row = dao.list("SELECT * FROM person WHERE id = :id", Map.of("id", bob.getId())).get(0);
        assertEquals(true, row.get("is_deleted"));
        assertEquals(42L, row.get("mender_id"));
        assertNotNull(row.get("gmt_modify"));

        assertTrue(dao.delete(Person.class, ann.getId()));
        // A second delete of the same id finds no row and reports false; the remaining count of 1
        // is Bob's marked row, which is still present.
        assertFalse(dao.delete(Person.class, ann.getId()));
        assertEquals(1L, dao.countQuery("SELECT COUNT(*) FROM person", null));
    }

    @Test
    void basicDaoDoesTheSameThroughItsOwnCalls() {
        // saveEntity returns the saved object with its id, while baseSaveEntity only reports
        // success.
        Person ann = (Person) basic.saveEntity(Person.of("Ann", HIGH, true));
        assertTrue(basic.baseSaveEntity(Person.of("Bob", LOW, true)));
        assertTrue(basic.batchInsert(Arrays.asList(Person.of("Cid", LOW, false), Person.of("Dan", LOW, false))));
        assertEquals("Ann", ((Person) basic.loadEntity(Person.class, ann.getId())).getName());

        ann.setName("Anna");
        ann.setLevel(LOW);
        // Only name is written, so the change of level to LOW is lost and HIGH is read back.
        assertTrue(basic.updateFields(ann, new String[]{"name"}));
        Person loaded = (Person) basic.loadEntity(Person.class, ann.getId());
        assertEquals("Anna", loaded.getName());
        assertEquals(HIGH, loaded.getLevel());

        List<Object> all = basic.queryForList("SELECT * FROM person", Person.class);
        assertEquals(4, all.size());
        // enabled maps to the active column, so after the batch update all four rows count as
        // active.
        all.forEach(person -> ((Person) person).setEnabled(true));
        assertTrue(basic.batchUpdate(all, 10));
        Conditions active = new Conditions().add(Relation.AND, "active", Sign.EQ);
        assertEquals(4L, basic.listCount(Person.class, active, Map.of("active", true)));
        // Ann is still HIGH in the table, which leaves Bob, Cid and Dan as the three LOW rows.
        assertEquals(3, basic.baseQueryForList(Person.class, new Conditions().add(Relation.AND, "level", Sign.EQ), Map.of("level", "LOW")).size());
        assertEquals(4L, basic.countQuery("SELECT COUNT(*) FROM person"));

        assertEquals(1, basic.update("UPDATE person SET name = :name WHERE id = :id", Map.of("name", "Zed", "id", ann.getId())));
        assertEquals("Zed", basic.queryForList("SELECT name FROM person WHERE id = :id", Map.of("id", ann.getId())).get(0).get("name"));
        // Deleting Ann by the loaded object's id and then deleting the LOW rows leaves the table
        // empty.
        assertTrue(basic.baseDelete(loaded));
        basic.execute("DELETE FROM person WHERE level = 'LOW'");
        assertEquals(0, basic.queryForList("SELECT * FROM person").size());
    }

    @Test
    void listCountAndExecuteRefuseInjectedStatementsAndComments() {
        saved("Ann", HIGH, true);
        // Each refused input matches the injection pattern: a second statement, a block comment, a
        // line comment, and the same two kinds of risk inside string parameter values.
        assertThrows(DatabaseException.class, () -> dao.list("SELECT * FROM person; DROP TABLE person"));
        assertThrows(DatabaseException.class, () -> dao.list("SELECT * FROM person WHERE name = :name /* x */", Map.of("name", "Ann")));
        assertThrows(DatabaseException.class, () -> dao.countQuery("SELECT COUNT(*) FROM person -- all", null));
        assertThrows(DatabaseException.class, () -> dao.execute("UPDATE person SET name = :name", Map.of("name", "x'; DROP TABLE person")));
        assertThrows(DatabaseException.class, () -> basic.update("UPDATE person SET name = :name", Map.of("name", "x -- y")));
        // A trailing semicolon, whether in the SQL or in a value, has nothing after it and passes;
        // the final count shows the table still holds its one row.
        assertEquals(1, dao.list("SELECT * FROM person;").size());
        assertEquals(1, dao.execute("UPDATE person SET name = :name", Map.of("name", "semi;")));
        assertEquals(1L, dao.countQuery("SELECT COUNT(*) FROM person", null));
    }

    @Test
    void parameterSourcesBindEnumsAndStringsAsVarchar() {
        // Both parameter sources must report VARCHAR for the enum property level as well as for
        // the String property name.
        Person person = Person.of("Ann", HIGH, true);
        for (SqlParameterSource source : new SqlParameterSource[]{new ExtPropertySqlParameterSource(person),
                new ExtendedBeanPropertySqlParameterSource(person)}) {
            assertEquals(Types.VARCHAR, source.getSqlType("level"));
            assertEquals(Types.VARCHAR, source.getSqlType("name"));
        }
    }
}
