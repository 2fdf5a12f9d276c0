/*
 * Static helpers for encryption and hashing built on the JCE Cipher and MessageDigest classes;
 * every failure is turned into InvalidStateException. The RSA calls turn objects into bytes
 * through ObjectLibrary where needed, then split the data into 192-byte plaintext blocks that each
 * become a 256-byte ciphertext block. The password calls squeeze a string into 16 bytes with
 * buildValid128BitKey and run AES, Blowfish or both in ECB mode through doEncrypt and doDecrypt,
 * which apply the algorithms in opposite orders. The large* pair streams data through gzip and
 * RC4.
 */
package com.calsatro.common.util;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.exception.InvalidStateException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Various encryption services.
 */
public class Crypt {
	/**
	 * Used only when closing streams in the large* methods.
	 */
	private final static Log logger = LogFactory.getLog(Crypt.class);

	public static final String RSA_CIPHER_ALG    = "RSA/ECB/PKCS1Padding";
	/**
	 * Used only by the IV-taking aesEncrypt and aesDecrypt; the password overloads use
	 * AES_ECB_CIPHER_ALG instead.
	 */
	public static final String AES_CBC_CIPHER_ALG = "AES/PCBC/PKCS5Padding";
	public static final String AES_ECB_CIPHER_ALG = "AES/ECB/PKCS5Padding";	
	public static final String BLOWFISH_CIPHER_ALG  = "Blowfish/ECB/PKCS5Padding";
	/**
	 * Internal selectors for doEncrypt and doDecrypt; MODE_BOTH means AES then Blowfish when
	 * encrypting, and the reverse when decrypting.
	 */
	private static final int MODE_BLOWFISH  = 0;
	private static final int MODE_AES  = 1;
	private static final int MODE_BOTH = 2;
	private static final byte SPACE_BYTE_VAL = (byte)' ';
	
	/**
	 * Plaintext bytes per RSA block; PKCS#1 v1.5 padding takes 11 bytes of each block, and 192
	 * stays within the limit for a 256-byte modulus.
	 */
	private static final int RSA_ENCRYPT_BLOCK_SIZE = 192;
	/**
	 * Ciphertext bytes per RSA block, which equals the key's modulus length, so these methods work
	 * only with keys whose modulus is 256 bytes; other sizes fail the block size checks.
	 */
	private static final int RSA_DECRYPT_BLOCK_SIZE = 256;	
	
	/**
	 * Prevent construction.
	 */
	private Crypt() {}

	/* PKI (Public Key Infrastructure) encryption/decryption */
	
	/**
	 * Encrypt an object using a public key (convert it to 
	 * bytes using serialization).
	 * 
	 * @param obj serializable object to be encrypted
	 * @param publicKey public key used to encrypt the object
	 */
	public static final byte[] rsaEncryptObject(Serializable obj, PublicKey publicKey) {
		// The serialized bytes follow the same block rules as rsaEncryptData, so an object that
		// serializes to 400 bytes yields 768 encrypted bytes.
		byte[] rawBytes = ObjectLibrary.convertToByteArrayUsingSerialization(obj);
		return rsaEncryptData(rawBytes, publicKey);
	}
	
	/**
	 * Encrypt an object using a private key (convert it to 
	 * bytes using serialization).
	 *      
	 * @param obj serializable object to be encrypted.
	 * @param privateKey private key used to encrypt the object
	 */
	public static final byte[] rsaEncryptObject(Serializable obj, PrivateKey privateKey) {
		byte[] rawBytes = ObjectLibrary.convertToByteArrayUsingSerialization(obj);
		return rsaEncryptData(rawBytes, privateKey);
	}	

	/**
	 * Encrypt the byte data using a public key.
	 * @param data byte data to encrypt
	 * @param publicKey key used to encrypt the data
	 */
	public static final byte[] rsaEncryptData(byte[] data, PublicKey publicKey) {
		return doRSAEncryptData(data, publicKey);
	}	
	
	/**
	 * Encrypt the byte data using a private key.
	 * @param data byte data to encrypt
	 * @param privateKey key used to encrypt the data
	 */
	public static final byte[] rsaEncryptData(byte[] data, PrivateKey privateKey) {
		return doRSAEncryptData(data, privateKey);
	}	
	
