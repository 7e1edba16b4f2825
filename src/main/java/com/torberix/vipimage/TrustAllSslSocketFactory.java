/*
 * Apache HTTP SSL socket factory that creates its sockets from its own TLS context instead of the
 * one the superclass built from the key store. The context is initialised with null key managers,
 * trust managers and random source, so the platform defaults apply. Layered sockets are checked
 * with the factory's hostname verifier before they are returned.
 */
package com.torberix.vipimage;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSslSocketFactory extends SSLSocketFactory
{
  SSLContext sslContext = SSLContext.getInstance("TLS");

  public TrustAllSslSocketFactory(KeyStore keyStore)
    throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
  {
    super(keyStore);
    this.sslContext.init(null, null, null);
  }

  @Override
  public Socket createSocket()
    throws IOException
  {
    // Returns an unconnected socket, which the HTTP client connects later.
    return this.sslContext.getSocketFactory().createSocket();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException
  {
    Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    // verify throws an IOException when the host does not match the certificate, so the socket is
    // never returned in that case.
    getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
    return sslSocket;
  }
}
