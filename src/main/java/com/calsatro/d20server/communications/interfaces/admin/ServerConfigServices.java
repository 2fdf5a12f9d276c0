/*
 * Re-exports the user database's admin ServerConfigServices here and adds no members.
 */
package com.calsatro.d20server.communications.interfaces.admin;

public interface ServerConfigServices extends com.calsatro.userdb.communications.interfaces.admin.ServerConfigServices {

}
