/*
 * Checks that LicenseManagerHolder hands out one shared LicenseManager: the first call's
 * LicenseParam fixes it, a later call with another param gets the same instance, and verify throws
 * NoLicenseInstalledException when no licence is installed. The helper builds params from a
 * subject, this package's user Preferences node, an unreadable key store and a fixed cipher
 * password.
 */
package com.prireza.runtime.license;

import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;
import de.schlichtherle.license.NoLicenseInstalledException;

import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LicenseManagerHolderTest {

    private static LicenseParam param(String subject) {
        KeyStoreParam keyStore = new KeyStoreParam() {
            public InputStream getStream() throws IOException {
                // Reading the key store always fails, so the test uses no key material.
                throw new IOException("no key store in this test");
            }
            public String getAlias() {
                return "publiccert";
            }
            public String getStorePwd() {
                return "store-pwd1";
            }
            public String getKeyPwd() {
                return null;
            }
        };
        return new DefaultLicenseParam(subject, Preferences.userNodeForPackage(LicenseManagerHolderTest.class),
                keyStore, new DefaultCipherParam("cipher-pwd1"));
    }

    @Test
    void holderSharesTheFirstManagerWhichRefusesWithoutLicence() {
        // The nanoTime suffix gives each run its own subject, and the param assertion below holds
        // only if no earlier call in this JVM reached the holder.
        LicenseParam first = param("holder-test-" + System.nanoTime());
        LicenseManager manager = LicenseManagerHolder.getLicenseManager(first);
        assertSame(manager, LicenseManagerHolder.getLicenseManager(param("other")));
        assertSame(first, manager.getLicenseParam());
        assertThrows(NoLicenseInstalledException.class, manager::verify);
    }
}
