/*
 * Client entry point that builds the transport pipeline and routes logon, listener notification
 * and remote invocation through it. initiateServerConnection must run first: it creates the
 * ClientTransmitter, a ClientDispatcher with one anonymous callback bridge, and a ClientMonitor
 * for the located host and port, then performs the initial connect. Until then, and again after
 * shutdown nulls these fields, logon and invocation throw NotConnectedException and the
 * activity-listener methods throw IllegalStateException. The client identification and bridge
 * table are shared with the dispatcher and every invocation.
 */
package com.calsatro.transport2.client;

import com.calsatro.transport2.common.BridgeConfig;
import com.calsatro.transport2.common.BridgeTable;
import com.calsatro.transport2.common.DispatchObject;
import com.calsatro.transport2.common.RemoteStatement;
import com.calsatro.transport2.common.activity.ActivityListener;
import com.calsatro.transport2.common.exceptions.ConnectionException;
import com.calsatro.transport2.common.exceptions.NotConnectedException;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.handshake.ClientIdentification;
import com.calsatro.transport2.common.handshake.Credentials;

import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.util.HashSet;

import javolution.util.FastComparator;
import javolution.util.FastMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransportClient{
	
	private static final Log logger = LogFactory.getLog(TransportClient.class);
	
	private volatile ClientMonitor _monitor;
	private ClientDispatcher _dispatcher;
	private ClientTransmitter _transmitter;
	
	/**
	 * Shared dummy value so the listener map acts as a set of listeners.
	 */
	private static final Object MAP_TO_SET_VAL = new Object();
	/**
	 * Compared by identity, so two equal but distinct listeners are both kept, while adding the
	 * same instance twice registers it once; the map is shared so it can change while
	 * notifications iterate.
	 */
	private FastMap<ConnectionListener, Object> _connectionListeners;
	
	private BridgeTable _bridgeTable;
	private ClientIdentification _clientID;
	
	private ClientConfig _config;

	/**
	 * @param clientConfig object containing configuration information 
	 */
	public TransportClient(ClientConfig clientConfig) {
		_config = clientConfig;
		// Registers a ServerInvoker for this client on the configured stub, so stub calls reach
		// invokeServerMethod.
		clientConfig.getServerStub().setInvoker(new ServerInvoker(this));
		_bridgeTable = new BridgeTable((short) 4096);
		
		_connectionListeners = new FastMap<ConnectionListener, Object>(16)
		.setShared(true)
		.setKeyComparator(FastComparator.IDENTITY);
		
		_clientID = new ClientIdentification();
		
		// Configured credentials, when present, are preloaded so a later logon need not supply
		// them; shutdown repeats this reset.
		Credentials creds = null;
		if( ( creds = clientConfig.getCredentials() ) != null )
			_clientID.setCredentials(creds);
	}
	
	public String getClientVersion(){
		return _config.getVersion();
	}
	
	protected ClientIdentification getClientID(){
		return _clientID;
	}
	
	protected PublicKey getServerPublicKey() {
		return _config.getServerPublicKey();
	}
	
	protected final BridgeTable getBridgeTable(){
		return _bridgeTable;
	}
	
	/**
	 * Initiate a connection to the server without executing logon.  Throws an exception if unable
	 * to initiate a connection; the client is logged off and shut down in that case.
	 * @throws TransportException if the connection cannot be established
	 */
	public final void initiateServerConnection() throws TransportException{		
		// On a ConnectionException or RuntimeException the half-built client is logged off and
		// shut down before the exception is rethrown, leaving all three components null.
		try {
			ServerLocator locator = _config.getServerLocator();
			ServerLocator.ServerLocation serverLoc = locator.locateServer();
			
			_transmitter = new ClientTransmitter();
			
			HashSet<BridgeConfig> backchannels = new HashSet<BridgeConfig>();
			backchannels.add(new BridgeConfig("ROLE_ANONYMOUS",  _config.getServerCallbackInterface(), _config.getServerCallbackBridge() ) );
			
			_dispatcher = new ClientDispatcher(this, backchannels, _transmitter, _bridgeTable, _config);
			_monitor = new ClientMonitor(this, serverLoc.getHost(), serverLoc.getPort(), _dispatcher, _transmitter);
			// Null means no extra request data accompanies the initial connect.
			_monitor.initialConnect(null);
			
		} catch (ConnectionException ce) {
			loggoffAndShutdown();
			throw ce;
		} catch (RuntimeException re) {
			loggoffAndShutdown();
			throw re;
		}
	}
	
	Object logon(Credentials creds) throws TransportException{
		return logon(creds, null);
	}
	
	Object logon(Credentials creds, Object extraRequestData) throws TransportException{
		_clientID.setCredentials(creds);
		// When connected, logon re-runs on the existing monitor; when a monitor is present but
		// disconnected, the initial connect is performed with the extra data.
		if( isConnected() )
			return _monitor.logon(false, extraRequestData);
		else if(_monitor != null)
			return _monitor.initialConnect(extraRequestData);
		else
			throw new NotConnectedException("Not connected to the Server");
	}
	
	Object logon(String cookie) throws TransportException{
		return logon(cookie, null);
	}
	
	Object logon(String cookie, Object extraRequestData) throws TransportException{
		_clientID.setCredentials(cookie);
		if( isConnected() )
			return _monitor.logon(false, extraRequestData);
		else if(_monitor != null)
			return _monitor.initialConnect(extraRequestData);
		else
			throw new NotConnectedException("Not connected to the Server");
	}
	
	public void addActivityListener(ActivityListener listener) {
		if( _monitor != null )
			_monitor.addActivityListener(listener);
		else
			throw new IllegalStateException("TransportClient uninitialized");
	}
	
	public void removeActivityListener(ActivityListener listener) {
		if( _monitor != null )
			_monitor.removeActivityListener(listener);
		else
			throw new IllegalStateException( "TransportClient uninitialized");
	}
	
	public void addConnectionListener(ConnectionListener listener){
		_connectionListeners.put(listener, MAP_TO_SET_VAL);
	}
	
	public void removeConnectionListener(ConnectionListener listener){
		_connectionListeners.remove(listener);
	}
	
	protected void updateConnectionStatus(boolean connected){
		if( ! _connectionListeners.isEmpty() ){
			// Head and tail are sentinel entries of the FastMap, so the loop starts at head's
			// successor and stops before tail, visiting each listener once.
			FastMap.Entry<ConnectionListener, Object> e = _connectionListeners.head(), end =  _connectionListeners.tail();
			while( (e = e.getNext()) != end ){
				ConnectionListener listener = e.getKey();
				// Each listener's failure is logged and skipped so the remaining listeners are
				// still notified.
				try{
					listener.updateConnectionStatus(connected);
				}catch(Throwable t){
					logger.warn("Error propagating ConnectionListener event.", t);
				}
			}
		}
	}
	
	protected void notifySessionInvalidated(){
		if( ! _connectionListeners.isEmpty() ){
			FastMap.Entry<ConnectionListener, Object> e = _connectionListeners.head(), end =  _connectionListeners.tail();
			while( (e = e.getNext()) != end ){
				ConnectionListener listener = e.getKey();
				try{
					listener.sessionInvalidated();
				}catch(Throwable t){
					logger.warn("Error propagating ConnectionListener event.", t);
				}
			}
		}
	}
	
	public boolean isConnected(){
		// False before initiateServerConnection and after shutdown, because _monitor is null then.
		return _monitor != null && _monitor.isConnected();
	}
	
	public final void loggoffAndShutdown(){
		logoff();
		shutdown();
	}
	
	final void logoff(){
		try {
			// Any Throwable here, including one from a null _monitor or _transmitter, is swallowed
			// so loggoffAndShutdown always goes on to shutdown.
			ConnectionToServer sCon = _monitor.getConnection(0);
			DispatchObject.Logoff logoff = new DispatchObject.Logoff(sCon);
			Object notifier = ClientTransmitter.registerNotifier( logoff );
			// Queueing the logoff while holding the notifier's lock means a notifying thread,
			// which must hold the same lock, cannot signal before wait() is entered.
			synchronized( notifier ){
				_transmitter.addForDispatching(logoff);
				try {
					notifier.wait();
				} catch (Exception consumed ){}
			}
			// Short pause after the logoff is signalled, before shutdown tears down the
			// transmitter.
			Thread.sleep(150);
		} catch (Throwable e) {/*Consume*/}
	}
	
	final void shutdown(){
		// Replaces the identification, dropping whatever the old one held, and reloads the
		// configured credentials.
		_clientID = new ClientIdentification();
		Credentials creds = null;
		if( ( creds = _config.getCredentials() ) != null )
			_clientID.setCredentials(creds);
		
		// Components stop in the order monitor, dispatcher, transmitter, and each field is nulled
		// so isConnected and invokeServerMethod report not connected.
		if( _monitor != null ){
			_monitor.shutdown();
			_monitor = null;
		}
		if( _dispatcher != null ){
			_dispatcher.shutdown();
			_dispatcher = null;
		}
		if( _transmitter != null ){
			_transmitter.shutdown();
			_transmitter = null;
		}
		_bridgeTable.signalAll();
		logger.info("Client shutdown.");
	}
	
	/**
	 * Used to get a handle on the server stub which can then invoke methods
	 * on the server-side. Methods on the server are <b>NOT</b> invoked directly,
	 * they instead go call <code>invokeServerMethod</code> on which the invocation
	 * request is dispatched to the server to be executed there.
	 * 
	 * @return the ServerStub instance.
	 */
	public final BaseServerStub accessServerStub() {
		return _config.getServerStub();
	}
	
	protected final Object invokeServerMethod(RemoteStatement statement) throws TransportException, InvocationTargetException{
		return invokeServerMethod(statement, 20000, _config.getDefaultMethodSecurity(), false, false);
	}
	
	protected final Object invokeServerMethod(RemoteStatement statement, boolean secure) throws TransportException, InvocationTargetException{
		return invokeServerMethod(statement, 20000, secure, false, false);
	}
	
	protected final Object invokeServerMethod(RemoteStatement statement, long timeOut) throws TransportException, InvocationTargetException{
		return invokeServerMethod(statement, timeOut, _config.getDefaultMethodSecurity(), false, false);
	}
	
	protected final Object invokeServerMethod(RemoteStatement statement, long timeOut, boolean secure, boolean zipRequest, 
			boolean zipResponse) throws TransportException, InvocationTargetException{
		if( _monitor == null ){
			throw new NotConnectedException("Not connected to the Server");
		}
		long start = System.currentTimeMillis();
		ConnectionToServer sCon = _monitor.getConnection(timeOut);
		// Time spent obtaining the connection is deducted from the budget, with a 2000 ms floor:
		// 20000 with 500 spent leaves 19500, while 19000 spent leaves 1000, which is raised to
		// 2000.
		timeOut -= (System.currentTimeMillis() - start);
		timeOut = Math.max(2000, timeOut);
		// The current identification's master secret is read on each call, so an identification
		// reset by shutdown applies to later invocations.
		int[] masterSecret = _clientID.getMasterSecret();
		return DispatchObject.invokeMethod(_bridgeTable, _transmitter, sCon, statement, timeOut, secure, masterSecret, zipRequest, zipResponse);
	}
}
