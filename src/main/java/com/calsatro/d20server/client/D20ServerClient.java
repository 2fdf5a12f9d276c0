/*
 * Starts the D20Server client. main hands the app class and its definitions to the launcher, and
 * initApp then builds the transport client, the GUI and the callback bridge. Server callbacks pass
 * from the transport through the bridge into the GUI. shutdownApp closes the GUI before logging
 * off the transport.
 */
package com.calsatro.d20server.client;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.launcher.GenericApp;
import com.calsatro.d20server.BasicAppDefinitions;
import com.calsatro.d20server.client.gui.GlavsGhettoD20ServerClientGUI;
import com.calsatro.d20server.client.transport.BridgeFromServer;
import com.calsatro.d20server.client.transport.ServerStub;
import com.calsatro.d20server.communications.interfaces.UpdateHandler;
import com.calsatro.transport2.client.ClientConfig;
import com.calsatro.transport2.client.TransportClient;
import com.calsatro.userdb.client.gui.GUILifecycle;

import java.security.PublicKey;

public final class D20ServerClient extends GenericApp
	{
		private TransportClient _transportClient;


		private GUILifecycle _gui;


		@Override
		protected void initApp() throws Throwable 
		{
			final ServerLocatorImpl serverLocator = new ServerLocatorImpl();
			final BridgeFromServer bridge=new BridgeFromServer();
			
			// The locator and the bridge must exist first because the config built here embeds
			// both. A key or config failure propagates out of initApp.
			_transportClient=constructTransportClient(serverLocator, bridge);
			
			_gui=new GlavsGhettoD20ServerClientGUI(D20ServerClient.this, _transportClient);
				
			// The GUI is wired in only after it exists, so callbacks that arrive earlier reach a
			// bridge with no handler. The cast fails if the GUI class does not implement
			// UpdateHandler.
			bridge.setUpdateHandler((UpdateHandler) _gui);
				
			_gui.initialize();
		}


		private TransportClient constructTransportClient(ServerLocatorImpl serverLocator, BridgeFromServer bridge) throws Exception
			{
				final PublicKey pubKey=BasicAppDefinitions.buildServerPublicKey();
				
				final ClientConfig config=new ClientConfig(getVersion());
				
				config.setServerCallbackInterface(UpdateHandler.class);
				
				config.setServerStub(new ServerStub());
				
				config.setServerCallbackBridge(bridge);
				
				config.setServerPublicKey(pubKey);
				
				config.setDefaultMethodSecurity(true);

				config.setServerLocator(serverLocator);
	
				return new TransportClient(config);
			}


		@Override
		protected final void shutdownApp() throws Throwable
			{
				// The null checks cover a shutdown after initApp failed partway. Clearing the
				// field keeps a second shutdown from logging off twice.
				if(_gui!=null) _gui.shutdown();
				
				if(_transportClient!=null)
					{
						_transportClient.loggoffAndShutdown();
						
						_transportClient=null;
					}
			}
		

		
		public static final void main(String[] args)
			{
				try
					{
						D20ServerClient.appMain(args, D20ServerClient.class, new ClientAppDefinitions());
					}
				catch(Throwable t)
					{
						String linSep=System.getProperty("line.separator");
						// Any launch failure shows a heading, a blank line and the collapsed
						// exception chain, then exits with status -1.
						displayFatalErrorMessage(true,"Fatal Error in D20Server Client!"+linSep+linSep+ObjectLibrary.buildCollapsedExceptionMessage(t),t);
						
						exit(-1);
					}
			}
	}
