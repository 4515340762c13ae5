/*
 * Three resource groupings, physical, midrange and logical, with no attached data.
 */
package com.prireza.runtime.common.enums;

public enum ResourceCatalog {

    PHYSICAL, MIDRANGE, LOGICAL
}