	/**
	 * Decrypt the specified bytes and reconstruct a
	 * serializable object using a private key.
	 *		
	 * @param encryptedObj an encrypted serializable object
	 * @param privateKey private key used to decrypt the file		
	 */
	public static final Serializable rsaDecryptObject(byte[] encryptedObj, PrivateKey privateKey) {
		byte[] rawData = rsaDecryptData(encryptedObj, privateKey);
		// The key must pair with the one used for encryption, and the object's class must be
		// loadable here for reconstruction to succeed.
		return ObjectLibrary.convertFromByteArrayUsingSerialization(rawData);
	}

	/**
	 * Decrypt the specified bytes and reconstruct a
	 * serializable object using a public key.
	 *		
	 * @param encryptedObj an encrypted serializable object
	 * @param publicKey public key used to decrypt the file		
	 */
	public static final Serializable rsaDecryptObject(byte[] encryptedObj, PublicKey publicKey) {
		byte[] rawData = rsaDecryptData(encryptedObj, publicKey);
		return ObjectLibrary.convertFromByteArrayUsingSerialization(rawData);
	}

	/**
	 * Decrypt data using a private key.
	 * @param encryptedData data to be decrypted
	 * @param privateKey private key used to decrypt the object
	 */
	public static final byte[] rsaDecryptData(byte[] encryptedData, PrivateKey privateKey) {
		return doRSADecryptData(encryptedData, privateKey);
	}

	/**
	 * Decrypt data using a public key.
	 * @param encryptedData data to be decrypted
	 * @param publicKey key used to decrypt the object
	 */
	public static final byte[] rsaDecryptData(byte[] encryptedData, PublicKey publicKey) {
		return doRSADecryptData(encryptedData, publicKey);
	}
	
	private static final byte[] doRSAEncryptData(byte[] data, Key key) {
		try {
			// A new Cipher is created per call, so concurrent calls never share one instance.
			Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALG);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] encryptedData;
			int len = data.length;
			if (len == 0)
				throw new InvalidStateException("Cannot encrypt data of length 0.");
			// One block more than the number of full blocks. For 400 bytes this is 400 / 192 + 1 =
			// 3 blocks and 768 output bytes. For exactly 384 bytes it is also 3, with a last block
			// of zero input bytes.
			int numBlocks = (len / RSA_ENCRYPT_BLOCK_SIZE) + 1;
			// For consistent behavior, RSA encryption size should be a multiple of 256
			int realOutputSize = numBlocks * RSA_DECRYPT_BLOCK_SIZE;
			encryptedData = new byte[realOutputSize];

			for (int i = 0 ; i < numBlocks; i++) {
				int realEncryptedBlockSize;
				// Full blocks take 192 input bytes at offset i*192 and write 256 output bytes at
				// offset i*256, keeping the output block-aligned for doRSADecryptData.
				if (i < numBlocks - 1)
					realEncryptedBlockSize = cipher.doFinal(data, i * RSA_ENCRYPT_BLOCK_SIZE, RSA_ENCRYPT_BLOCK_SIZE, encryptedData, i * RSA_DECRYPT_BLOCK_SIZE);
				else {
					// The remainder; for 400 bytes the third block encrypts 400 % 192 = 16 bytes
					// starting at offset 384.
					int size = len % RSA_ENCRYPT_BLOCK_SIZE; 
					realEncryptedBlockSize = cipher.doFinal(data, i * RSA_ENCRYPT_BLOCK_SIZE, size, encryptedData, i * RSA_DECRYPT_BLOCK_SIZE);
				}

				// Guards the 256-byte assumption; a key of another size produces a different
				// output length and fails here instead of producing misaligned blocks.
				if (realEncryptedBlockSize != RSA_DECRYPT_BLOCK_SIZE)
					throw new InvalidStateException("Invalid RSA encryption assumption. Output block size: " + 
							realEncryptedBlockSize + ", assumed: " + RSA_DECRYPT_BLOCK_SIZE);

			}

