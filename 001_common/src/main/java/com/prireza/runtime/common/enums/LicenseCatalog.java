/*
 * Four license tiers, declared in the order Free, Standard, Enterprise, Ultimate, so their
 * ordinals run 0 to 3.
 */
package com.prireza.runtime.common.enums;

/**
 * License授权类别：单节点(Free)，标准版(Standard)，
 * 企业版(Enterprise)，旗舰版(Ultimate)。
 *
 */
public enum LicenseCatalog {
    Free, Standard, Enterprise, Ultimate
}
