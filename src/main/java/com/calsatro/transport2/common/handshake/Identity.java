/*
 * Common base for the two identity kinds a handshake can carry.
 */
package com.calsatro.transport2.common.handshake;

import java.io.Serializable;

public abstract class Identity implements Serializable {
}
