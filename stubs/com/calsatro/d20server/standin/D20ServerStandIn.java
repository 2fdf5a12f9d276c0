/*
 * Stand-in for the online account, licence and Marketplace server, which is not part of this
 * program and can't be had. It speaks transport2's framing on one port: it sends its version, reads
 * the client's handshake and answers it with the protocol's own error response. It can't read the
 * handshake (the client encrypts it with the vendor's public key, and no private key exists here),
 * so every sign-in is refused, and with it every licence, purchase and content call behind it.
 *
 * Start: java -cp <classes> com.calsatro.d20server.standin.D20ServerStandIn 8034
 * Point the program at it: -Dd20ServerHostOverride=127.0.0.1 -Dd20ServerPortOverride=8034
 */
package com.calsatro.d20server.standin;

import com.calsatro.d20server.BasicAppDefinitions;
import com.calsatro.transport2.common.Request;
import com.calsatro.transport2.common.Response;
import com.calsatro.transport2.common.exceptions.AuthenticationException;
import com.calsatro.transport2.common.handshake.ClientIdentification;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class D20ServerStandIn {

	public static final String REFUSAL = "Sign-in is not available: this online server is a local stand-in that accepts no account.";

	private static final byte HEADER_OBJECT = 1;
	private static final byte HEADER_PING = 90;
	private static final byte HEADER_LOGOFF = 101;

	private final ServerSocket _server;

	/**
	 * Listens on the loopback address; port 0 picks a free one.
	 */
	public D20ServerStandIn(int port) throws IOException {
		_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	/**
	 * Serves clients, one thread each, until close().
	 */
	public void serve() {
		while (!_server.isClosed())
			try {
				final Socket socket = _server.accept();
				final Thread thread = new Thread(() -> talk(socket), "D20ServerStandIn-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException ioe) {
				if (!_server.isClosed())
					System.err.println("Accept failed: " + ioe);
			}
	}

	public void close() throws IOException {
		_server.close();
	}

	private static void talk(Socket socket) {
		try (Socket s = socket) {
			final ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			final ObjectInputStream in = new ObjectInputStream(s.getInputStream());

			out.writeUTF(BasicAppDefinitions.VERSION);
			out.flush();

			while (true) {
				final byte header = in.readByte();
				if (HEADER_LOGOFF == header)
					return;
				if (HEADER_PING == header || HEADER_OBJECT != header)
					continue;

				final Object received = in.readObject();
				final short reqNum;
				if (received instanceof ClientIdentification)
					reqNum = ((ClientIdentification) received).getRequestNumber();
				else if (received instanceof Request)
					reqNum = ((Request) received).getRequestNumber();
				else
					continue;

				out.writeByte(HEADER_OBJECT);
				out.writeObject(new Response.ExceptionResponse(reqNum, new AuthenticationException(REFUSAL)));
				out.flush();
				out.reset();
			}
		} catch (EOFException eof) {
			// the client hung up
		} catch (Exception e) {
			System.err.println("Client link ended: " + e);
		}
	}

	public static void main(String[] args) throws IOException {
		final D20ServerStandIn standIn = new D20ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8034);
		System.out.println("Online server stand-in listening on 127.0.0.1:" + standIn.getPort());
		standIn.serve();
	}
}
