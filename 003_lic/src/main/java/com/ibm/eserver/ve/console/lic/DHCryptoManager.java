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
 * This class is used to encrypt and decrypt given strings.
 * We utilized the Diffie-Hellman Key Agreement Method to obtain a
 * secret key that is then used to initialize the cipher objects. 
 * 
 */
class DHCryptoManager
{
    /**
     * The key pair.
     * 
     */
    private KeyPair m_keyPair;
    
    /**
     * The secret key obtained from the Diffie-Hellman algorithm.
     * 
     */
    private SecretKey m_secretKey;
    
    /**
     * The encrypting cipher.
     * 
     */
    private Cipher m_encipher;
    
    /**
     * The decrypting cipher.
     * 
     */
    private Cipher m_decipher;
    
    /**
     * The one instance of this class.
     * 
     */
    private final static DHCryptoManager INSTANCE = new DHCryptoManager();
    
    /**
     * The format that the cipher will work on.
     * 
     */
    private final static String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    
	private static final String
		PROTECTED_BY_COPYRIGHT = "(C) Copyright IBM Corp. 2005"; //$NON-NLS-1$

    /**
     * Cannot construct this class, call {@link DHCryptoManager#getInstance() DHCryptoManager.getInstance()} instead.
     * 
     */
    private DHCryptoManager()
    {
    }
    
    /**
     * Returns the one instance of this class.
     * 
     */
    protected static DHCryptoManager getInstance()
    {
        // Every ClientConsole in the JVM shares this single instance and its key pair, secret and
        // ciphers, and none of its methods are synchronized.
        return INSTANCE;
    }
    
    /**
     * Initializes a random key pair.
     * 
     */
    protected void init() throws GeneralSecurityException
    {
        try
        {
            m_keyPair = getDHKeyPair(generateRandomKeySpec());
        }
        catch (NoSuchAlgorithmException nsae)
        {
            // Only the message is carried over. InvalidParameterSpecException from
            // generateRandomKeySpec is already a GeneralSecurityException and propagates
            // unchanged.
            throw new GeneralSecurityException(nsae.getMessage());
        }
        catch (InvalidAlgorithmParameterException iape)
        {
            throw new GeneralSecurityException(iape.getMessage());
        }        
    }
    
    /**
     * Initializes a key pair generated from given public key.
     * 
     */
    protected void init(String publicKeyString) throws GeneralSecurityException
    {
        try
        {
            // HexFormat.parseHex throws IllegalArgumentException on odd length or non-hex
            // characters, and that exception is not a GeneralSecurityException.
            byte[] publicKeyBytes = getBytesFromHexString(publicKeyString);
            
            KeyFactory factory = KeyFactory.getInstance("DH"); //$NON-NLS-1$
            
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            
            PublicKey generatedKey = factory.generatePublic(x509KeySpec);
            
            DHParameterSpec dhParamSpec = ((DHPublicKey)generatedKey).getParams();
            
            // Using the peer's p and g, rather than new parameters, is what lets the two key pairs
            // agree on a secret.
            m_keyPair = getDHKeyPair(dhParamSpec);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new GeneralSecurityException(nsae.getMessage());
        }
        catch (InvalidAlgorithmParameterException iape)
        {
            throw new GeneralSecurityException(iape.getMessage());
        }        
    }
    
    /**
     * Generates the secret key and the encrypt and decrypt ciphers 
     * based on a given public key.
     * 
     */
    protected void generateSecretKey(String publicKeyString) throws GeneralSecurityException
    {
        generateDHSecretKey(getBytesFromHexString(publicKeyString));
        generateCiphers();

    }
        
    /**
     *  Returns the public key of the key pair stored in this object
     * as a string.
     * 
     */
    protected String getPublicKeyString()
    {
        // This throws NullPointerException if no init method has run.
        return getHexString(m_keyPair.getPublic().getEncoded());
    }
    
    /**
     * Returns the value of the byte [] as a hex string
     * 
     */
    private String getHexString(byte[] bytes)
    {
        // Output is lowercase with no delimiters, for example {0x0a, 0xff} gives "0aff". parseHex
        // reverses it.
        return HexFormat.of().formatHex(bytes);
    }   

