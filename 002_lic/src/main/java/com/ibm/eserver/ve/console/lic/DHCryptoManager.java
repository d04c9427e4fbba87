package com.ibm.eserver.ve.console.lic;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides DES encryption functionality using an ephermal key established
 * between two parties via a Diffie_Hellman exchange. The constructor is private
 * and this class is not accessible outside this package. The getInstance method
 * hands back a shared instance.
 */
class DHCryptoManager
{
    /**
     * Set by either init method; getPublicKeyString and generateSecretKey need it set first.
     */
    private KeyPair m_keyPair;
    
    /** Shared session key for encrypting fields. */
    private SecretKey m_secretKey;
    
    /**
     * Built by generateSecretKey; encrypt and decrypt need that call first.
     */
    private Cipher m_encipher;
    private Cipher m_decipher;

    /** Singleton instance of this class. */
    private static final DHCryptoManager INSTANCE = new DHCryptoManager();
    
    /**
     * Eight-byte blocks with padding, so ciphertext always grows to the next multiple of 8: a
     * 5-byte value becomes 8 bytes (16 hex characters) and an 8-byte value becomes 16 bytes (32
     * hex characters).
     */
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /** Limit access to the constructor. Only class methods should initiate instances */
    private DHCryptoManager() {}
    
    /** 
     * Return the shared instance of this class. The instance should be initialized
     * before other instance methods are called. 
     */
    protected static DHCryptoManager getInstance()
    {
        return INSTANCE;
    }
    
    /** Generate parameters and a key pair for the first party of the key exchange. */
    protected void init() throws GeneralSecurityException
    {
        try
        {
            DHParameterSpec paramSpec = generateRandomKeySpec();
            m_keyPair = getDHKeyPair(paramSpec);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new GeneralSecurityException(e.getMessage());
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new GeneralSecurityException(e.getMessage());
        }
    }
    
    /** 
     * Generate a key pair using the parameters of the partner's public key,
     * which is supplied as a Hex String. 
     */          
    protected void init(String publicKeyHex) throws GeneralSecurityException
    {
        try
        {
            // The partner's parameters are taken from its key so both sides use the same group, as
            // the key agreement requires.
            byte[] publicKeyBytes = getBytesFromHexString(publicKeyHex);
            KeyFactory keyFactory = KeyFactory.getInstance("DH");  
            
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            DHPublicKey dhPublicKey = (DHPublicKey)keyFactory.generatePublic(x509KeySpec);
            DHParameterSpec dhParamSpec = dhPublicKey.getParams();
            m_keyPair = getDHKeyPair(dhParamSpec);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new GeneralSecurityException(e.getMessage());
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new GeneralSecurityException(e.getMessage());
        }
    }            
    
    /** Generate a secret key from the public key passed in. */
    protected void generateSecretKey(String partnerPublicKeyHex) throws GeneralSecurityException
    {
        byte[] partnerPublicKey = getBytesFromHexString(partnerPublicKeyHex);
        generateDHSecretKey(partnerPublicKey);
        generateCiphers();
    }

    /** Get this instance's public key as a Hex string. */
    protected String getPublicKeyString()
    {
        // The X.509 encoding of the public key, which is the form init(String) and
        // generateSecretKey parse on the other side.
        return getHexString(m_keyPair.getPublic().getEncoded());
    }   
    
    /** Get a Hex encoded string representing the bytes supplied. */
    private String getHexString(byte[] bytes)
    {
        return HexFormat.of().formatHex(bytes);
    }
    
    /** Get a set of bytes from a Hex string. */
    private byte[] getBytesFromHexString(String hex)
    {
        // HexFormat accepts upper or lower case digits and rejects odd lengths or other characters
        // with IllegalArgumentException.
        return HexFormat.of().parseHex(hex);
    }

    /** Create the Diffie-Hellman KeyPair using the shared parameters passed in. */
    private KeyPair getDHKeyPair(DHParameterSpec dhParamSpec) 
                    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
    {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("DH");

        keyPairGenerator.initialize(dhParamSpec);
        return keyPairGenerator.generateKeyPair();
    }

    /** Create a DHParameterSpec object for two parties to use to generate a shared key. */
    private DHParameterSpec generateRandomKeySpec() 
                    throws NoSuchAlgorithmException, InvalidParameterSpecException
    {
        AlgorithmParameterGenerator algorithmParameterGenerator
                    = AlgorithmParameterGenerator.getInstance("DH");
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        // Generating a fresh 2048-bit group on every init may take noticeable time.
        algorithmParameterGenerator.init(2048, secureRandom);
        AlgorithmParameters algorithmParameters
                    = algorithmParameterGenerator.generateParameters();

        return algorithmParameters.getParameterSpec(
                DHParameterSpec.class);
    }

    /** Creates two ciphers from the shared secret key. One encrypts plain text, and the other decrypts ciphertext. */
    private void generateCiphers() 
                throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException
    {
        // Prepare to encrypt messages.
        m_encipher = Cipher.getInstance(TRANSFORMATION);
        // This mode uses no initialisation vector, so the two sides need only the shared key to
        // decrypt each other's values.
        m_encipher.init(Cipher.ENCRYPT_MODE, m_secretKey);

        // Prepare to decrypt messages
        m_decipher = Cipher.getInstance(TRANSFORMATION);
        m_decipher.init(Cipher.DECRYPT_MODE, m_secretKey);
    }

    /** Generate the shared secret key to use for encrypting application messages. */
    private void generateDHSecretKey(byte[] partnerPublicKey)
                    throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException
    {
        // Instantiate a public key from data received from the key partner.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(partnerPublicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("DH");
        PublicKey dhPublicKey = keyFactory.generatePublic(x509KeySpec);
        KeyAgreement keyAgreement = KeyAgreement.getInstance("DH");

        keyAgreement.init(m_keyPair.getPrivate());
        // True marks this as the last phase, as a two-party exchange has only one.
        keyAgreement.doPhase(dhPublicKey, true);

        // Now we have the key for encrypting/decrypting messages
        m_secretKey = new SecretKeySpec(keyAgreement.generateSecret(), 0, 8, "DES");
    }

    /** Encrypt the text and return the ciphertext as a Hex string. */    
    protected String encrypt(String text) throws GeneralSecurityException, UnsupportedEncodingException
    {
        String scrambledText = null;
        // A null text fails here. Each doFinal resets the cipher, so the same cipher serves every
        // call.
        byte[] cleartext = text.getBytes("UTF8");

        // Perform 8 byte block encryption
        byte[] ciphertext = m_encipher.doFinal(cleartext);
        scrambledText = getHexString(ciphertext);
        return scrambledText;
    }

    /** Decrypt Hex encoded ciphertext. */
    protected String decrypt(String scrambledText) throws GeneralSecurityException, UnsupportedEncodingException
    {
        String decryptedMessage = null;

        byte[] ciphertext = getBytesFromHexString(scrambledText);
        byte plain[] = m_decipher.doFinal(ciphertext);
        decryptedMessage = new String(plain, "UTF8");
        return decryptedMessage;
    }

}
