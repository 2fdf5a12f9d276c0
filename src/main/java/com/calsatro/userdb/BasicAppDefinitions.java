/*
 * Holds the product constants shared by the UserDB apps and rebuilds the server's RSA public key
 * from the Base64 text embedded here. Subclasses supply the app class names and descriptions,
 * while getVersion is fixed to VERSION for all of them.
 */
package com.calsatro.userdb;

import com.calsatro.common.launcher.AppDefinitions;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

public abstract class BasicAppDefinitions implements AppDefinitions {

	public static  final String PRODUCT_NAME = "CalsaTro UserDB";
	
	public static final String VERSION = "1.0.0";
	
	public final static String PUBLIC_PRIVATE_KEY_ALG = "RSA";

	private static final String SERVER_PUBLIC_KEY = ""+
	"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtSHmf5zenUM6Lxwxd5uTzdmAmR+BeMoe\n"+
	"7lCp3r2wHNMt0u91NmA4uzghVHGg2J6k2rv82efdGDg4msjj3gQIexHNaIIBYUJxGRm9Yr3MOC/k\n"+
	"3A/m9VDo4k56rO1MDgeU8G2UieHycJDwFox4f98oFOt2zhseq7ce2fsaacRvIUOIlH/vHoUYwctP\n"+
	"1TS7KK7VF60Ndt5oUsSnZ6hxnbczflUFwNSTGzlyiDVAExYm/zTRAjtp7QIAnALU5m0IbxY//P6n\n"+
	"GyyYa7lKHXNDQCH8K8c621wJtn2eDVQNTWcVAOwlwNM+JYsFIKdlo9CgN/rStBzrjK6nU0RRalJv\n"+
	"fVMwxwIDAQAB";

	@Override
	public final String getVersion() {
		return VERSION;
	}
	
	/**
	 * Decodes the Base64 text to X.509-encoded bytes and has an RSA KeyFactory turn them into a
	 * PublicKey; a malformed key text surfaces as a checked exception to the caller.
	 */
	public static PublicKey buildServerPublicKey()throws Exception{

		byte[] encKey = Base64.decodeBase64(SERVER_PUBLIC_KEY.getBytes());

		X509EncodedKeySpec pks = new X509EncodedKeySpec(encKey);

		KeyFactory kf = KeyFactory.getInstance(PUBLIC_PRIVATE_KEY_ALG);
		
		return kf.generatePublic(pks);
	}
}