    /**
     * Returns the value of the a hex string string as a byte []
     * 
     */
    private byte [] getBytesFromHexString(String hexString)
    {
        return HexFormat.of().parseHex(hexString);
    }            
    
    /**
     * Generates and returns an instance of the key pair.
     * 
     */
    private KeyPair getDHKeyPair(DHParameterSpec dhParamSpec) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
    {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DH");
        keyGen.initialize(dhParamSpec);
        KeyPair keyPair = keyGen.generateKeyPair();
        return keyPair;
    }
    
    /**
     * Generates a randomly chosen key specification.
     * 
     */
    private DHParameterSpec generateRandomKeySpec() throws NoSuchAlgorithmException, InvalidParameterSpecException
    {
        //create an algorithm parameter generator for the Diffie-Hellman algorithm
        AlgorithmParameterGenerator paramGen = AlgorithmParameterGenerator.getInstance("DH");
        
        //initialize the parameter generator with a 2048-bit key size and a SHA1PRNG random source
        paramGen.init(2048, SecureRandom.getInstance("SHA1PRNG"));
        // Generating fresh 2048-bit parameters happens on every init() call, so each key command
        // carries its own p and g.
        AlgorithmParameters params = paramGen.generateParameters();
        
        //return the key specs
        DHParameterSpec dhSpec = params.getParameterSpec(DHParameterSpec.class);
        return dhSpec;
    }
    
    /**
     * Generates the ciphers using the secret key..
     * 
     */
    private void generateCiphers() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException
    {
        // Separate Cipher objects are needed because one Cipher is initialized for only one mode.
        m_encipher = Cipher.getInstance(TRANSFORMATION);
        m_encipher.init(Cipher.ENCRYPT_MODE, m_secretKey);
        m_decipher = Cipher.getInstance(TRANSFORMATION);
        m_decipher.init(Cipher.DECRYPT_MODE, m_secretKey);
    }
    
    /**
     * Generates the secret key in accordance with the Diffie-Hellman algorithm 
     * using this object's private key and the other party's public key.
     * 
     */
    private void generateDHSecretKey(byte[] publicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException
    {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFact = KeyFactory.getInstance("DH"); //$NON-NLS-1$
        PublicKey publicKey = keyFact.generatePublic(x509KeySpec);
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(m_keyPair.getPrivate());
        // A true second argument marks this as the final phase, which fits a two-party agreement.
        ka.doPhase(publicKey, true);
        // The first 8 bytes of the shared secret become the DES key, and both parties must
        // truncate the same way to get equal keys. With 2048-bit parameters the secret is about
        // 256 bytes, and only bytes 0 to 7 are used.
        m_secretKey = new SecretKeySpec(ka.generateSecret(), 0, 8, "DES");
    }
    
    /*########## ENCRYPT/DECRPT METHODS ###########*/
    
    /**
     * Encrypts the given string with the encrypting cipher and returns
     * the result as a hex string.
     * 
     */
    protected String encrypt(String str) throws GeneralSecurityException, UnsupportedEncodingException
    {
        // "UTF8" is an accepted alias for UTF-8, which every Java platform must support.
        byte[] utf8 = str.getBytes("UTF8");
        // PKCS5 padding rounds up to 8-byte blocks. A 5-byte string gives 8 bytes, or 16 hex
        // characters, while an 8-byte string gives 16 bytes, or 32 hex characters.
        byte[] enc = m_encipher.doFinal(utf8);
        return getHexString(enc);
    }
    
    /**
     * Decrypts the given hex string with the decrypting cipher.
     * 
     */
    protected String decrypt(String str) throws GeneralSecurityException, UnsupportedEncodingException    
    {
        byte[] dec = getBytesFromHexString(str);
        // Input must be hex produced by encrypt with the same secret key. Otherwise doFinal throws
        // a padding or block-size exception.
        byte[] utf8 = m_decipher.doFinal(dec);
        return new String(utf8, "UTF8");
    }
    
}
