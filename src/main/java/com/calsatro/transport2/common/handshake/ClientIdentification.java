/*
 * Builds, encrypts and decodes the messages a client uses to identify itself, and keeps the state
 * between them. prepareHandshake picks one of three requests: first contact when there is no
 * session, promotion of an existing session to an identity, or resume. It gzips the request and
 * encrypts it, with the server's RSA key for first contact and with AES under the two-int master
 * secret otherwise. The client then hands the server's reply object to decodeAndCaptureResponse,
 * which stores the session id and server secret. A first-contact request must come before any
 * promotion or resume, since it creates both the session id and the master secret.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.exception.InvalidStateException;
import com.calsatro.common.util.Crypt;
import com.calsatro.transport2.common.CryptKeeper;
import com.calsatro.transport2.common.exceptions.AuthenticationException;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Describes the mechanisms by which a client identifies itself.
 * 
 * An instance of this class potentially contains sensitive username/password
 * information and should be cleared when no longer in use.
 */
public class ClientIdentification implements Serializable {
	private static final long serialVersionUID = 8364619936625809384L;
	
	private static final String ALG_PRNG = "SHA1PRNG";
	/**
	 * One generator shared by all instances, created once when the class loads.
	 */
	private static Random RNG;

	static {
		try {
			RNG = SecureRandom.getInstance(ALG_PRNG);
		}catch(Throwable t) {
			// A failure here aborts class initialisation, so the class cannot be used at all.
			throw new InvalidStateException("Error initializing algorithms.", t);
		}
	}

	public static int getNextRandom() {
		int next;
		while((next = RNG.nextInt()) == 0);
		return next;
	}
	
	/**
	 * Holds the credentials, cookie and master secret outside the serialized state of the
	 * enclosing object.
	 */
	private static class TransientData {
		private Credentials _credentials;
		private String _cookie;
		/**
		 * Two slots: [client secret, server secret]. It stays null until the first
		 * buildHandshakeRequest.
		 */
		private int[] _masterSecret;
		
		private void setCookie(String cookie) {
			_cookie = cookie;
		}

		private void setCredentials(Credentials creds) {
			_credentials = creds;
		}

		private int[] getMasterSecret() {
			return _masterSecret;
		}
				
		private boolean isAnonymous() {
			return (_credentials == null) && (_cookie == null);
		}

		/**
		 * Credentials win over a cookie when both are set; null means anonymous, which
		 * HandshakeRequest.isAnonymous then reports.
		 */
		private Identity buildHandshakeIdentity() {
			Identity id = null;
			if(_credentials != null)
				id = new IdentityCredentials(_credentials);
			else if(_cookie != null)
				id = new IdentityCookie(_cookie);
			return id;
		}

		private HandshakeRequest buildHandshakeRequest(int cSecret) {
			// Every first-contact request replaces the secret, with the server slot 0 until
			// updateServerSecret runs.
			_masterSecret = new int[]{cSecret, 0};
			return new HandshakeRequest(cSecret, buildHandshakeIdentity());
		}
		
		private HandshakePromotionRequest buildHandshakePromotion(String sessionID) throws AuthenticationException {
			Identity id = buildHandshakeIdentity();
			if(id == null)
				throw new AuthenticationException("Missing credentials. Cannot promote connection.");
			return new HandshakePromotionRequest(sessionID, id);
		}

		/**
		 * Leaves the holder anonymous again, so setCredentials may be called once more.
		 */
		private void autheticationFailure() {
			_credentials = null;
			_cookie = null;
		}
		
		private void updateServerSecret(int sSecret) {
			// Writes into the same array that getMasterSecret hands out, so callers holding it see
			// the new value.
			_masterSecret[1] = sSecret;
		}
	}
	
	private            short _reqNum;
	private           String _sessionID;
	private           byte[] _handshakeData;
	private          boolean _encryptedWithMaster;
	
	private           Object _extraRequestData;
	private           Object _extraResponseData;
	
	/**
	 * Transient and set by an instance initialiser, which deserialization does not run, so on a
	 * received copy this field is null.
	 */
	private final transient TransientData _transient;
	{ _transient = new TransientData(); }
	
	public final void setHandshakeData(byte[] handshakeData) {
		_handshakeData = handshakeData;
	}
	
	public final void prepareHandshake(
			short reqNum, 
			PublicKey serverPubKey,
			Object extraRequestData,
			boolean reconnect) throws AuthenticationException {
		_reqNum = reqNum;
		_handshakeData = null;
		try {
			Handshake handshake;
			// Resume drops the extra request data and sends only the session id.
			if(reconnect) {
				if(_sessionID == null)
					throw new AuthenticationException("Cannot Resume a connection without a session");
				_extraRequestData = null;
				handshake = new HandshakeResumeRequest(_sessionID);
				_encryptedWithMaster = true;
			}else if(_sessionID == null) {
				_extraRequestData = extraRequestData;
				int cSecret = getNextRandom();
				handshake = _transient.buildHandshakeRequest(cSecret);
				_encryptedWithMaster = false;
			}else {
				_extraRequestData = extraRequestData;
				handshake = _transient.buildHandshakePromotion(_sessionID);
				_encryptedWithMaster = true;
			}
			
			// Resume and promotion are encrypted with the master secret agreed during the earlier
			// first contact.
			if(_encryptedWithMaster) {
				int[] masterSecret = _transient.getMasterSecret();
				byte[] zippedHandshake = ObjectLibrary.gzipObject(handshake);
				_handshakeData = CryptKeeper.aesEncrypt(zippedHandshake, masterSecret);
			}else {
				byte[] zippedHandshake = ObjectLibrary.gzipObject(handshake);
				_handshakeData = Crypt.rsaEncryptData(zippedHandshake, serverPubKey);
			}
		}catch(Exception ex) {
			// The missing-session and missing-credentials exceptions thrown above are also caught
			// here and come out wrapped in this one.
			throw new AuthenticationException("Error encrypting handshake.", ex);
		}
	}
	
