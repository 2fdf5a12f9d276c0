/*
 * Contract for fetching from a server a manifest checked against an MD5, and raw entity bytes by
 * category and ID.
 */
package com.calsatro.res;

import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;

public interface RESRemote
{
    ManifestData fetchManifest(final String serverName, final String username, final String password, final String checkMD5) throws IOException, TransportException;

    byte[] fetchEntityData(String category, short ID)
            throws IOException, UnknownEntityException, TransportException;
}
