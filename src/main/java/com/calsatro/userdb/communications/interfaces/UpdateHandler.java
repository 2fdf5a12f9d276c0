package com.calsatro.userdb.communications.interfaces;

/**
 * Callbacks from the user database server to its clients; the plain user database sends none.
 */
public interface UpdateHandler {

}
