package org.strongswan.android.security;

import android.content.Context;

/**
 * Stand-in for the strongSwan CertificateUtils: importMyCertificate puts the bundled CA
 * certificate into the local certificate store. The stand-in engine checks no certificates and
 * the app bundles none, so there is nothing to import.
 */
public class CertificateUtils {

    public static void importMyCertificate(Context context) {
    }
}
