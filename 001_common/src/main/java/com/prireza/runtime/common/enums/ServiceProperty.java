/*
 * Named path strings, each a fixed slash-separated path under /prireza, read through getPath; for
 * example, Lock gives /prireza/locks.
 */
package com.prireza.runtime.common.enums;

public enum ServiceProperty {
    System("/prireza/system"), Provider("/prireza/butler"),
    License("/prireza/license"),Leader("/prireza/leader"),Service("/prireza/services"),
    Lock("/prireza/locks");

    private String path;

    ServiceProperty(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
