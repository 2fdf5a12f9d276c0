/*
 * Gives the launcher one client application, the D20ServerClient class, along with its display
 * description.
 */
package com.calsatro.d20server.client;

import com.calsatro.d20server.BasicAppDefinitions;

public class ClientAppDefinitions extends BasicAppDefinitions
	{
		protected ClientAppDefinitions() {}
	
	
		/**
		 * Index-parallel with CLIENT_APP_DESC, so entry 0 here is described by entry 0 there.
		 */
		private static final String[] CLIENT_APP_CLASS_NAME=new String[] { D20ServerClient.class.getName() };
		private static final String[] CLIENT_APP_DESC=new String[] { "D20Server Client" };


		public final String[] getAppClassNames()
			{
				return CLIENT_APP_CLASS_NAME;
			}


		public final String[] getAppDescriptions()
			{
				return CLIENT_APP_DESC;
			}


	}
