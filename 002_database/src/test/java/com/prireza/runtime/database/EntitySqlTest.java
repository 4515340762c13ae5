/*
 * Checks, without a database, the SQL that SQLBuilder and QueryBuilder produce, the table, column
 * and key metadata that EntityProcessor reads from annotations, and how four converters turn row
 * maps into entities. Exact string comparisons pin spacing and case, so any change in generated
 * text must be matched here.
 */
package com.prireza.runtime.database;

import com.prireza.runtime.common.enums.Relation;
import com.prireza.runtime.common.query.Page;
import com.prireza.runtime.common.query.Param;
import com.prireza.runtime.common.query.Sign;
import com.prireza.runtime.database.builder.QueryBuilder;
import com.prireza.runtime.database.builder.SQLBuilder;
import com.prireza.runtime.database.cache.SqlCache;
import com.prireza.runtime.database.convertor.BeanConverter;
import com.prireza.runtime.database.convertor.DomainConverter;
import com.prireza.runtime.database.convertor.EntityConverter;
import com.prireza.runtime.database.convertor.EntityConvertor;
import com.prireza.runtime.database.convertor.EntityProcessor;
import com.prireza.runtime.database.emuns.Strategy;
import com.prireza.runtime.database.entity.GenericEntity;
import com.prireza.runtime.database.utils.Sorter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EntitySqlTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own processor.
     */
    private final EntityProcessor processor = new EntityProcessor();

    @Test
    void sqlBuilderBuildsAndCachesStatementsFromAnnotations() throws Exception {
        SQLBuilder builder = new SQLBuilder(processor);
        // SqlCache is a singleton shared by every builder; select and insert statements are cached
        // under the class name, and update and delete statements by primary key under the name
        // plus _pk.
        SqlCache cache = SqlCache.instance();
        String select = builder.buildSelect(Person.class);
        // Columns are upper-cased here; note is absent because Person has no mapped column for it,
        // and the enabled property appears under its column active.
        assertEquals("SELECT ID,IS_DELETED,GMT_MODIFY,MENDER_ID,NAME,LEVEL,ACTIVE,CREATED_BY FROM person", select);
        assertEquals(select, cache.getSelectCache().getCache(Person.class.getName()));
        String insert = builder.buildInsert(Person.class);
        assertEquals("INSERT INTO person(id,is_deleted,gmt_modify,mender_id,name,level,active,created_by)"
                + " values (:id,:isDeleted,:gmtModify,:menderId,:name,:level,:enabled,:createdBy)", insert);
        assertEquals(insert, cache.getInsertCache().getCache(Person.class.getName()));
        // The update by key leaves out id, which sits in WHERE, and created_by, which is written
        // only on insert; the text ends with a space after :id.
        String update = builder.buildUpdate(Person.class);
        assertEquals("UPDATE person SET is_deleted = :isDeleted,gmt_modify = :gmtModify,mender_id = :menderId,"
                + "name = :name,level = :level,active = :enabled WHERE id = :id ", update);
        assertEquals(update, cache.getUpdateCache().getCache(Person.class.getName() + "_pk"));
        // Of the named fields only name survives: createdBy is not updatable and note is not a
        // mapped property.
        assertEquals("UPDATE person SET name = :name WHERE id = :id ",
                builder.buildUpdateSqlByColumns(Person.class, new String[]{"name", "createdBy", "note"}));
        String delete = builder.buildDelete(Person.class);
        assertEquals("DELETE FROM person WHERE 1=1 AND id = :id", delete);
        assertEquals(delete, cache.getDeleteCache().getCache(Person.class.getName() + "_pk"));
        // Token's key column uuid takes the WHERE place, and value is its only SET column.
        assertEquals("UPDATE token SET value = :value WHERE uuid = :uuid ", builder.buildUpdate(Token.class));
    }

    @Test
    void queryBuilderBuildsConditionsSortAndPage() {
        // The LIKE value a_b holds an underscore, which the raw form escapes using the ! escape
        // character.
        Map<String, Object> like = new HashMap<>();
        like.put("name", "a_b");
        List<Param> params = Arrays.asList(new Param(Map.of("level", "HIGH"), Sign.EQ), new Param(Relation.OR, like, Sign.LK),
                new Param(Map.of("menderId", ""), Sign.NUL), new Param(Map.of("id", 3), Sign.GET));
        // Page 2 of size 5 gives LIMIT 5,5, which is an offset of (2 - 1) × 5.
        Page page = new Page(2, 5, params, Sorter.builder().build().asc("gmtModify").getSorter());

        // The named form renders each Param as a column and a placeholder joined by its own
        // relation, NUL with no placeholder and GET as >=, so the empty value for menderId is not
        // used.
        assertEquals("SELECT * FROM person WHERE 1=1 AND level =:level OR name LIKE:name escape '!' AND mender_id IS NULL"
                + " AND id >=:id ORDER BY  gmt_modify ASC LIMIT 5,5", QueryBuilder.build("SELECT * FROM person WHERE 1=1", page, ""));
        // The alias t prefixes every column, including the one in the sort.
        assertEquals("SELECT * FROM person t WHERE 1=1 AND t.level =:level OR t.name LIKE:name escape '!' AND t.mender_id IS NULL"
                + " AND t.id >=:id ORDER BY  t.gmt_modify ASC LIMIT 5,5", QueryBuilder.build("SELECT * FROM person t WHERE 1=1", page, "t"));
        // The raw form embeds values in quotes, numbers included, and wraps LIKE values as %...%
        // after escaping them.
        assertEquals("SELECT * FROM person WHERE 1=1 AND level = 'HIGH' OR name LIKE '%a!_b%' escape '!' AND mender_id IS NULL"
                + " AND id >= '3' ORDER BY  gmt_modify ASC LIMIT 5,5", QueryBuilder.buildRaw("SELECT * FROM person WHERE 1=1", page, ""));
        page.setSorter(Sorter.builder().build().desc("name").getSorter());
        assertEquals("SELECT * FROM person t WHERE 1=1 AND t.level = 'HIGH' OR t.name LIKE '%a!_b%' escape '!' AND t.mender_id IS NULL"
                + " AND t.id >= '3' ORDER BY  t.name DESC LIMIT 5,5", QueryBuilder.buildRaw("SELECT * FROM person t WHERE 1=1", page, "t"));
        // A single quote in a raw value is doubled, so it's becomes 'it''s'.
        assertEquals(" AND t.name = 'it''s'", QueryBuilder.buildCondition(List.of(new Param(Map.of("name", "it's"), Sign.EQ)), "t"));

        // Without a WHERE the placeholder form adds WHERE 1=1; with one it appends AND conditions,
        // each named after its map key.
        assertEquals("SELECT * FROM person WHERE 1=1 AND user_name = :user_name",
                QueryBuilder.buildByPlaceHolder("SELECT * FROM person", Map.of("user_name", "x")));
        assertEquals("SELECT * FROM person WHERE id > 0 AND name = :name",
                QueryBuilder.buildByPlaceHolder("SELECT * FROM person WHERE id > 0", Map.of("name", "x")));
        // Empty group names are skipped.
        assertEquals("SELECT level FROM person GROUP BY level,name", QueryBuilder.buildGroup("SELECT level FROM person", List.of("level", "", "name")));
        // A size of zero becomes 10 and page 0 starts at offset 0; page 3 of size 20 starts at (3
        // - 1) × 20 = 40.
        assertEquals(" LIMIT 0,10", QueryBuilder.buildPage(0, 0));
        assertEquals(" LIMIT 40,20", QueryBuilder.buildPage(3, 20));
    }

    @Test
    void entityMetadataGivesColumnsTableAndKey() throws Exception {
        // Camel case becomes snake case, and the table of GenericEntity is its snake-cased simple
        // name.
        assertEquals("user_name", EntityProcessor.fieldToColumn("userName"));
        assertEquals("person", processor.loadTableName(Person.class));
        assertEquals("generic_entity", processor.loadTableName(GenericEntity.class));
        assertEquals("id", processor.loadSinglePk(Person.class));
        // The key strategy is read from an instance or from a class alike, and setPk writes a
        // String key or a Long key into the annotated field.
        assertEquals(Strategy.AUTO, processor.getPkStrategy(new Person()));
        assertEquals(Strategy.UUID, processor.getPkStrategy(Token.class));
        Token token = new Token();
        processor.setPk(token, "key-1");
        assertEquals("key-1", token.getUuid());
        Person person = new Person();
        processor.setPk(person, 9L);
        assertEquals(9L, person.getId());
    }

    @Test
    void convertersTurnRowMapsIntoEntities() throws Throwable {
        // Row keys are column names, with 1 and 0 for booleans and a null created_by, which the
        // expected entity matches by clearing its createdBy.
        Map<String, Object> row = new HashMap<>();
        row.put("id", 5L);
        row.put("name", "Ann");
        row.put("level", "HIGH");
        row.put("active", 1);
        row.put("is_deleted", 0);
        row.put("created_by", null);
        Person expected = Person.of("Ann", Person.Level.HIGH, true);
        expected.setCreatedBy(null);
        expected.setId(5L);
        expected.setIsDeleted(false);

        // All four converters must produce an entity equal to the expected one.
        assertEquals(expected, new DomainConverter(processor).convert(row, Person.class));
        assertEquals(expected, new BeanConverter(processor).mapToBean(row, Person.class));
        assertEquals(expected, new EntityConverter<Person>().mapToEntity(row, Person.class));
        assertEquals(List.of(expected), new EntityConvertor<Person>().mapToList(List.of(row), Person.class));
        // The text false must also convert to false for the boolean property.
        row.put("active", "false");
        assertEquals(false, new EntityConverter<Person>().mapToList(List.of(row), Person.class).get(0).getEnabled());
        assertEquals(false, new EntityConvertor<Person>().mapToEntity(row, Person.class).getEnabled());

        // A row with no mapped column is refused: DomainConverter throws IllegalArgumentException,
        // and the other converters throw some exception.
        Map<String, Object> foreign = Map.of("other", 1);
        assertThrows(IllegalArgumentException.class, () -> new DomainConverter(processor).convert(foreign, Person.class));
        assertThrows(Exception.class, () -> new BeanConverter(processor).mapToBean(foreign, Person.class));
        assertThrows(Exception.class, () -> new EntityConverter<Person>().mapToEntity(foreign, Person.class));
        assertThrows(Exception.class, () -> new EntityConvertor<Person>().mapToEntity(foreign, Person.class));
    }
}
