/*
 * Declares the calls sent to one player's client; each can fail with a TransportException from the
 * transport layer.
 */
package com.calsatro.d20.common.transport;

import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.util.CryptPacket;

import java.util.List;

public interface PCRemote_DMToIndividualPC {
	void discreteMessage(String pMessage) throws TransportException;

	CryptPacket fetchCryptPacket() throws TransportException;

	void creatureAction(Long id, String pcID) throws TransportException;

	void moveTransition(List roomKeys, String atmoID) throws TransportException;
}
