/*
 * Finds the host and port of the D20Server for the transport client. Two system properties can
 * name both directly. Otherwise a locator file fetched over HTTPS supplies "host:port" text, and
 * any failure falls back to a built-in default.
 */
package com.calsatro.d20server.client;

import com.calsatro.transport2.client.ServerLocator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerLocatorImpl implements ServerLocator
	{
		private final static Log logger = LogFactory.getLog(ServerLocatorImpl.class);

		private static final String LOCATOR_HOST_OVERRIDE = "d20ServerHostOverride";
		private static final String LOCATOR_PORT_OVERRIDE = "d20ServerPortOverride";
		private static final String SERVER_LOCATOR = "http://gameserver.example/d20Server.locator";
		private static final String SECURE_SERVER_LOCATOR = "https://gameserver.example/d20Server.locator";


		@Override
		public ServerLocation locateServer()
			{
				// The lookup runs once per call, and the anonymous location only serves that fixed
				// result.
				final Loc loc=locatD20Server();
				return new ServerLocation()
					{
						@Override
						public String getHost()
							{
								return loc._host;
							}

						@Override
						public int getPort()
							{
								return loc._port;
							}
					};
			}


		private static class Loc
			{
				private final String _host;
				private final int _port;


				private Loc(String host, int port)
					{
						_host=host;
						_port=port;
					}
			}


		private static Loc locatD20Server()
			{
				StringBuilder content = new StringBuilder();
			    try
			    {
			        String hostOverride = System.getProperty(LOCATOR_HOST_OVERRIDE);

					String portOverride = System.getProperty(LOCATOR_PORT_OVERRIDE);
			    	// Both properties must be set; with only one, the web lookup is used. A port
			    	// that is not a number throws and lands on the default.
			    	if(hostOverride != null && portOverride != null)
			    	{
						logger.info("Using d20Server overrides: " + hostOverride +":"+portOverride);
			    		return new Loc(hostOverride.trim(),Integer.parseInt(portOverride.trim()));
			    	}
			    	else
			    	{
						logger.info("Looking up d20Server location...");
						
						// locate the server from a file on the web
						URL url = new URL(SECURE_SERVER_LOCATOR);
						URLConnection urlConnection = url.openConnection();
	
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						
						String line;
						// Lines are joined without separators, so a file holding "alpha:" and then
						// "9000" on the next line reads as "alpha:9000".
						while ((line = bufferedReader.readLine()) != null)
						{
							content.append(line);
						}
						bufferedReader.close();
	
						String location = "gameserver.example:8034";
						if(!content.toString().isEmpty())
						{
							location = content.toString();
						}
						
						// The text is split at the first colon, so "alpha:9000" gives host "alpha"
						// and port 9000. Text with no colon makes substring(0,-1) throw, which
						// falls back to the default.
						int split = location.indexOf(':');
						final Loc loc=new Loc(new String(location.substring(0,split)),Integer.parseInt(location.substring(split + 1)));
						logger.info("Located d20Server location: "+location);
						return loc;
			    	}
			    }
			    catch (Exception e)
			    {
					// Any exception, whether from the network, number parsing or substring, yields
					// the built-in default host and port.
					return new Loc("gameserver.example",8034);
			    }
			}


		}
