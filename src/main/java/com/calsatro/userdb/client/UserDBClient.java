/*
 * Runs the UserDB client. main hands this class and a ClientAppDefinitions to the generic
 * launcher. initApp builds a TransportClient configured with the server public key, stub, callback
 * bridge and server locator, then creates and initializes the GUI around it. shutdownApp stops the
 * GUI before logging off and shutting down the transport. Any throwable escaping launch shows a
 * fatal error message and exits with -1.
 */
package com.calsatro.userdb.client;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.launcher.GenericApp;
import com.calsatro.d20server.client.ServerLocatorImpl;
import com.calsatro.transport2.client.ClientConfig;
import com.calsatro.transport2.client.TransportClient;
import com.calsatro.userdb.BasicAppDefinitions;
import com.calsatro.userdb.client.gui.GUILifecycle;
import com.calsatro.userdb.client.gui.GlavsGhettoUserDBClientGUI;
import com.calsatro.userdb.client.transport.BridgeFromServer;
import com.calsatro.userdb.client.transport.ServerStub;
import com.calsatro.userdb.communications.interfaces.UpdateHandler;

import java.security.PublicKey;

public final class UserDBClient extends GenericApp
{
	
	//----------------------------------
	// Fields
	//----------------

	private GUILifecycle _gui;
	private TransportClient _transportClient;
	
	//----------------------------------
	// Methods
	//----------------
	
	private TransportClient constructTransportClient(ServerLocatorImpl serverLocator)throws Exception{
		PublicKey pubKey = BasicAppDefinitions.buildServerPublicKey();
		ClientConfig config = new ClientConfig(getVersion());
		config.setServerCallbackInterface(UpdateHandler.class);

		config.setServerStub(new ServerStub());
		
		config.setServerCallbackBridge(new BridgeFromServer());
		
		config.setServerPublicKey(pubKey);
		
		config.setServerLocator(serverLocator);
		
		return new TransportClient(config);
	}

	@Override
	protected void initApp()
	throws Throwable
	{					
		ServerLocatorImpl serverLocator = new ServerLocatorImpl();
		
		// The transport must exist before the GUI, because the GUI receives it in its constructor.
		this._transportClient = constructTransportClient(serverLocator);
		
		this._gui = new GlavsGhettoUserDBClientGUI(this, _transportClient);
		this._gui.initialize();
	}
	
	@Override
	protected final  void shutdownApp()
	throws Throwable
	{
		// Both fields are null-checked because initApp may have failed part way, leaving either
		// one unset.
		if (null!=this._gui)
			this._gui.shutdown();
				
		if (null!=this._transportClient) {
			this._transportClient.loggoffAndShutdown();
			// Clearing the field makes a later shutdownApp call skip the logoff.
			this._transportClient = null;
		}
	}
	
	///////////////////////////////////////////////////////////////

	public static final void main(String[] args)
	{
		try
		{
			appMain(args, UserDBClient.class, new ClientAppDefinitions() );
		}
		catch (Throwable t)
		{
			// The separator is used twice so a blank line sits between the heading and the
			// collapsed exception message.
			String linSep = System.getProperty("line.separator");
			displayFatalErrorMessage(true,"Fatal Error in CalsaTro UserDB Client!"+linSep+linSep+ ObjectLibrary.buildCollapsedExceptionMessage(t), t);
			exit(-1);
		}
	}
}
