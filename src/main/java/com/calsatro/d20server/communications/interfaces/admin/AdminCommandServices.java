/*
 * Lets an administrator list the command descriptions, run a command line, and continue a run by
 * passing the user's input together with the CmdContinuation taken from the previous CmdResponse.
 */
package com.calsatro.d20server.communications.interfaces.admin;

import com.calsatro.d20server.communications.messages.CmdContinuation;
import com.calsatro.d20server.communications.messages.CmdResponse;
import com.calsatro.transport2.common.exceptions.TransportException;

public interface AdminCommandServices {

	String getAdminCommandDescriptions() throws TransportException;

	CmdResponse invokeAdminCommand(String cmd) throws TransportException;

	CmdResponse invokeAdminCommandCont(String input, CmdContinuation continuation) throws TransportException;

}
