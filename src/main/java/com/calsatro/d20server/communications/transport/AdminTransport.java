/*
 * Merges the userdb admin transport contract with AdminCommandServices into one interface with no
 * members of its own.
 */
package com.calsatro.d20server.communications.transport;

import com.calsatro.d20server.communications.interfaces.admin.AdminCommandServices;

public interface AdminTransport extends com.calsatro.userdb.communications.transport.AdminTransport, AdminCommandServices {
}
