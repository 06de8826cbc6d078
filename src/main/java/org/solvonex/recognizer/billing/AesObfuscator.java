/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived from a password made of
 * the two constructor strings. Each encrypt call draws a fresh 8-byte salt and 16-byte IV, derives
 * the key from that salt, puts a fixed header in front of the plaintext, and Base64-encodes salt,
 * IV and ciphertext packed together. Decrypt unpacks the same layout, rebuilds the key from the
 * stored salt, and accepts the result only if it starts with the header, so a wrong password or
 * damaged data ends as a LicenseException. Both Cipher objects are fields that every call
 * re-initializes, so calls on one instance should not overlap across threads.
 */
package org.solvonex.recognizer.billing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A StringCipher that uses AES to encrypt data.
 */
public class AesObfuscator implements StringCipher {
    /**
     * Put in front of every plaintext before encryption; decrypt requires it at position 0 to
     * detect a wrong key or a damaged record, then strips it. It is 48 bytes long in UTF-8.
     */
    private static final String HEADER = "org.solvonex.recognizer.billing.AESObfuscator-1|";

    /**
     * Created once in the constructor and re-initialized with a new key and IV on every encrypt or
     * decrypt call.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Joined with passwordSuffix in deriveKey; changing either value makes all previously stored
     * ciphertexts fail decryption or the header check.
     */
    private String passwordPrefix;
    private String passwordSuffix;
    private SecureRandom random = new SecureRandom();
    private SecretKeyFactory keyFactory;

    public AesObfuscator(String passwordPrefix, String passwordSuffix) {
        try {
            this.passwordPrefix = passwordPrefix;
            this.passwordSuffix = passwordSuffix;

            // Used only for the PBE derivation in deriveKey; if the platform lacks this algorithm
            // name, getInstance throws and the constructor rethrows it as a RuntimeException.
            keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
            encryptCipher = Cipher
                    .getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher
                    .getInstance("AES/CBC/PKCS5Padding");
        } catch (GeneralSecurityException e) {
            // Should never happen.
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * Upper-case hex, two characters per byte; for example, bytes {0x0A, 0xFF} give "0AFF". This
     * text, not the raw digest, becomes the PBE password in deriveKey.
     */
    private String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (byte a : b) {
            sb.append(String.format("%02X", a));
        }
        return sb.toString();
    }

    @Override
    public String encrypt(String original) {
        try {
            // Null in gives null out, as in decrypt.
            if (original == null) {
                return null;
            }
            byte[] salt = generateSalt();
            SecretKey derivedKey = deriveKey(salt);
            byte[] iv = generateIv();
            encryptCipher.init(Cipher.ENCRYPT_MODE, derivedKey, new IvParameterSpec(iv));
            // The header is encrypted together with the text so decrypt can tell whether the key
            // was right.
            byte[] payload = (HEADER + original).getBytes(StandardCharsets.UTF_8);
            byte[] encrypted = encryptCipher.doFinal(payload);
            // Layout: bytes 0–7 salt, 8–23 IV, then ciphertext; decrypt depends on these exact
            // offsets. For a 5-character ASCII original, header plus text is 53 bytes, PKCS5
            // padding brings it to 64, and the packed record is 8 + 16 + 64 = 88 bytes.
            byte[] result = new byte[salt.length + iv.length + encrypted.length];
            System.arraycopy(salt, 0, result, 0, salt.length);
            System.arraycopy(iv, 0, result, salt.length, iv.length);
            System.arraycopy(encrypted, 0, result, salt.length + iv.length, encrypted.length);
            return Base64Util.encode(result);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * The salt is stored in clear at the front of the record so decrypt can derive the same key
     * again.
     */
    private byte[] generateSalt() {
        byte[] result = new byte[8];
        random.nextBytes(result);
        return result;
    }

    @Override
    public String decrypt(String cipherText) throws LicenseException {
        try {
            if (cipherText == null) {
                return null;
            }
            byte[] packed = Base64Util.decode(cipherText);
            // A valid record holds 8 salt bytes, 16 IV bytes and at least one 16-byte cipher
            // block, so 24 bytes or fewer cannot contain ciphertext and are rejected before
            // slicing.
            if( packed.length <= 24 ){
                throw new LicenseException("Record too short");
            }
            byte[] salt = new byte[8];
            System.arraycopy(packed, 0, salt, 0, salt.length);
            byte[] iv = new byte[16];
            System.arraycopy(packed, salt.length, iv, 0, iv.length);
            // Everything after the first 24 bytes is ciphertext; an 88-byte record leaves 64.
            byte[] encrypted = new byte[packed.length - iv.length - salt.length];
            System.arraycopy(packed, salt.length + iv.length, encrypted, 0, encrypted.length);

            SecretKey derivedKey = deriveKey(salt);

            decryptCipher.init(Cipher.DECRYPT_MODE, derivedKey, new IvParameterSpec(iv));
            byte[] decrypted = decryptCipher.doFinal(encrypted);
            String result = new String(decrypted, StandardCharsets.UTF_8);
            // If the key is wrong but the padding happens to decode, the text will not start with
            // the header, and this check catches it.
            if (result.indexOf(HEADER) != 0) {
                throw new LicenseException("Header not found (invalid data or key):" +
                        cipherText);
            }
            return result.substring(HEADER.length(), result.length());

        } catch (BillingException iae) {
            throw new LicenseException(iae.getMessage() + ":" + cipherText);
        } catch (GeneralSecurityException e) {
            throw new LicenseException(e.getMessage() + ":" + cipherText);
        }
    }

    /**
     * Hashes prefix plus suffix with SHA-1, hex-encodes the 20-byte digest into a 40-character
     * password, and runs the PBE factory with the salt and 1024 iterations to get 256 key bits.
     * These are rewrapped as a plain AES key for the Cipher. The same strings and salt always
     * yield the same key, which lets decrypt recover it.
     */
    private SecretKey deriveKey(byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        byte[] initialKey = digest.digest((passwordPrefix + passwordSuffix).getBytes(StandardCharsets.UTF_8));
        PBEKeySpec keySpec = new PBEKeySpec(toHex(initialKey).toCharArray(), salt, 1024, 256);
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        SecretKey derivedKey = new SecretKeySpec(secretKey.getEncoded(), "AES");
        return derivedKey;
    }

    /**
     * 16 bytes, the AES block size that CBC requires for its IV.
     */
    private byte[] generateIv() {
        byte[] result = new byte[16];
        random.nextBytes(result);
        return result;
    }

}
