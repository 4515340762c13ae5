package com.prireza.runtime.common.enums;

/**
 * Hecloud资源动作分类
 * 1、ADD，对应 added
 * 2、DEL，对应 deleted
 * 3、MOD，对应 modified
 *
 */
public class PrirezaAction {
    public enum Resource {
        ADD, DEL, MOD
    }
}
