package com.calsatro.userdb.communications.transport;

import com.calsatro.userdb.communications.interfaces.admin.ServerConfigServices;

/**
 * Calls open to an administrator.
 */
public interface AdminTransport extends ServerConfigServices {

}
