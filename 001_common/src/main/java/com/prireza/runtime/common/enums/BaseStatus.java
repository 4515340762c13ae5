/*
 * Two statuses, each holding a name string equal to its constant name, read through getName.
 */
package com.prireza.runtime.common.enums;

/**
 * @ClassName BaseStatus.java
 */
public enum BaseStatus {
    NORMAL("NORMAL"), ABNORMAL("ABNORMAL");

    private String name;

    BaseStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
