/*
 * Internal or External, the scope the Permission annotation requires.
 */
package com.prireza.runtime.common.enums;

public enum Scope {
    Internal, External
}
