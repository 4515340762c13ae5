/*
 * Gives a master database and a slave database each a marker table holding that database's own
 * name, so the value read shows which target served a query. The Config routes a JdbcTemplate
 * through DynamicDataSource with master as the default, enables AspectJ proxies, and scans the
 * datasource package for whatever acts on @DataSourceSwitch. The tests check that the slave
 * applies only within an annotated call and is cleared after that call returns or throws.
 */
package com.prireza.runtime.database;

import com.prireza.runtime.database.datasource.DataSourceSwitch;
import com.prireza.runtime.database.datasource.DynamicDataSource;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Master and slave are two databases on the MariaDB of this machine, each holding a marker row.
 */
class DataSourceSwitchTest {

    private static final String MASTER_DB = "prireza_master";
    private static final String SLAVE_DB = "prireza_slave";
    private static AnnotationConfigApplicationContext context;

    /**
     * plain carries no annotation and reads through whatever key is current; the annotated methods
     * call it internally, which works because the proxied outer call has already set the key.
     */
    public static class MarkerReader {
        private final JdbcTemplate jdbc;

        public MarkerReader(JdbcTemplate jdbc) {
            this.jdbc = jdbc;
        }

        public String plain() {
            return jdbc.queryForObject("SELECT name FROM marker", String.class);
        }

        @DataSourceSwitch(slave = true)
        public String slave() {
            return plain();
        }

        /**
         * With no arguments the annotation is expected to select master.
         */
        @DataSourceSwitch
        public String master() {
            return plain();
        }

        @DataSourceSwitch(slave = true)
        public String slaveThenFail() {
            // The message carries the marker read before the throw, which proves that the slave
            // served the read.
            throw new IllegalStateException("read " + plain());
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    @ComponentScan("com.prireza.runtime.database.datasource")
    public static class Config {
        @Bean
        public DataSource dataSource() {
            DynamicDataSource dataSource = new DynamicDataSource();
            // The keys must be the MASTER and SLAVE constants, because those are the values the
            // routing lookup returns.
            dataSource.setTargetDataSources(Map.of(DynamicDataSource.MASTER, DatabaseConfig.dataSource(MASTER_DB),
                    DynamicDataSource.SLAVE, DatabaseConfig.dataSource(SLAVE_DB)));
            // A separate instance for the master database serves any call made while no key is
            // set.
            dataSource.setDefaultTargetDataSource(DatabaseConfig.dataSource(MASTER_DB));
            return dataSource;
        }

        @Bean
        public JdbcTemplate jdbcTemplate(DataSource dataSource) {
            return new JdbcTemplate(dataSource);
        }

        @Bean
        public MarkerReader markerReader(JdbcTemplate jdbcTemplate) {
            return new MarkerReader(jdbcTemplate);
        }
    }

    @BeforeAll
    static void createDatabases() {
        // Null keeps the database of the configured URL, so the admin connection creates the other
        // databases by qualified names.
        JdbcTemplate admin = new JdbcTemplate(DatabaseConfig.dataSource(null));
        for (String database : new String[]{MASTER_DB, SLAVE_DB}) {
            admin.execute("CREATE DATABASE IF NOT EXISTS " + database);
            // Recreating the table leaves exactly one row, which queryForObject requires.
            admin.execute("DROP TABLE IF EXISTS " + database + ".marker");
            admin.execute("CREATE TABLE " + database + ".marker (name VARCHAR(16))");
            admin.update("INSERT INTO " + database + ".marker VALUES (?)", database);
        }
        // The context is built only after both databases exist.
        context = new AnnotationConfigApplicationContext(Config.class);
    }

    @AfterAll
    static void close() {
        context.close();
    }

    @Test
    void markedMethodsRunOnTheirDataSourceAndTheChoiceIsReset() {
        MarkerReader reader = context.getBean(MarkerReader.class);
        // Reading plain right after the slave call shows that the key was cleared on return.
        assertEquals(SLAVE_DB, reader.slave());
        assertEquals(MASTER_DB, reader.plain());
        assertEquals(MASTER_DB, reader.master());
    }

    @Test
    void choiceIsResetWhenTheMethodThrows() {
        MarkerReader reader = context.getBean(MarkerReader.class);
        IllegalStateException thrown = assertThrows(IllegalStateException.class, reader::slaveThenFail);
        assertEquals("read " + SLAVE_DB, thrown.getMessage());
        // Reading master again after the exception shows that the key is also cleared on the
        // failing path.
        assertEquals(MASTER_DB, reader.plain());
    }
}
