/*
 * Gives DLCAdminServices a transport-level name and adds no members.
 */
package com.calsatro.d20server.communications.transport;

import com.calsatro.d20server.communications.interfaces.DLCAdminServices;

public interface DLCAdminTransport extends DLCAdminServices {
}
