/*
 * Supplies TLS sockets to Apache HttpClient's connection layer. Each instance builds one
 * SSLContext lazily on its first socket request and reuses it; the context uses the platform's
 * default trust managers and no client keys. Both createSocket overloads pass every new SSLSocket
 * through verifyHost, so the handshake checks the server's names by HTTPS rules. connectSocket
 * takes the caller's socket or makes a fresh one, may bind it locally, then connects using the
 * timeouts from HttpParams. Instances report any socket as secure, and all instances of this exact
 * class are equal.
 */
package com.lordatra.smi.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * SocketFactory: LayeredSocketFactory depends on system implementation of
 * SSLSocketFactory.
 */
public class CustomSocketFactory implements LayeredSocketFactory {
    private static int dataOffset = 82;
    private static int flowState;
    private static int charBase = 1426605533;
    private static int flowCounter = 1;
    private static short[] encodedShorts;
    /**
     * decode reads this table while it is non-null; encodedShorts is read only when it is null.
     */
    private static byte[] encodedBytes = {-79, -69, -84};
    private static int indexBase = -1948614848;
	/**
	 * Set by whichever createSocket overload runs first, then reused for every later socket of
	 * this instance.
	 */
	private SSLContext sslContext = null;

    /*
     * Create SSLContext for customized SSLSocketFactory
     */
    private static SSLContext createSslContext() throws IOException {
        int flow = flowCounter + 15;
        flowState = flow % 128;
        int parity = flow % 2;
        SSLContext sslCtx;
        try {
            // The protocol name comes from decode over the static tables, not from a literal.
            sslCtx = SSLContext.getInstance(decode(1948614848, (byte) 0, -1426605449, -83, (short) 76).intern());

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's default trust store,
            // so server certificates are checked against the system's trusted roots.
            tmf.init((KeyStore) null);
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets JSSE pick its default source.
            sslCtx.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            // Any failure, such as an unknown protocol or an init error, becomes an IOException
            // that carries only the message, not the cause.
            throw new IOException(e.getMessage());
        }
        int flowNext = flowState + 83;
        flowCounter = flowNext % 128;
        if ((flowNext % 2 != 0 ? 32 : 75) != 75) {}
        return sslCtx;
    }

    /*
     * Decodes an obfuscated string from the encoded table.
     */
    private static String decode(int index, byte xorKey, int firstCharOffset, int lengthOffset, short byteOffset) {
        StringBuilder stringBuilder = new StringBuilder();
        // A sum of exactly -1 means the real length must be read from the table instead.
        int length = lengthOffset + dataOffset;
        int position = 1;
        int readLength;
        if (length == -1) {
            readLength = 1;
        } else {
            readLength = 0;
        }
        if ((readLength == 0 ? 1 : 0) != 1) {
            byte[] bytes = encodedBytes;
            if (bytes != null) {
                // The byte cast wraps, so the stored entry plus dataOffset must fit in -128..127
                // to give the intended length.
                length = (byte) (bytes[indexBase + index] + dataOffset);
            } else {
                length = (short) (encodedShorts[indexBase + index] + dataOffset);
            }
        }
        // Zero or a negative length returns an empty string.
        if (length > 0) {
            int flow = flowCounter + 19;
            flowState = flow % 128;
            int start;
            int adjust;
            computeStart: {
                if ((flow % 2 == 0 ? 1 : 0) != 0) {
                    // The start index depends on the parity of flow; adjust then adds one only
                    // when the length came from the table.
                    start = index + length - 2 + indexBase;
                    if (readLength == 0) {
                        adjust = 0;
                        break computeStart;
                    }
                } else {
                    start = index + length + 2 >>> indexBase;
                    if (readLength == 0) {
                        adjust = 0;
                        break computeStart;
                    }
                }
                int flowInner = flowCounter + 15;
                flowState = flowInner % 128;
                int parityInner = flowInner % 2;
                adjust = 1;
            }
            int cursor = start + adjust;
            // The first character is the sum truncated to 16 bits; later ones are built from it.
            char current = (char) (firstCharOffset + charBase);
            stringBuilder.append(current);
            int flowNext = flowState + 67;
            flowCounter = flowNext % 128;
            if (flowNext % 2 != 0) {}
            // The table is walked backwards from cursor, one entry per remaining character.
            for (; position < length; position++) {
                byte[] bytes = encodedBytes;
                int nextCursor;
                short delta;
                if (bytes != null) {
                    nextCursor = cursor - 1;
                    delta = (byte) (bytes[cursor] + byteOffset);
                } else {
                    short[] shorts = encodedShorts;
                    nextCursor = cursor - 1;
                    delta = (short) (shorts[cursor] + byteOffset);
                }
                // Each character is the previous one plus (entry + byteOffset) XOR xorKey,
                // wrapping modulo 65536; for example, previous 100, delta 3 and key 0 give 103.
                current += delta ^ xorKey;
                cursor = nextCursor;
                stringBuilder.append(current);
            }
        }
        return stringBuilder.toString();
    }

