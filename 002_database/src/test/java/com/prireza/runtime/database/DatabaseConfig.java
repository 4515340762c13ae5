/*
 * Supplies the test wiring: connection settings, data sources over one MariaDB URL, the two
 * JdbcTemplate variants as beans, and context, which starts the Spring context and recreates the
 * person and token tables before returning it.
 */
package com.prireza.runtime.database;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The wiring of a user's application: MariaDB from settings (system property or environment,
 * defaults for this machine), the two templates and a scan of the library's package.
 */
@Configuration
@ComponentScan("com.prireza.runtime.database")
public class DatabaseConfig {

    static String setting(String property, String defaultValue) {
        // The environment name is the property upper-cased with dots turned into underscores, so
        // db.url reads DB_URL; a system property wins over it, and it wins over the default.
        String env = System.getenv(property.toUpperCase().replace('.', '_'));
        return System.getProperty(property, null != env ? env : defaultValue);
    }

    static DriverManagerDataSource dataSource(String database) {
        String url = setting("db.url", "jdbc:mariadb://localhost:3306/test");
        // A database name replaces everything after the last slash of the URL, so a URL ending in
        // /test given prireza_master ends in /prireza_master instead.
        return new DriverManagerDataSource(null == database ? url : url.substring(0, url.lastIndexOf('/') + 1) + database,
                setting("db.user", "root"), setting("db.password", ""));
    }

    static AnnotationConfigApplicationContext context() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DatabaseConfig.class);
        JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
        // The tables are dropped and created so that each run starts from the exact columns the
        // entity mapping expects; note has no mapped property and is touched only by raw SQL in
        // the tests.
        jdbc.execute("DROP TABLE IF EXISTS person");
        jdbc.execute("CREATE TABLE person (id BIGINT AUTO_INCREMENT PRIMARY KEY, is_deleted TINYINT(1), gmt_modify DATETIME,"
                + " mender_id BIGINT, name VARCHAR(64), level VARCHAR(16), active TINYINT(1), created_by VARCHAR(32), note VARCHAR(32))");
        jdbc.execute("DROP TABLE IF EXISTS token");
        jdbc.execute("CREATE TABLE token (uuid VARCHAR(32) PRIMARY KEY, value VARCHAR(64))");
        return context;
    }

    @Bean
    public DataSource dataSource() {
        // Spring calls this no-argument method; the static overload that takes a database name is
        // a plain helper.
        return dataSource(null);
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    @Bean
    public NamedParameterJdbcTemplate namedParameterJdbcTemplate(DataSource dataSource) {
        return new NamedParameterJdbcTemplate(dataSource);
    }
}
