/*
 * Receives incoming DispatchObjects on a ThreadedQueue and routes each one by type. Requests are
 * run against bridge objects and answered. Responses go to the RemoteInvocationBridge stored in
 * the BridgeTable under their request number, and all other types go to the subclass through
 * handleOther. At construction, every public method of each configured interface is indexed by
 * name into a BridgeMethodMapping, so a request only has to name a method. A request then passes
 * through decoding with the master secret, method lookup, role check, reflective invocation and
 * response encoding, and a failure at any stage becomes an ExceptionResponse sent back through the
 * AbstractTransmitter.
 */
package com.calsatro.transport2.common;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.threading.threadedqueue.ThreadedQueue;
import com.calsatro.transport2.common.exceptions.AuthorizationException;
import com.calsatro.transport2.common.exceptions.RemoteException;
import com.calsatro.transport2.common.exceptions.TransportException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javolution.util.FastComparator;
import javolution.util.FastMap;
import javolution.util.FastSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDispatcher extends ThreadedQueue {

	/** Logger for this class */
	private static final Log logger = LogFactory.getLog(AbstractDispatcher.class);
	
	private String _name;
	private AbstractTransmitter _transmitter;
	private BridgeTable _bridgeTable;
	/**
	 * Maps an interned method name to the one BridgeMethodMapping for that name; it is filled once
	 * in the constructor and only read afterwards.
	 */
	private FastMap _methodMap;
	/**
	 * Throwable classes whose instances, or instances of their subclasses, are cut out of a failed
	 * invocation's cause chain before it is answered; null or empty turns filtering off.
	 */
	private List<Class> _filteredExceptionClasses;
	
	protected AbstractDispatcher(String name, int maxPoolSize, int persistentPoolSize, Set bridgeConfigs, AbstractTransmitter transmitter, BridgeTable bridgeTable, List<Class> filteredExceptionClasses) {
		super(name, maxPoolSize, persistentPoolSize);
		_name = name;
		_transmitter = transmitter;
		_bridgeTable = bridgeTable;
		_filteredExceptionClasses = filteredExceptionClasses;
		// The method map is built before the queue timings are set; if building fails the
		// exception escapes the constructor and the dispatcher is not created.
		preCacheBridges(bridgeConfigs);
		setWaitTime(Long.MAX_VALUE);
		setTimeOut(6);
	}
	
	/**
	 * Keys are bare method names, so overloads and same-named methods from different interfaces
	 * share one entry, and merge throws unless they have identical parameter types and the same
	 * bridge object. For example, two interfaces both declaring find(String) on one bridge merge
	 * their roles, while find(String) and find(int) fail. finalizeRoles runs only after every
	 * config is merged, because a later config can still add roles.
	 */
	private void preCacheBridges(Set bridgeConfigs) {
		_methodMap = new FastMap(64).setKeyComparator(FastComparator.STRING);
		try {
			Iterator iter = bridgeConfigs.iterator();
			while(iter.hasNext()) {
				BridgeConfig config = (BridgeConfig)iter.next();
				String role = config.getRole();
				Object bridge = config.getBridge();
				Method[] methods = config.getInterface().getMethods();
				int num = methods.length;
				for(int i=0; i<num; i++) {
					Method method = methods[i];
					String methName = method.getName().intern();
					BridgeMethodMapping prevMapping = (BridgeMethodMapping)_methodMap.get(methName);
					if(prevMapping == null)
						_methodMap.put(methName, new BridgeMethodMapping(method, bridge, role));
					else
						prevMapping.merge(method, bridge, role);
				}
			}
			
			// FastMap iteration starts at the head sentinel and stops at the tail sentinel, so
			// only real entries are visited.
			FastMap.Entry e = _methodMap.head();
			FastMap.Entry end = _methodMap.tail();
			while ((e = e.getNext()) != end) {
				((BridgeMethodMapping)e.getValue()).finalizeRoles();
			}
		}catch(RuntimeException e) {
			// On failure the partly built map is dropped before rethrowing, so no half-filled
			// routing table remains.
			_methodMap.clear();
			_methodMap = null;
			throw e;
		}
	}
	
	@Override
	protected void handleThreadException(Throwable t) {
		logger.error("Uncaught Throwable in "+_name, t);
	}
	
	public final void shutdown() {
		try { 
			super.terminate(); 
			logger.info(_name+" shutdown.");
		} catch(Exception ex) {
			logger.warn("Error shutting down "+_name, ex); 
		}
	}
	
	/**
	 * With waitForDispatching, the notifier's monitor is held while the object is queued, so a
	 * notify issued once it is dispatched cannot come before wait starts. Any exception from wait,
	 * including interruption, is swallowed and the call returns. Without the flag the call returns
	 * right after queueing.
	 */
	protected void transmit(DispatchObject dObj, boolean waitForDispatching) {
		if(waitForDispatching) {
			Object notifier = AbstractTransmitter.registerNotifier(dObj);
			synchronized(notifier) {
				_transmitter.addForDispatching(dObj);
				try{ notifier.wait(); }catch(Exception e) {}
			}
		} else {
			_transmitter.addForDispatching(dObj);
		}
	}
	
	protected abstract void checkRoleAccess(String role) throws AuthorizationException;
	
	protected abstract void checkRoleAccess(FastSet roles) throws AuthorizationException;
	
	protected abstract int[] lookupMasterSecret() throws Exception;
	
	/**
	 * Each stage runs only while response is still null, so the first failure decides the reply
	 * and later stages are skipped. Exceptions that are not TransportExceptions are wrapped in a
	 * RemoteException with context. Only the response built from an InvocationTargetException uses
	 * the request's secure flag and master secret; the other error responses carry just the
	 * request number.
	 */
	protected void handleRequest(Connection con, Request request) {
		if(logger.isDebugEnabled())
			logger.debug("Received request: "+request.toString());
		
		Response response = null;
		Throwable responseErr = null;
		RemoteStatement statement = null;
		int[] masterSecret = null;
		try {
			masterSecret = lookupMasterSecret();
			// The master secret is kept because the same value is needed again to encode a result
			// or an invocation exception.
			statement = request.getStatement(masterSecret);
		} catch(Exception ex) {
			TransportException te = (ex instanceof TransportException ? 
					(TransportException)ex : new RemoteException("Error decoding Remote Statement: "+request.toString(), ex));
			responseErr = te;
			response = new Response.ExceptionResponse(request.getRequestNumber(), te);
		}
		
		if(response == null) {
			
			// Interning yields the same key instance that preCacheBridges stored.
			String methName = statement.getMethodName().intern();
			BridgeMethodMapping mapping = null;
			try {
				mapping = (BridgeMethodMapping)_methodMap.get(methName);
				if(mapping == null)
					throw new NoSuchMethodException("Unmapped method: "+methName);
			}catch(Exception ex) {
				TransportException te = (ex instanceof TransportException ? 
						(TransportException)ex : new RemoteException("Method not remotely bridged: "+statement.toString(), ex));
				responseErr = te;
				response = new Response.ExceptionResponse(request.getRequestNumber(), te);
			}
			
			if(response == null) {
				Method meth = null;
				try {
					// Throws AuthorizationException unless the mapping allows anonymous access or
					// the subclass's checkRoleAccess accepts its roles.
					meth = mapping.checkMethodAccess(AbstractDispatcher.this);
				}catch(AuthorizationException ae) {
					responseErr = ae;
					response = new Response.ExceptionResponse(request.getRequestNumber(), ae);
				}
				
				if(response == null) {
					Serializable result = null;
					try { 
						try{
							// The cast requires a Serializable return value. A ClassCastException,
							// IllegalAccessException or IllegalArgumentException lands in the
							// outer catch, while an exception thrown by the bridge method itself
							// arrives wrapped in an InvocationTargetException.
							result = (Serializable)meth.invoke(mapping.getBridge(), statement.getParams());							
						}catch(InvocationTargetException ite) {
							// Filtering changes the exception chain in place before it is encoded
							// into the response.
							stripFilteredExceptions(ite);
							
							responseErr = ite;
							response = new Response.ExceptionResponse(request.getRequestNumber(), ite, request.isSecure(), masterSecret);
						}
					}catch(Throwable t) {
						TransportException te = (t instanceof TransportException ? 
								(TransportException)t : new RemoteException("Method invocation failed: "+statement.toString(), t));
						responseErr = te;
						response = new Response.ExceptionResponse(request.getRequestNumber(), te);
					}
					
					if(response == null) {
						Class returnType = meth.getReturnType();
						// A void method still gets a bare Response, so a synchronous caller is
						// answered.
						if(returnType.equals(Void.TYPE))
							response = new Response(request.getRequestNumber());
						else {
							try { 
								response = new Response.ObjectResponse(request.getRequestNumber(), result, request.isSecure(), masterSecret, request.isResponseZipped());
							}catch(Exception ex){
								TransportException te = (ex instanceof TransportException ? 
										(TransportException)ex : new RemoteException("Error encoding response.", ex));
								responseErr = te;
								response = new Response.ExceptionResponse(request.getRequestNumber(), te);
							}	
						}
					}
				}
			}
		} // END if(response == null)
		
		
		// A synchronous request is answered by queueing the reply without waiting for it to be
		// sent. An asynchronous request gets no reply, and only a dropped result or error is
		// logged.
		if(request.isSynchronous()) {
			transmit(new DispatchObject(con, response), false);
		}else {
			if(response instanceof Response.ObjectResponse)
				logger.warn("Dropping response object for an asynchronous method invocation: "+response.toString());
			else if(response instanceof Response.ExceptionResponse)
				logger.warn("Dropping response exception for an asynchronous method invocation: "+response.toString(), responseErr);
		}
	}
	
	/** @return true if the provided exception should be filtered by stripping from exception chain */
	private boolean isFilteredException(Throwable ex) {
		if((_filteredExceptionClasses == null) || (_filteredExceptionClasses.isEmpty())) {
			return false;
		}
		
		for (Iterator iterator = _filteredExceptionClasses.iterator(); iterator.hasNext();) {
			Class exClazz = (Class) iterator.next();
			
			// isAssignableFrom makes a listed class match its subclasses too.
			if( exClazz.isAssignableFrom(ex.getClass())) {
				return true;
			}
		}
		
		//If we are here, no match was found
		return false;
	}
	
	/** Strip specified exceptions from the InvocationTargetException so they dont get sent down the wire. */
	private void stripFilteredExceptions(InvocationTargetException ite) {
		if((_filteredExceptionClasses == null) || (_filteredExceptionClasses.isEmpty())) {
			return;
		}
		
		// Walks from the invocation's target down the cause chain. At the first filtered
		// throwable, it overwrites the parent's link with a placeholder Exception: the target
		// field for the InvocationTargetException, the cause field otherwise. This drops that
		// throwable and everything beneath it. For example, ITE → IllegalStateException →
		// SQLException, with SQLException filtered, becomes ITE → IllegalStateException →
		// placeholder. Only the first match is stripped; if reflective access fails, the error is
		// logged and the walk continues deeper.
		Throwable parent = ite;
		Throwable cause = ite.getTargetException();
		while(cause != null){
			if( isFilteredException(cause) ) {
				try{
					//attempt to access the private parent-child filed so exception can be removed from chain
					Field f;
					if(parent instanceof InvocationTargetException)
						f = InvocationTargetException.class.getDeclaredField("target");
					else
						f = Throwable.class.getDeclaredField("cause");
					f.setAccessible(true);
					f.set(parent, new Exception("<<-- Exception Stripped -->>"));
					return;
				}catch(Exception e) {
					logger.warn("Error stripping unwanted expceptions from return error: "+ObjectLibrary.captureStackTrace(ite), e);
				}
			}
			
			parent = cause;
			cause = cause.getCause();
		}		
	}
	
	protected void handleResponse(Connection con, Response response) {
		if(logger.isDebugEnabled())
			logger.debug("Received response: "+response.toString());

		// The response's request number is the BridgeTable slot index; an empty slot is only
		// logged.
		short reqNum = response.getRequestNumber();
		RemoteInvocationBridge bridge = _bridgeTable.getBridge(reqNum);
		if(bridge != null) {
			long elapsedNanos = bridge.responseReceived(response);
			// Elapsed nanoseconds divided by 1,000,000 gives milliseconds, e.g. 2,500,000 ns logs
			// as 2.5ms.
			logger.trace("Method took "+(((double)elapsedNanos)/1000000)+"ms");
		}else
			logger.warn("Unable to locate bridge for received response: "+response.toString());
	}

	protected void handleUnknown(Object unknown) {
		logger.error("Received Unknown message type: "+unknown.toString());
	}
	
	protected abstract void handleOther(Connection con, int type, Object object);
	
	@Override
	protected void dispatch(Object obj) {
		// The cast assumes that only DispatchObjects are queued.
		DispatchObject dObj = (DispatchObject)obj;
		Connection con = dObj.getConnection();
		Object receivedObj = dObj.getObject();
		int type = dObj.getObjectType();
		switch(type) {
			case DispatchObject.REQUEST: {
				handleRequest(con, (Request)receivedObj);
				break;
			}
			case DispatchObject.RESPONSE: {
				handleResponse(con, (Response)receivedObj);
				break;
			}
			default: {
				handleOther(con, type, receivedObj);
			}
		}
	}
	
}
