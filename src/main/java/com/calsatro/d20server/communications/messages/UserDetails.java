/*
 * Serializable id, username and email for one user, ordered by username.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public class UserDetails implements Serializable, Comparable {
    
    private int _id;
    private String _username;
    private String _email;
    
    public UserDetails(int id, String username, String email) {
        _id = id;
        _username=username;
        _email=email;
    }
    
    public String getEmail() {return _email;}
    
    public int getID() {
        return _id;
    }
    
    public String getUsername() {
        return _username;
    }

    /**
     * Uses the case-sensitive natural String order of usernames; other must be a UserDetails, or
     * the cast throws ClassCastException.
     */
    public int compareTo(Object other) {
        return _username.compareTo(((UserDetails)other)._username);
    }
    
}
