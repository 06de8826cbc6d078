package org.solvonex.recognizer.billing;

/**
 * An interface for encrypting/decrypting strings.
 */
public interface StringCipher {
    public String encrypt(String cleartext);

    /**
     * Unlike encrypt, decrypt may fail with LicenseException on input it cannot read.
     */
    public String decrypt(String ciphertext) throws LicenseException;
}
