/*
 * Adds nothing of its own and passes the username and admin flag to CalsatroUserHomeDetails.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.userdb.communications.messages.CalsatroUserHomeDetails;

import java.io.Serializable;

public class UserHomeDetails extends CalsatroUserHomeDetails implements Serializable {
    
    public UserHomeDetails(String username, boolean isAdmin) {
        super(username,isAdmin);
    }
    
}
