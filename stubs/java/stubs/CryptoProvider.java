package stubs;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Stand-in for the old Android platform's "Crypto" security provider, which Robolectric lacks:
 * offers only SecureRandom "SHA1PRNG" (AnalyticsHelper.generateAesKey asks for it by provider name),
 * backed by the JDK's SUN SHA1PRNG, so it is deterministic once seeded before first use: the same
 * seed gives the same AES key, as encrypt/decrypt rely on. Install it in the JVM that runs the app
 * with -Djava.security.properties=FILE whose line is security.provider.13=stubs.CryptoProvider.
 */
public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", "1.0", "Stand-in for Android's Crypto provider (SecureRandom SHA1PRNG)");
        putService(new Service(this, "SecureRandom", "SHA1PRNG", Sha1Prng.class.getName(), null, null));
    }

    /** SHA1PRNG delegating to the JDK's implementation of provider SUN. */
    public static final class Sha1Prng extends SecureRandomSpi {

        private final SecureRandom delegate;

        public Sha1Prng() {
            try {
                delegate = SecureRandom.getInstance("SHA1PRNG", "SUN");
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            delegate.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            delegate.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return delegate.generateSeed(numBytes);
        }
    }
}
