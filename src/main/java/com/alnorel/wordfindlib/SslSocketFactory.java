/*
 * Supplies TLS sockets to the Apache HTTP client, creating a default TLS context on first use and
 * checking the server hostname after each handshake. connectSocket connects a new or given socket
 * with the configured timeouts, and the layered createSocket wraps an existing socket. Both paths
 * end in verifyHostname.
 */
package com.alnorel.wordfindlib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class SslSocketFactory implements org.apache.http.conn.scheme.LayeredSocketFactory {

	private SSLContext sslContext = null;
	
	private static SSLContext createSslContext() throws IOException {
		try {
			final SSLContext context = SSLContext.getInstance("TLS"); 
			// Null arguments select the platform's default key managers, trust managers and random
			// source.
			context.init(null, null, null);
	        return context;
		} catch (Exception e) {
			// Any setup failure comes back as an IOException, so callers handle it like a network
			// error.
			throw new IOException(e.getMessage());
		}
		
	}
	
	private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
        	sslContext = createSslContext();
        }
        return sslContext;
    }
	
	private static void verifyHostname(SSLSocket socket, String host) throws IOException {
		// The handshake must finish before the session, and with it the peer certificate, can be
		// checked against host.
		socket.startHandshake();
		final SSLSession session = socket.getSession();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
			socket.close();
			throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
		}
	}
	
	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddr, int localPort, org.apache.http.params.HttpParams params)
			throws IOException {
		
		final int timeout = org.apache.http.params.HttpConnectionParams.getConnectionTimeout(params);
		final int readTimeout = org.apache.http.params.HttpConnectionParams.getSoTimeout(params);
		final InetSocketAddress socketAddress = new InetSocketAddress(host, port);
		Socket connection = (SSLSocket)(socket != null ? socket : this.createSocket());
		if((localAddr != null) || (localPort > 0)) {
			// A negative port paired with a local address becomes 0, which lets the system pick a
			// free port.
			if(localPort < 0) {
				localPort = 0;
			}
			final InetSocketAddress localSocketAddress = new InetSocketAddress(localAddr, localPort);
			connection.bind(localSocketAddress);
		}

		connection.connect(socketAddress, timeout);
		// The connect call uses the connection timeout, and reads after that use the socket
		// timeout.
		connection.setSoTimeout(readTimeout);
		verifyHostname((SSLSocket)connection, host);
		
		return connection;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket arg0) {
		return true;
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		final SSLSocket connection = (SSLSocket)getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		verifyHostname(connection, host);
		return connection;
	}
	@Override
	public boolean equals(Object o) {
        // Every instance compares equal to every other, and hashCode is based on the class so it
        // matches.
        return ((o != null) && o.getClass().equals(SslSocketFactory.class));
    }
	@Override
    public int hashCode() {
        return SslSocketFactory.class.hashCode();
    }
}
