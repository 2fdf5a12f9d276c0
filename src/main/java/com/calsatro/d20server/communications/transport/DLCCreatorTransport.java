/*
 * Gives DLCCreatorServices a transport-level name and adds no members.
 */
package com.calsatro.d20server.communications.transport;

import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;

public interface DLCCreatorTransport extends DLCCreatorServices {
}
