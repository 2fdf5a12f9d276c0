/*
 * Shared service constants: acknowledgement text, request parameter keys and status codes sent as
 * bytes.
 */
package com.calsatro.license;

public final class ServiceConstants
{
	public static final String ACK_STRING = "ok";
	
	public static final String METHOD_KEY = "m", PARAM_KEY = "p";
	
	public static final byte SUCCESS_CODE = 0,
						FAILURE_CODE = -1,
						DOS_DETECTED_CODE = -9;

	private ServiceConstants(){}//Preventing all instances
}