    /*
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#connectSocket(java
     * .net.Socket, java.lang.String, int, java.net.InetAddress, int,
     * org.apache.http.params.HttpParams)
     */
    @Override
    public Socket connectSocket(Socket socket, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
                    throws IOException {
        // Both timeouts are in milliseconds; zero means wait without limit.
        int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A null socket gets a fresh, unconnected SSLSocket from createSocket().
        if (socket == null) {
            socket = createSocket();
        } else {
            int flow = flowCounter + 43;
            flowState = flow % 128;
            int parity = flow % 2;
        }
        // A socket from the caller must already be an SSLSocket, or this cast throws
        // ClassCastException.
        SSLSocket sslSocket = (SSLSocket) socket;

        if (localAddress == null) {
            int flow = flowCounter + 115;
            flowState = flow % 128;
            int parity = flow % 2;
        }

        // Binding happens only when a local address or a positive port is given; a negative port
        // becomes 0, an ephemeral port, so address A with port -1 binds A:0.
        if (localAddress != null || localPort > 0) {
            if (!(localPort >= 0)) {
                int flow = flowCounter + 89;
                flowState = flow % 128;
                int parity = flow % 2;
                localPort = 0;
            }
            // With a null address and a positive port, the bind uses the wildcard address.
            sslSocket.bind(new InetSocketAddress(localAddress, localPort));
        }

        sslSocket.connect(remoteAddress, connectTimeout);
        // The read timeout is applied after connecting and governs later reads and the handshake.
        sslSocket.setSoTimeout(soTimeout);

        return sslSocket;
    }

    /*
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.
     * net.Socket, java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        int flow = flowCounter + 61;
        flowState = flow % 128;

        if (sslContext == null) {
            sslContext = createSslContext();
            int flowNext = flowCounter + 23;
            flowState = flowNext % 128;
            if (flowNext % 2 == 0) {}
        }

        // This layers TLS over an already connected socket; with autoClose set, closing the TLS
        // socket also closes the one beneath it.
        return verifyHost(sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose));
    }

    /*
     * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
     */
    @Override
    public Socket createSocket() throws IOException {
        int flow = flowState + 105;
        flowCounter = flow % 128;
        int parity = flow % 2;
        Socket socket;

        if (sslContext == null) {
            sslContext = createSslContext();
        }

        // The socket is unconnected, so connectSocket must connect it before use.
        socket = verifyHost(sslContext.getSocketFactory().createSocket());
        int flowNext = flowState + 69;
        flowCounter = flowNext % 128;
        if ((flowNext % 2 == 0 ? 1 : 0) != 1) {}
        return socket;
    }

    /*
     * The handshake checks that the server's certificate names the host that is connected to.
     */
    private static Socket verifyHost(Socket socket) {
        // getSSLParameters returns a copy, so the change only takes effect once it is set back on
        // the socket.
        SSLParameters params = ((SSLSocket) socket).getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(params);
        return socket;
    }

    /*
     * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
     */
    @Override
    public boolean isSecure(Socket socket) {
        int flow = flowCounter + 55;
        flowState = flow % 128;
        int parity = flow % 2;
        int flowNext = flowState + 111;
        flowCounter = flowNext % 128;
        if ((flowNext % 2 != 0 ? 1 : 0) != 1) {}

        // Returns true even for a plain socket passed in by a caller.
        return true;
    }

    /*
     * @see org.apache.http.conn.scheme.SocketFactory#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        int flow = flowCounter + 75;
        flowState = flow % 128;
        int parity = flow % 2;

        // An exact class match is required, so a subclass instance is never equal to this one.
        if (o == null || !o.getClass().equals(CustomSocketFactory.class)) {
            int flowNext = flowState + 15;
            flowCounter = flowNext % 128;
            if (flowNext % 2 != 0) {}
            return false;
        }

        return true;
    }

    /*
     * @see org.apache.http.conn.scheme.SocketFactory#hashCode()
     */
    @Override
    public int hashCode() {
        int flow = flowCounter + 115;
        flowState = flow % 128;
        int parity = flow % 2;
        int flowNext = flowCounter + 43;
        flowState = flowNext % 128;
        if ((flowNext % 2 == 0 ? 0 : 1) != 0) {}
        // A constant hash stays consistent with equals, since all instances of the class compare
        // equal.
        return 1;
    }
}
