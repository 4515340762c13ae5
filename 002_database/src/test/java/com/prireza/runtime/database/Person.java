/*
 * Test entity mapped to table "person" on top of GenericEntity, where Lombok generates accessors
 * and includes superclass fields in equals and hashCode, and the factory fills every column except
 * note.
 */
package com.prireza.runtime.database;

import com.prireza.runtime.database.annotation.Column;
import com.prireza.runtime.database.annotation.Ignore;
import com.prireza.runtime.database.annotation.Table;
import com.prireza.runtime.database.entity.GenericEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The caller's entity: a String, an enum and a Boolean column on top of GenericEntity.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Table("person")
public class Person extends GenericEntity {

    public enum Level { LOW, HIGH }

    @Column
    private String name;

    @Column
    private Level level;

    /**
     * Only column given an explicit name, "active", which differs from the field name.
     */
    @Column("active")
    private Boolean enabled;

    /**
     * Ignored only for UPDATE, whereas note below carries Ignore with no operation given.
     */
    @Column
    @Ignore(Ignore.Operation.UPDATE)
    private String createdBy;

    @Column
    @Ignore
    private String note;

    public static Person of(String name, Level level, Boolean enabled) {
        Person person = new Person();
        person.setName(name);
        person.setLevel(level);
        person.setEnabled(enabled);
        person.setCreatedBy("creator");
        return person;
    }
}