	/**
	 * Server-side decode for first contact only, when isEncryptedWithMaster is false; the result
	 * is always a HandshakeRequest.
	 */
	public final Handshake decodeHandshakeRequest(PrivateKey serverPrivKey) throws AuthenticationException {
		try {
			byte[] zippedHandshake = Crypt.rsaDecryptData(_handshakeData, serverPrivKey);
			return (HandshakeRequest) ObjectLibrary.gunzipObject(zippedHandshake);
		}catch(Exception ex) {
			throw new AuthenticationException("Error decrypting handshake.", ex);
		}
	}
	
	/**
	 * Server-side decode for resume and promotion; the caller casts to the concrete request type.
	 */
	public final Handshake decodeHandshakeRequest(int[] masterSecret) throws AuthenticationException {
		try {
			byte[] zippedHandshake = CryptKeeper.aesDecrypt(_handshakeData, masterSecret);
			return (Handshake) ObjectLibrary.gunzipObject(zippedHandshake);
		}catch(Exception ex) {
			throw new AuthenticationException("Error decrypting handshake.", ex);
		}
	}
	
	public final boolean isEncryptedWithMaster() {
		return _encryptedWithMaster;
	}

	/**
	 * Called on the client's own instance with the server's reply object. For first contact the
	 * reply is decrypted under {cSecret, 0}, because the server secret is not known yet.
	 */
	public final void decodeAndCaptureResponse(ClientIdentification fromServerResponseID) throws AuthenticationException {
		try {
			byte[] encrypted = fromServerResponseID._handshakeData;
			byte[] zippedData = CryptKeeper.aesDecrypt(encrypted, _transient.getMasterSecret());
			HandshakeResumePromotionResponse hRes = (HandshakeResumePromotionResponse) ObjectLibrary.gunzipObject(zippedData);
			// Only a first-contact reply carries a session id; resume and promotion replies carry
			// only the server secret.
			if(hRes instanceof HandshakeResponse)
				_sessionID = ((HandshakeResponse)hRes).getSessionID();
			// getSSecret checks the reply's age first, so a stale reply throws and the secret
			// stays unchanged.
			_transient.updateServerSecret(hRes.getSSecret());
			clearHandshakeData();
		}catch(Exception ex) {
			throw new AuthenticationException("Error decrypting handshake response.", ex);
		}
	}
	
	/**
	 * Make sure to call this when the handshakeData is no longer needed.
	 */
	public final void clearHandshakeData() {
		// -1 marks that no request is pending.
		_reqNum = -1;
		_handshakeData = null;
	}

	
	/**
	 * A handshake has been sent out without an error, yet this ClientIdentification instance has
	 * been rejected by the server.  It's important to clear all sensitive
	 * information so that it's not available for malicious reuse.
	 */
	public final void autheticationFailure() {
		_transient.autheticationFailure();
		clearHandshakeData();
	}

	public final synchronized boolean isAnonymous() {
		// A deserialized copy has no transient holder, so it always counts as anonymous.
		return (_transient == null) || (_transient.isAnonymous());
	}
	
	/**
	 * Credentials can be set only while anonymous, and null is refused.
	 */
	private void verifyCanSetCreds(Object creds) {
		if(!isAnonymous())
			throw new InvalidStateException("Cannot change credentials once set.");
		
		if(creds == null)
			throw new InvalidStateException("Cannot set null credentials.");
	}
		
	public final synchronized void setCredentials(String cookie) {
		verifyCanSetCreds(cookie);
		_transient.setCookie(cookie);
		clearHandshakeData();
	}

	public final synchronized void setCredentials(Credentials credentials) {
		verifyCanSetCreds(credentials);
		_transient.setCredentials(credentials);
		clearHandshakeData();
	}

	@Override
	public final String toString() {
		// Prints only the request number and anonymity, never a cookie or credentials.
		return "ClientIdentification (req #"+_reqNum+"); isAnon: "+isAnonymous();
	}

	public final String getSessionID() {
		return _sessionID;
	}
	
	public final int[] getMasterSecret() {
		// Returns the live array, or null on a deserialized copy or before the first handshake.
		return (_transient == null)? null : _transient.getMasterSecret();
	}

	public final short getRequestNumber() {
		return _reqNum;
	}
	
	public final Object getExtraRequestData() {
		return _extraRequestData;
	}
	
	public final Object getExtraResponseData() {
		return _extraResponseData;
	}
	
	public final void setExtraRequestData(Object extraRequestData) {
		_extraRequestData = extraRequestData;
	}
	
	public final void setExtraResponseData(Object extraResponseData) {
		_extraResponseData = extraResponseData;
	}
}
