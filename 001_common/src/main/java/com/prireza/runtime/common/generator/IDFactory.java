/*
 * Singleton that supplies random hex identifiers, uppercase UUID strings and millisecond
 * timestamps.
 */
package com.prireza.runtime.common.generator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * UUID、MAC、Timestamp工厂
 */
public class IDFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    private IDFactory() {
        // During the first construction the holder class is still being initialised, so instance()
        // returns null and no exception is thrown. A later reflective call sees the existing
        // instance and throws.
        if(null != instance()){
            throw new RuntimeException("IDFactory正在遭受反射攻击！");
        }
    }


    /** 单例模式 内部类 */
    private static class FactoryContainer {
        private static IDFactory instance = new IDFactory();
    }

    public static IDFactory instance() {
        return FactoryContainer.instance;
    }

    /** 序列化处理*/
    private Object readResolve() {
        // Deserialization returns the existing singleton rather than a second copy.
        return FactoryContainer.instance;
    }

    /** UUID */
    public String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** MAC */
    public String mac() {
        // The value comes from a random UUID, hyphens kept, not from any network hardware.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /** TimeStamp */
    public String timestamp() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleDateFormat.format(new Date());
    }



}