			return encryptedData;
		} catch (InvalidStateException ise) {
			// Rethrown as is, so the specific messages above are not replaced by the generic
			// wrapper below.
			throw ise;
		} catch (Exception e) {
			throw new InvalidStateException("Misconfigured security settings", e);			
		}
	}	

	private static final byte[] doRSADecryptData(byte[] data, Key key) {
		try {
			Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALG);
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] decryptedData=null;
			int len = data.length;
			if (len == 0)
				throw new InvalidStateException("Cannot decrypt data of length 0.");
			// Only lengths shaped like doRSAEncryptData output are accepted; 768 bytes pass as 3
			// blocks, while 700 bytes fail here.
			if (len % RSA_DECRYPT_BLOCK_SIZE != 0)
				throw new InvalidStateException("Invalid RSA decryption assumption. Input data " +
						"not a multiple of the assumed block size. " +
						"Input data length: " + len + ", assumed block size: " + RSA_DECRYPT_BLOCK_SIZE);

			int numBlocks = (len / RSA_DECRYPT_BLOCK_SIZE);
			int realDecryptedBlockSize=0;
			// Sized at 256 bytes per block although plaintext pieces are placed 192 bytes apart,
			// so each doFinal has room past its slot; the excess is trimmed below.
			decryptedData = new byte[numBlocks * RSA_DECRYPT_BLOCK_SIZE];

			// Decrypt each block of the input data.
			for (int i = 0 ; i < numBlocks; i++) {
				// Each ciphertext block is decrypted on its own, with doFinal resetting the cipher
				// for the next one. Output lands at i*192, so the plaintext pieces join end to end
				// and each later block overwrites the slack of the one before.
				realDecryptedBlockSize = cipher.doFinal(data, i * RSA_DECRYPT_BLOCK_SIZE, RSA_DECRYPT_BLOCK_SIZE, decryptedData, i * RSA_ENCRYPT_BLOCK_SIZE);

				if (i < numBlocks - 1) { // All decryptedBlockOutput sizes except for the last block should be the same.
					if (realDecryptedBlockSize != RSA_ENCRYPT_BLOCK_SIZE) {
						throw new InvalidStateException("Invalid RSA decryption assumption. Output block size: " + realDecryptedBlockSize + ", assumed: " + RSA_ENCRYPT_BLOCK_SIZE);
					}
				}
			}
			// Since the last block may not be full, the real size of the decrypted
			// output could be
			// realOutputSize = (numBlocks - 1) * RSA_ENCRYPT_BLOCK_SIZE + realDecryptedBlockSize
			// only if realDecryptedBlockSize < RSA_ENCRYPT_BLOCK_SIZE
			int realOutputSize = (numBlocks - 1) * RSA_ENCRYPT_BLOCK_SIZE + realDecryptedBlockSize;
			// Copy the decrypted data into an array of just the decrypted
			// data size
			if (realOutputSize < decryptedData.length) {
				byte[] decryptedDataCopy = new byte[realOutputSize];
				System.arraycopy(decryptedData, 0, decryptedDataCopy, 0, realOutputSize);
				decryptedData = decryptedDataCopy;
			}

			return decryptedData;
		} catch (InvalidStateException ise) {
			throw ise;
		} catch (Exception e) {
			throw new InvalidStateException("Misconfigured security settings", e);
		}
	}

    public static final byte[] aesEncrypt(byte[] data, SecretKey aesKey, IvParameterSpec ivParamSpec) {
        try {
            final Cipher cipher = Cipher.getInstance(AES_CBC_CIPHER_ALG);
            // Encrypt and decrypt must receive the same key and IV; any JCE failure, including a
            // bad key or IV length, becomes InvalidStateException.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivParamSpec);
            return cipher.doFinal(data);
        } catch (final Exception e) {
            throw new InvalidStateException("Misconfigured security settings", e);
        }
    }
	
    public static final byte[] aesDecrypt(byte[] encryptedBytes, SecretKey aesKey, IvParameterSpec ivParamSpec) {
        try {
            final Cipher cipher = Cipher.getInstance(AES_CBC_CIPHER_ALG);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivParamSpec);
            return cipher.doFinal(encryptedBytes);
        } catch (final Exception e) {
            throw new InvalidStateException("Misconfigured security settings", e);
        }
    }
	
	/**
	 * Encrypt the data using the AES algorithm and the provided
	 * encryption password.
	 * @param data byte[] data to encrypt
	 * @param password encryption password.
	 */
	public static final byte[] aesEncrypt(byte[] data, String password) {
		// Reduces the password to 16 bytes first, so for a longer password only its first 16 bytes
		// matter.
		return aesEncrypt(data, buildValid128BitKey(password));
	}
	
	/**
	 * Encrypt the data using the AES algorithm and the provided
	 * byte[] encryption password.
	 * @param data byte[] data to encrypt
	 * @param password16Bytes encryption password.
	 */
	public static final byte[] aesEncrypt(byte[] data, byte[] password16Bytes) {
		// Uses the 16 bytes directly as an AES key in ECB mode with no IV, so the same input and
		// password always give the same output.
		return doEncrypt(MODE_AES, data, password16Bytes);		
	}
	
	/**
	 * Encrypt the data using the Blowfish algorithm and the provided
	 * encryption password.
	 * @param data byte[] data to encrypt
	 * @param password encryption password.
	 */
	public static final byte[] blowfishEncrypt(byte[] data, String password) {
			return blowfishEncrypt(data, buildValid128BitKey(password));
	}
	
	/**
	 * Encrypt the data using the Blowfish algorithm and the provided
	 * byte[] encryption password.
	 * @param data byte[] data to encrypt
	 * @param password16Bytes encryption password.
	 */
	public static final byte[] blowfishEncrypt(byte[] data, byte[] password16Bytes) {
		return doEncrypt(MODE_BLOWFISH, data, password16Bytes);		
	}	
	
	/**
	 * Encrypt the data using the AES and then the Blowfish algorithms
	 * and the provided encryption password.
	 * @param data byte[] data to encrypt
	 * @param password encryption password.
	 */
	public static final byte[] doubleEncrypt(byte[] data, String password) {
		// AES runs first and Blowfish second, both keyed with the same 16 bytes; doubleDecrypt
		// undoes them in the opposite order.
		return doubleEncrypt(data, buildValid128BitKey(password));
	}	

	/**
	 * Encrypt the data using the AES and then the Blowfish algorithms
	 * and the provided byte[] encryption password.
	 * @param data byte[] data to encrypt
	 * @param password16Bytes encryption password.
	 */
	public static final byte[] doubleEncrypt(byte[] data, byte[] password16Bytes) {
		return doEncrypt(MODE_BOTH, data, password16Bytes);		
	}	
	
	private static final byte[] doEncrypt(int mode, byte[] data, byte[] password16Bytes) {
		try {
			// Apply the algorithms in the proper order
			if ((mode == MODE_AES) || (mode == MODE_BOTH)) {
				// A byte[] key of a length AES does not accept fails in cipher.init and is
				// reported through the catch below.
				SecretKeySpec skeySpec = new SecretKeySpec(password16Bytes, "AES");
				
				Cipher cipher = Cipher.getInstance(AES_ECB_CIPHER_ALG);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				data = cipher.doFinal(data);
				// Rewriting mode to MODE_BLOWFISH sends the AES output into the Blowfish block
				// below instead of returning it.
				if (mode == MODE_AES)
					return data;
				else if (mode == MODE_BOTH)
					mode = MODE_BLOWFISH;
			}
			if ((mode == MODE_BLOWFISH) || (mode == MODE_BOTH)) {

				// Blowfish accepts variable key lengths, so the same 16 bytes serve as its key.
				SecretKeySpec skeySpec = new SecretKeySpec(password16Bytes, "Blowfish");
				
				Cipher cipher = Cipher.getInstance(BLOWFISH_CIPHER_ALG);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				return cipher.doFinal(data);
			}
		} catch (Exception e) {
			throw new InvalidStateException("Misconfigured security settings", e);
		}
		// Reached only for a mode value other than the three constants; it sits outside the try,
		// so it is not rewrapped.
		throw new InvalidStateException("Invalid encryption mode: " + mode);
	}
	
	/**
	 * Decrypt the data using the AES algorithm and the provided
	 * encryption password.
	 * @param data byte[] data to decrypt
	 * @param password encryption password.
	 */
	public static final byte[] aesDecrypt(byte[] data, String password) {
			return aesDecrypt(data, buildValid128BitKey(password));
	}	

	/**
	 * Decrypt the data using the AES algorithm and the provided
	 * byte[] encryption password.
	 * @param data byte[] data to decrypt
	 * @param password16Bytes encryption password.
	 */
	public static final byte[] aesDecrypt(byte[] data, byte[] password16Bytes) {
		return doDecrypt(MODE_AES, data, password16Bytes);		
	}	

	/**
	 * Decrypt the data using the Blowfish algorithm and the provided
	 * encryption password.
	 * @param data byte[] data to decrypt
	 * @param password encryption password.
	 */
	public static final byte[] blowfishDecrypt(byte[] data, String password) {
			return blowfishDecrypt(data, buildValid128BitKey(password));
	}	
	
	/**
	 * Decrypt the data using the Blowfish algorithm and the provided
	 * byte[] encryption password.
	 * @param data byte[] data to decrypt
	 * @param password16Bytes encryption password.
	 */
	public static final byte[] blowfishDecrypt(byte[] data, byte[] password16Bytes) {
		return doDecrypt(MODE_BLOWFISH, data, password16Bytes);		
	}

	/**
	 * Decrypt the data using the Blowfish and then AES algorithms
	 * and the provided encryption password.
	 * Reverse roles of AES and Blowfish from when doubleEncrypt(..) was called.
	 * @param data byte[] data to decrypt
	 * @param password encryption password.
	 */
	public static final byte[] doubleDecrypt(byte[] data, String password) {
		return doubleDecrypt(data, buildValid128BitKey(password));
	}		
	
	/**
	 * Decrypt the data using the Blowfish and then AES algorithms
	 * and the provided byte[] encryption password.
	 * Reverse roles of AES and Blowfish from when doubleEncrypt(..) was called.
	 * @param data byte[] data to decrypt
	 * @param password16Bytes encryption password.
	 */
	public static final byte[] doubleDecrypt(byte[] data, byte[] password16Bytes) {
		return doDecrypt(MODE_BOTH, data, password16Bytes);
	}	
	
	private static byte[] doDecrypt(int mode, byte[] data, byte[] password16Bytes) {
		byte[] decodedBytes;
		try {
			// Apply the algorithms in the proper (reverse) order
			if ((mode == MODE_BLOWFISH) || (mode == MODE_BOTH)) {
				SecretKeySpec skeySpec = new SecretKeySpec(password16Bytes, "Blowfish");
				
				Cipher cipher = Cipher.getInstance(BLOWFISH_CIPHER_ALG);
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				// In MODE_BOTH this strips the outer Blowfish layer that doEncrypt applied last.
				decodedBytes = cipher.doFinal(data);
				if (mode == MODE_BLOWFISH)
					return decodedBytes;
				else {
					data = decodedBytes;
					// Switching to MODE_AES makes the AES block below decrypt the Blowfish output,
					// reversing doEncrypt's order.
					mode = MODE_AES;
				}
			}			
			if ((mode == MODE_AES) || (mode == MODE_BOTH)) {
				SecretKeySpec skeySpec = new SecretKeySpec(password16Bytes, "AES");
				
				Cipher cipher = Cipher.getInstance(AES_ECB_CIPHER_ALG);
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				return cipher.doFinal(data);
			}
		} catch (Exception e) {
			// A wrong password usually surfaces here as a padding failure from doFinal, hence the
			// hint in the message.
			throw new InvalidStateException("Error decrypting data.  Verify your password.", e);
		}
		
		// As in doEncrypt, only a mode outside the three constants reaches this line.
		throw new InvalidStateException("Invalid decryption mode: " + mode);
	}	
	
	/**
	 * Change a String of any length to a byte array of
	 * exactly 16 bytes.
	 */
	public static byte[] buildValid128BitKey(String password) {
		// AES only defines 128, 192, and 256 bit key sizes. 128 bits
		// equates to 16 bytes
		int numBytes = 16;
		// Uses the platform default charset, so a password with non-ASCII characters can produce
		// different keys on machines with different defaults.
		byte[] passBytes = password.getBytes();
		int passLen = passBytes.length;
		if (passLen < numBytes) {
			// pad it and make it repeatable!
			byte[] passCpy = new byte[numBytes];
			
			byte pad = (byte)0;
			int i = 0;
			// Copies the password bytes and XORs them together to form the first pad value.
			for (; i < passLen; i++) { 
				passCpy[i] = passBytes[i];
				pad = (byte)(pad ^ passCpy[i]);
			}
			// Fills the remaining positions from pad. At indices divisible by 3, pad is ORed with
			// the byte just written, which equals pad, so pad stays the same; elsewhere it grows
			// by 7 with byte wraparound. For "ab" (0x61, 0x62) pad starts at 3, giving 3 at index
			// 2, 10 at 3 and 4, 17 at 5, and 24 at 6 and 7.
			for (; i < numBytes; i++) {
				passCpy[i] = pad;
				if (i%3 == 0)
					pad = (byte)(pad | passCpy[i]);
				else
					pad += 7;
			}
			passBytes = passCpy;
		}
		else if (passLen > numBytes) {
			// truncate it
			byte[] passCpy = new byte[numBytes];
			// Only the first 16 bytes are kept; a password of exactly 16 bytes is returned as its
			// own byte array without change.
			System.arraycopy(passBytes, 0, passCpy, 0, numBytes);
			passBytes = passCpy;
		}
	
		return passBytes;
	}
	
	/**
	 * Get the 16 byte MD5 Digest of the provided byte[] data.
	 */
	public static byte[] getRawMD5(byte[] data) {
		MessageDigest md5;
		try {
			// The digest is always 16 bytes, the key length the large* methods document for their
			// password.
			md5 = MessageDigest.getInstance("MD5");
			md5.update(data);
			return md5.digest();
	    } catch (Exception e){
	    	throw new InvalidStateException("Error with MD5 digest.", e);
	    }
	}

	/**
	 * For data that can not easily be loaded into a byte[] in memory,
	 * use a stream rather than an ObjectOutputStream to read the file.
	 * This method will pipe the encrypted input stream to the specified
	 * stream.
	 * 
	 * @param streamToDecrypt
	 *            the encrypted input stream
	 * @param out
	 *            the output stream to pipe data to once it is decrypted
	 * @param md5BytesPass
	 *            the pipe encryption password as a 16 byte MD5 Digest
	 */
	public static final void largePasswordDecrypt(InputStream streamToDecrypt,
			OutputStream out, byte[] md5BytesPass) {
		GZIPInputStream gis = null;

		try {
			// do the self-decryption
			SecretKeySpec skeySpec = new SecretKeySpec(md5BytesPass, "RC4");

			// RC4 is a stream cipher, so CipherInputStream can decrypt without knowing the total
			// length or handling padding.
			Cipher cipher = Cipher.getInstance("RC4");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			// The bytes are RC4-decrypted first and then gunzipped, the reverse of
			// largePasswordEncrypt, which compresses before encrypting.
			gis = new GZIPInputStream(new CipherInputStream(streamToDecrypt,
					cipher), 8192);

			ObjectLibrary.pipeStreams(gis, out, 8192, false);
		} catch (Exception e) {
			throw new InvalidStateException(
					"Error decrypting data.  Verify your password.", e);
		} finally {
			// Closing the GZIPInputStream also closes the CipherInputStream and streamToDecrypt
			// beneath it; a close failure is only logged.
			if (null != gis)
				try {
					logger.debug("Closing GZIPInputStream");
					gis.close();
				} catch (IOException ioe) {
					logger.warn("Failed to close GZIPInputStream", ioe);
				}
		}
	}

	/**
	 * For data that can not easily be loaded into a byte[] in memory,
	 * use a stream rather than an ObjectOutputStream to write the file.
	 * This method will pipe the input stream to the specified encrypted
	 * stream.
	 * 
	 * @param streamToCrypt
	 *            the input stream
	 * @param out
	 *            the encrypted output stream once data has been piped
	 * @param md5BytesPass
	 *            the pipe encryption password as a 16 byte MD5 Digest
	 */
	public static final void largePasswordEncrypt(InputStream streamToCrypt,
			OutputStream out, byte[] md5BytesPass) {
		GZIPOutputStream gos = null;

		try {
			// do the encryption
			SecretKeySpec skeySpec = new SecretKeySpec(md5BytesPass, "RC4");

			Cipher cipher = Cipher.getInstance("RC4");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			// Data written to gos is compressed, then encrypted, then written to out.
			gos = new GZIPOutputStream(new CipherOutputStream(out, cipher),
					8192);

			ObjectLibrary.pipeStreams(streamToCrypt, gos, 8192, false);
			// Writes the gzip trailer before close, so a failure to complete the stream is
			// reported through the catch rather than only logged in finally.
			gos.finish();
		} catch (Exception e) {
			throw new InvalidStateException(
					"Misconfigured security settings", e);
		} finally {
			if (null != gos)
				try {
					logger.debug("Closing GZIPOutputStream");
					// Closing also closes the CipherOutputStream, which finishes the cipher, and
					// out itself.
					gos.close();
				} catch (IOException ioe) {
					logger.warn("Failed to close GZIPOutputStream", ioe);
				}
		}
	}  
	
}  // end class Crypt
