/*
 * Extends the userdb anonymous transport contract without adding any members.
 */
package com.calsatro.d20server.communications.transport;

public interface AnonymousTransport extends com.calsatro.userdb.communications.transport.AnonymousTransport {

}
