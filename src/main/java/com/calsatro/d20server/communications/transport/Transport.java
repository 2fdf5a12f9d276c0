/*
 * Combines the userdb Transport contract with the user home, gold and catalog service interfaces
 * into one type that declares nothing of its own.
 */
package com.calsatro.d20server.communications.transport;

import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.interfaces.GoldServices;
import com.calsatro.d20server.communications.interfaces.UserHomeServices;

public interface Transport extends
                             com.calsatro.userdb.communications.transport.Transport,
                             UserHomeServices,
                             GoldServices,
                             CatalogServices
{
}
