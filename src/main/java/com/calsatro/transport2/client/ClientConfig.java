/*
 * Mutable holder of client settings: version, server locator, callback interface and bridge, stub,
 * credentials, server public key, default method security and exception classes to filter. The
 * constructor installs a localhost locator and non-secure method security and leaves everything
 * else null. Every setter stores the given reference as is, with no checks.
 */
package com.calsatro.transport2.client;

import com.calsatro.transport2.common.CommonProperties;
import com.calsatro.transport2.common.handshake.Credentials;

import java.security.PublicKey;
import java.util.List;

public class ClientConfig {

	/**
	 * Locates a hard coded {@link ServerLocation}. This locator is used by
	 * default in the {@link ClientConfig} if a custom {@link ServerLocator}
	 * has not been specified.
	 */
	private static final ServerLocator LOCALHOST_LOCATOR = new ServerLocator() {

		public final ServerLocation locateServer() {
			return new ServerLocation() {
				
				public String getHost() {
					return "127.0.0.1";
				}
				
				public int getPort() {
					return CommonProperties.DEFAULT_PORT;
				}
			};
		}
	};

	private String _version;

	private ServerLocator _serverLocator;

	private Class _serverCallbackInterface;

	private Object _serverCallbackBridge;

	private BaseServerStub _serverStub;

	private Credentials _credentials;

	private PublicKey _serverPublicKey;
	
	private boolean _defaultMethodSecurity;

	/**
	 * Handed by ClientDispatcher to its AbstractDispatcher base; null until set.
	 */
	private List<Class> _filteredExceptionClasses;

	/**
	 * Only the version comes from the caller, so a custom ServerLocator must be set afterwards to
	 * reach anything but the local default port.
	 */
	public ClientConfig(String version) {
		this._version = version;
		this._serverLocator = LOCALHOST_LOCATOR;
		// Default is non-secure
		this._defaultMethodSecurity = false;
		this._serverCallbackInterface = null;
		this._serverCallbackBridge = null;
		this._serverStub = null;
		this._credentials = null;
		this._serverPublicKey = null;
		this._filteredExceptionClasses = null;
	}
	
	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		this._version = version;
	}

	public ServerLocator getServerLocator() {
		return _serverLocator;
	}

	/**
	 * Passing null replaces the localhost default with null; nothing here falls back to
	 * LOCALHOST_LOCATOR again.
	 */
	public void setServerLocator(ServerLocator serverLocator) {
		this._serverLocator = serverLocator;
	}

	public boolean getDefaultMethodSecurity() {
		return _defaultMethodSecurity;
	}

	public void setDefaultMethodSecurity(boolean defaultMethodSecurity) {
		this._defaultMethodSecurity = defaultMethodSecurity;
	}

	public Credentials getCredentials() {
		return _credentials;
	}

	public void setCredentials(Credentials credentials) {
		this._credentials = credentials;
	}

	public Object getServerCallbackBridge() {
		return _serverCallbackBridge;
	}

	public void setServerCallbackBridge(Object serverCallbackBridge) {
		this._serverCallbackBridge = serverCallbackBridge;
	}

	public Class getServerCallbackInterface() {
		return _serverCallbackInterface;
	}

	public void setServerCallbackInterface(Class serverCallbackInterface) {
		this._serverCallbackInterface = serverCallbackInterface;
	}

	public BaseServerStub getServerStub() {
		return _serverStub;
	}

	public void setServerStub(BaseServerStub serverStub) {
		this._serverStub = serverStub;
	}
	
	public PublicKey getServerPublicKey() {
		return _serverPublicKey;
	}

	public void setServerPublicKey(PublicKey serverPublicKey) {
		this._serverPublicKey = serverPublicKey;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this configuration.
	 */
	public List<Class> getFilteredExceptionClasses() {
		return _filteredExceptionClasses;
	}

	public void setFilteredExceptionClasses(List<Class> filteredExceptionClasses) {
		this._filteredExceptionClasses = filteredExceptionClasses;
	}
}
