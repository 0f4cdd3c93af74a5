package org.strongswan.android.security;

import java.security.Provider;

/**
 * Stand-in for strongSwan's LocalCertificateKeyStoreProvider: the security provider of the
 * app's own certificate store. The stand-in engine checks no certificates, so it offers no
 * services.
 */
public class LocalCertificateKeyStoreProvider extends Provider {

    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "KeyStore provider for local certificates");
    }
}
