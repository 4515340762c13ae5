/*
 * Keeps one shared LicenseManager for the process, created from the parameters of the first call
 * and returned by a synchronized static getter.
 */
package com.prireza.runtime.license;

import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.util.Optional;

public class LicenseManagerHolder {
	private static LicenseManager licenseManager;

	/**
	 * 获取许可证管理器
	 */
	public static synchronized LicenseManager getLicenseManager(LicenseParam licenseParams) {
		// Later calls return the manager that is already held, so the parameters they pass have no
		// effect.
		licenseManager = Optional.ofNullable(licenseManager).orElse(new LicenseManager(licenseParams));
		return licenseManager;
	}
}
