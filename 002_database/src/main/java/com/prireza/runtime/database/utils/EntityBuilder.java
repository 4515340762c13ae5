/*
 * Sets the audit fields of GenericEntity objects before writes and leaves any other object
 * untouched.
 */
package com.prireza.runtime.database.utils;

import com.prireza.runtime.database.entity.GenericEntity;

import java.util.Date;

import lombok.Builder;

/**
 * 新增、更新前填充实体的公共字段
 */
@Builder
public class EntityBuilder {

    public void beforeInsert(Object object) {
        if (object instanceof GenericEntity) {
            GenericEntity entity = (GenericEntity) object;
            // Only a null flag becomes false, so an entity inserted as deleted stays deleted; the
            // modification time is stamped on every insert and every update.
            if (null == entity.getIsDeleted()) {
                entity.setIsDeleted(false);
            }
            entity.setGmtModify(new Date());
        }
    }

    public void beforeUpdate(Object object) {
        if (object instanceof GenericEntity) {
            ((GenericEntity) object).setGmtModify(new Date());
        }
    }
}
