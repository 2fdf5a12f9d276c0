/*
 * Acts as the client-side proxy for the UserDB server's anonymous, user and admin operations. Each
 * call is packaged as a RemoteStatement naming the server method and its arguments, sent through
 * the ServerInvoker given to setInvoker, and its result cast to the expected type. Server-side
 * exceptions arrive wrapped in InvocationTargetException: declared domain exceptions are unwrapped
 * and rethrown, ping and isRegistrationEnabled log and return false, and anything else is logged
 * and rethrown as UnexpectedTransportException. Logon, auto-logon and logoff use the invoker's own
 * session calls instead of statements.
 */
package com.calsatro.userdb.client.transport;

import com.calsatro.transport2.client.BaseServerStub;
import com.calsatro.transport2.client.ServerInvoker;
import com.calsatro.transport2.common.RemoteStatement;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.exceptions.UnexpectedTransportException;
import com.calsatro.transport2.common.handshake.Credentials;
import com.calsatro.userdb.communications.exceptions.ChangePasswordException;
import com.calsatro.userdb.communications.exceptions.RegistrationException;
import com.calsatro.userdb.communications.exceptions.UserDetailsException;
import com.calsatro.userdb.communications.messages.CalsatroUserAuthorizations;
import com.calsatro.userdb.communications.messages.CalsatroUserDetails;
import com.calsatro.userdb.communications.messages.CalsatroUserHomeUpdate;
import com.calsatro.userdb.communications.messages.CalsatroUserPaizoDetails;
import com.calsatro.userdb.communications.transport.AdminTransport;
import com.calsatro.userdb.communications.transport.AnonymousTransport;
import com.calsatro.userdb.communications.transport.Transport;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerStub implements BaseServerStub, AnonymousTransport, Transport, AdminTransport {

    private static final Log logger = LogFactory.getLog(ServerStub.class);

    /**
     * Set through setInvoker and null until then, so any call made before that fails with a
     * NullPointerException.
     */
    protected ServerInvoker _invoker;

    @Override
    public void setInvoker(ServerInvoker invoker) {
        this._invoker = invoker;
    }

    /**
     * Returns the server's Boolean answer; only InvocationTargetException is caught, so a
     * server-side failure reads as false while anything else the invoker throws propagates.
     */
    @Override
    public boolean ping() throws TransportException {

        try {
            return ((Boolean) this._invoker.invokeServerMethod(new RemoteStatement("ping", null))).booleanValue();
        } catch (InvocationTargetException ite) {
            logger.error("ping threw an unexpected exception", ite);
            return false;
        }
    }

    @Override
    public boolean isRegistrationEnabled() throws TransportException {

        try {

            return ((Boolean) this._invoker.invokeServerMethod(new RemoteStatement("isRegistrationEnabled", null))).booleanValue();

        } catch (InvocationTargetException ite) {
            // As in ping, a server-side failure is logged and reported as registration being
            // disabled.
            logger.error("isRegistrationEnabled threw an unexpected exception", ite);
            return false;
        }
    }

    @Override
    public void registerUser(Credentials credentials, CalsatroUserDetails userInfo) throws TransportException, RegistrationException {

        try {
            this._invoker.invokeServerMethod(new RemoteStatement("registerUser", new Object[]{credentials, userInfo}), true);
        } catch (InvocationTargetException ite) {

            // The server's registration failure is rethrown as the declared RegistrationException
            // itself rather than the wrapper, so callers can catch it by type.
            Throwable t = ite.getCause();
            if (t instanceof RegistrationException) {

                throw (RegistrationException) t;
            }

            // Any other cause, including an unchecked one, is logged with the full wrapper and
            // rethrown as a transport error whose cause is the InvocationTargetException.
            String err = "registerUser threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }

    @Override
    public CalsatroUserHomeUpdate logon(Credentials credentials, boolean createCookie) throws TransportException {

        // Logon goes through the invoker's logon rather than a RemoteStatement; the flag is boxed
        // and the reply cast to CalsatroUserHomeUpdate.
        return (CalsatroUserHomeUpdate) this._invoker.logon(credentials, Boolean.valueOf(createCookie));
    }

    @Override
    public CalsatroUserHomeUpdate autoLogon(String cookie) throws TransportException {
        // Cookie logon reuses the same invoker logon, passing the cookie in place of credentials
        // with the flag fixed to true.
        return (CalsatroUserHomeUpdate) this._invoker.logon(cookie, Boolean.valueOf(true));
    }


    @Override
    public void logoff() {

        this._invoker.logoff();
    }

    @Override
    public void setRegistrationEnabled(boolean enabled) throws TransportException {

        try {
            // No domain exception is declared for this admin call, so every server-side failure
            // becomes UnexpectedTransportException.
            this._invoker.invokeServerMethod(new RemoteStatement("setRegistrationEnabled", new Object[]{Boolean.valueOf(enabled)}), true);
        } catch (InvocationTargetException ite) {

            String err = "setRegistrationEnabled threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }

    }

    @Override
    public CalsatroUserDetails getUserDetails() throws TransportException {
        try {

            // The reply is cast directly, so a reply of another type fails with ClassCastException
            // here rather than in the caller.
            return (CalsatroUserDetails) this._invoker.invokeServerMethod(new RemoteStatement("getUserDetails", null));
        } catch (InvocationTargetException ite) {

            String err = "getUserDetails threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }

    @Override
    public void updateUserDetails(CalsatroUserDetails userDetails) throws TransportException, UserDetailsException {

        try {
            this._invoker.invokeServerMethod(new RemoteStatement("updateUserDetails", new Object[]{userDetails}), true);
        } catch (InvocationTargetException ite) {

            Throwable t = ite.getCause();
            // Same unwrapping as registerUser, with UserDetailsException as the one exception
            // passed through.
            if (t instanceof UserDetailsException) {

                throw (UserDetailsException) t;
            }

            String err = "updateUserDetails threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }

    @Override
    public void changePassword(String encodedCurrentPassword, String encodedNewPassword) throws TransportException, ChangePasswordException {
        try {
            // Both passwords are sent exactly as given; this stub does no encoding of its own.
            this._invoker.invokeServerMethod(new RemoteStatement("changePassword", new Object[]{encodedCurrentPassword, encodedNewPassword}), true);
        } catch (InvocationTargetException ite) {

            Throwable t = ite.getCause();
            // Only ChangePasswordException passes through unwrapped; other causes are logged and
            // replaced.
            if (t instanceof ChangePasswordException) {

                throw (ChangePasswordException) t;
            }

            String err = "changePassword threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }

    @Override
    public CalsatroUserAuthorizations getUserAuthorizations() throws TransportException {

        try {
            return (CalsatroUserAuthorizations) this._invoker.invokeServerMethod(new RemoteStatement("getUserAuthorizations", null));
        } catch (InvocationTargetException ite) {

            String err = "getUserAuthorizations threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }

    @Override
    public CalsatroUserPaizoDetails getPaizoDetails() throws TransportException {

        try {
            return (CalsatroUserPaizoDetails) this._invoker.invokeServerMethod(new RemoteStatement("getPaizoDetails", null));
        } catch (InvocationTargetException ite) {

            String err = "getPaizoDetails threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }

    @Override
    public void savePaizoDetails(String authToken) throws TransportException {

        try {
            this._invoker.invokeServerMethod(new RemoteStatement("savePaizoDetails", new Object[]{authToken}));
        } catch (InvocationTargetException ite) {

            String err = "savePaizoDetails threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }

    @Override
    public String validatePaizoAuthToken() throws TransportException {

        try {
            // A null reply passes through the String cast unchanged and reaches the caller as
            // null.
            return (String) this._invoker.invokeServerMethod(new RemoteStatement("validatePaizoAuthToken", null));
        } catch (InvocationTargetException ite) {

            String err = "validatePaizoAuthToken threw an unexpected exception.";
            logger.error(err, ite);
            throw new UnexpectedTransportException(err, ite);
        }
    }
}
