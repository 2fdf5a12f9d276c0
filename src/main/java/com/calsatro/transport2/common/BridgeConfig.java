/*
 * Holds one exposure rule: the role allowed to call, the interface whose public methods are
 * published, and the object those calls are invoked on; AbstractDispatcher reads all three when
 * building its method map.
 */
package com.calsatro.transport2.common;

public class BridgeConfig {

	/**
	 * A mapping that includes this role skips the dispatcher's role check entirely.
	 */
	public static final String ROLE_ANONYMOUS = "ROLE_ANONYMOUS";

	public BridgeConfig(){}
	
	public BridgeConfig(String role, Class interfazz, Object bridge) {
		_role = role;
		_interface = interfazz;
		_bridge = bridge;
	}
	
	private String _role;
	private Class _interface;
	private Object _bridge;
	
	public String getRole() {
		return _role;
	}
	
	public void setRole(String role) {
		_role = role;
	}
	
	public void setInterface(Class interfazz) {
		_interface = interfazz;
	}
	
	public Class getInterface() {
		return _interface;
	}
	
	public void setBridge(Object bridge) {
		_bridge = bridge;
	}
	
	public Object getBridge() {
		return _bridge;
	}



}
