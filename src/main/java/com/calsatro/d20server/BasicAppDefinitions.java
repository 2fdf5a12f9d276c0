/*
 * Holds product constants shared by the launcher definitions and rebuilds the server's RSA public
 * key from embedded Base64 text. Subclasses supply the app class names and their descriptions.
 */
package com.calsatro.d20server;

import com.calsatro.common.launcher.AppDefinitions;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

public abstract class BasicAppDefinitions implements AppDefinitions
	{
		public static final String PRODUCT_NAME="D20Server";
		public static final String VERSION="1.0.0";
	
	public final String getVersion() { return VERSION; }

		public static final String PUBLIC_PRIVATE_KEY_ALG="RSA";
		/**
		 * Base64 text of an X.509-encoded RSA public key. The embedded line breaks lie outside the
		 * Base64 alphabet, and the Apache Commons decoder skips them.
		 */
		private static final String SERVER_PUBLIC_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtSHmf5zenUM6Lxwxd5uTzdmAmR+BeMoe"+
                                                      "\n7lCp3r2wHNMt0u91NmA4uzghVHGg2J6k2rv82efdGDg4msjj3gQIexHNaIIBYUJxGRm9Yr3MOC/k"+
                                                      "\n3A/m9VDo4k56rO1MDgeU8G2UieHycJDwFox4f98oFOt2zhseq7ce2fsaacRvIUOIlH/vHoUYwctP"+
                                                      "\n1TS7KK7VF60Ndt5oUsSnZ6hxnbczflUFwNSTGzlyiDVAExYm/zTRAjtp7QIAnALU5m0IbxY//P6n"+
                                                      "\nGyyYa7lKHXNDQCH8K8c621wJtn2eDVQNTWcVAOwlwNM+JYsFIKdlo9CgN/rStBzrjK6nU0RRalJv"+
                                                      "\nfVMwxwIDAQAB";


		/**
		 * Decodes the embedded text, wraps the bytes in an X.509 key spec and has the RSA key
		 * factory build the key. A malformed key or a missing algorithm comes out as the thrown
		 * exception.
		 */
		public static PublicKey buildServerPublicKey() throws Exception
			{
				final byte[] encKey=Base64.decodeBase64(SERVER_PUBLIC_KEY.getBytes());
				
				final X509EncodedKeySpec pks=new X509EncodedKeySpec(encKey);
				
				final KeyFactory kf=KeyFactory.getInstance(PUBLIC_PRIVATE_KEY_ALG);

				return kf.generatePublic(pks);
			}
	}
