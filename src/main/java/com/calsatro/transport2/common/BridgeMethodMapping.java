/*
 * Ties one remotely callable method name to its Method, the bridge object that runs it and the
 * roles allowed to call it. Mappings are created and merged while AbstractDispatcher builds its
 * map, then finalizeRoles runs once. After that, checkMethodAccess decides for each request
 * whether the caller may use the method.
 */
package com.calsatro.transport2.common;

import com.calsatro.common.exception.InvalidStateException;
import com.calsatro.transport2.common.exceptions.AuthorizationException;

import java.lang.reflect.Method;
import java.util.Arrays;

import javolution.util.FastComparator;
import javolution.util.FastSet;

public class BridgeMethodMapping {
	
	private Method _method;
	private Object _bridge;
	private FastSet _roles;
	private String _singleRole;

	public BridgeMethodMapping(Method method, Object bridge, String role) {	
		_method = method;
		_bridge = bridge;
		// Roles are interned on insert and the set ignores duplicates, so two configs granting the
		// same role leave one entry.
		_roles = new FastSet().setValueComparator(FastComparator.STRING);
		addRole(role);
	}
	
	private void addRole(String role) {
		_roles.add(role.intern());
	}
	
	/**
	 * With exactly one role, that role moves to _singleRole and the set is emptied, so allowsRole
	 * can compare by reference; this works because stored roles and ROLE_ANONYMOUS are interned
	 * strings. With any other count, the set is used.
	 */
	protected void finalizeRoles() {
		if(_roles.size() == 1) {
			_singleRole = ((String)_roles.valueOf(_roles.head().getNext())).intern();
			_roles.clear();
		}else
			_singleRole = null;
	}
	
	protected Object getBridge() {
		return _bridge;
	}
	
	/**
	 * A second declaration is accepted only if it names the same bridge instance and identical
	 * parameter types, and then it just adds its role. Otherwise an InvalidStateException lists
	 * both parameter lists and bridge classes, e.g. "param mismatch&bridge mismatch" when both
	 * differ.
	 */
	protected void merge(Method otherMethod, Object otherBridge, String otherRole) {
		Class[] params = _method.getParameterTypes();
		Class[] otherPrams = otherMethod.getParameterTypes();
		
		boolean bridgeMismatch = (_bridge != otherBridge);
		boolean paramMismatch = !Arrays.equals(params, otherPrams);
		
		if(bridgeMismatch || paramMismatch) {
			StringBuilder buf = new StringBuilder(128);
			buf.append("Invalid duplicate method '").append(otherMethod.getName()).append("' detected. Reason: ");
			if(paramMismatch)
				buf.append("param mismatch");
			if(bridgeMismatch) {
				if(paramMismatch) buf.append('&');
				buf.append("bridge mismatch");
			}
			buf.append(". Params (");
			for(int j=0; j<params.length; j++) {
				buf.append(params[j].getName());
				if(j<(params.length-1))
					buf.append(", ");
			}
			buf.append(") on bridge: ").append(_bridge.getClass().toString());
			buf.append("  conflict with Params (");
			for(int j=0; j<otherPrams.length; j++) {
				buf.append(otherPrams[j].getName());
				if(j<(otherPrams.length-1))
					buf.append(", ");
			}
			buf.append(") on bridge: ").append(otherBridge.getClass().toString());
			throw new InvalidStateException(buf.toString());
		}else {
			addRole(otherRole);
		}
	}
	
	private boolean allowsRole(String role) {
		if(_singleRole == null)
			return _roles.contains(role);
		else
			return (_singleRole == role);
	}
	
	/**
	 * Anonymous methods are returned without asking the dispatcher; otherwise the subclass's
	 * checkRoleAccess must return normally for the method to be handed back.
	 */
	protected Method checkMethodAccess(AbstractDispatcher dispatcher) throws AuthorizationException {	
		if(allowsRole(BridgeConfig.ROLE_ANONYMOUS))
			return _method;
		
		if(_singleRole == null)
			dispatcher.checkRoleAccess(_roles);
		else
			dispatcher.checkRoleAccess(_singleRole);
		
		return _method;
	}



}
