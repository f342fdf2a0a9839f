/*
 * Stand-in for Cryptix JCE's RawSecretKey, which no registry serves: a secret key that holds the
 * raw key bytes for the named algorithm.
 */
package cryptix.jce.provider.key;

import javax.crypto.SecretKey;

public class RawSecretKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    private final String algorithm;

    private final byte[] key;

    public RawSecretKey(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        this.key = key.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return key.clone();
    }
}
