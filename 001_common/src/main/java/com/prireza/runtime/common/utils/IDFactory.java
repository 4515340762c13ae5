/*
 * Provides a lazily created singleton that generates string IDs: dashless UUIDs, upper-case UUIDs
 * with dashes, and millisecond timestamps. The holder class creates the single instance on the
 * first call to instance(), and readResolve keeps deserialization on that instance.
 */
package com.prireza.runtime.common.utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * <p>ID工厂类</p>
 * 
 */
public class IDFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 静态内部类的实例 */
	private static class FactoryContainer {
		private static IDFactory instance = new IDFactory();
	}

	/**
	 * 防止反射攻击
	 */
	private IDFactory() {
		// While the holder is still initializing, instance() reads null, so the first construction
		// passes; any later construction, such as through reflection, throws.
		if (null != IDFactory.instance()) {
			throw new RuntimeException("IDFactory正在遭受反射攻击！");
		}
	}

	/**
	 * 获取当前类实例
	 * 
	 * @return 当前类实例
	 */
	public static IDFactory instance() {
		return FactoryContainer.instance;
	}

	/**
	 * UUID类型id
	 * 
	 * @return UUID类型id
	 */
	public String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 大写UUID格式ID
	 * 
	 * @return 大写UUID格式ID
	 */
	public String mac() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	/**
	 * 时间戳格式字符串
	 * 
	 * @return 时间戳格式字符串
	 */
	public String timestamp() {
		// A new formatter per call avoids sharing SimpleDateFormat across threads; two calls in
		// the same millisecond return the same value.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS");
		return simpleDateFormat.format(new Date());
	}

	/**
	 * 解决反序列化时出现实例不同一问题
	 */
	private Object readResolve() {
		return FactoryContainer.instance;
	}
}
