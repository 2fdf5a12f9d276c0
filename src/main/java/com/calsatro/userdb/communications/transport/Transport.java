package com.calsatro.userdb.communications.transport;

import com.calsatro.userdb.communications.interfaces.CalsatroUserHomeServices;

/**
 * Calls open to a signed-in user.
 */
public interface Transport extends CalsatroUserHomeServices {

}
