/*
 * Two license operations, New and Add, with no attached data.
 */
package com.prireza.runtime.common.enums;

/**
 * License授权操作
 */
public enum LicenseAction {
    New, Add
}
