/*
 * Implements X509TrustManager by passing client and server chains to the first X509TrustManager of
 * the default TrustManagerFactory; a chain is accepted only when that manager accepts it.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager
{
    public TrustAllManager() {
    }

    // Certificate checks are handed to the platform's default trust store.
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            // The factory is built again on every check, and nothing is cached between calls.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust anchors.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException exception) {
            // Setup failures, such as an unknown algorithm, become a CertificateException, so the
            // check rejects the chain.
            throw new CertificateException(exception);
        }
        // Reached when no X509 manager was found; the chain is rejected in that case as well.
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(certs, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(certs, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
