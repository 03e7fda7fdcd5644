/*
 * Conscrypt TLS socket that reports its traffic through its own RequestTracker, tagged HTTPS,
 * which each constructor creates after the superclass constructor returns. The stream getters
 * return streams wrapped by the tracker. close runs the tracker's finish step after the real
 * close. A failed handshake is reported before its exception is rethrown. Callers park records
 * with setRequestRecord and take them back in FIFO order with pollRequestRecord.
 */
package com.crittercism.internal;

import com.android.org.conscrypt.OpenSSLSocketImpl;
import com.android.org.conscrypt.SSLParametersImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * <code>ConscryptTlsSocket</code> extends the class that implements the Conscrypt
 * internal SSL socket support class to add instrumentation.
 * This class does the work of actually wrapping the OpenSSLSocketImpl
 * operations with the appropriate calls to the request tracker.
 * 
 */
public final class ConscryptTlsSocket extends OpenSSLSocketImpl implements Instrumented {
    
    /**
     * One tracker per socket; every constructor sets it and nothing reassigns it, so the methods
     * below use it without null checks.
     */
    private RequestTracker tracker;
    
    /**
     * Unconnected form. The factory passes in a freshly cloned parameter object, so each socket
     * holds its own instance.
     */
    protected ConscryptTlsSocket(Monitor monitor, Config config, SSLParametersImpl sslParams) throws IOException {
        super(sslParams);
        // The local variable shadows the field, hence the suppressed warning; it is copied into
        // the field on the next line. If the superclass constructor throws, no tracker is ever
        // built and nothing is reported for that failure.
        @SuppressWarnings("hiding")
        RequestTracker tracker = new RequestTracker(RequestDetails.Protocol.HTTPS, monitor, config);
        this.tracker = tracker;
    }

    protected ConscryptTlsSocket(Monitor monitor, Config config, String dest, int port, SSLParametersImpl sslParams) throws IOException {
        super(dest, port, sslParams);
        @SuppressWarnings("hiding")
        RequestTracker tracker = new RequestTracker(RequestDetails.Protocol.HTTPS, monitor, config);
        this.tracker = tracker;       
    }

    protected ConscryptTlsSocket(Monitor monitor, Config config, String dest, int port, InetAddress addr, int dPort, 
                               SSLParametersImpl sslParams) throws IOException {
        super(dest, port, addr, dPort, sslParams);
        @SuppressWarnings("hiding")
        RequestTracker tracker = new RequestTracker(RequestDetails.Protocol.HTTPS, monitor, config);
        this.tracker = tracker;     
    }

    protected ConscryptTlsSocket(Monitor monitor, Config config, InetAddress dest, int port, SSLParametersImpl sslParams) throws IOException {
        super(dest, port, sslParams);
        @SuppressWarnings("hiding")
        RequestTracker tracker = new RequestTracker(RequestDetails.Protocol.HTTPS, monitor, config);
        this.tracker = tracker;       
    }

    protected ConscryptTlsSocket(Monitor monitor, Config config, InetAddress dest, int port, InetAddress addr,
            int dPort, SSLParametersImpl sslParams) throws IOException {
        super(dest, port, addr, dPort, sslParams);
        @SuppressWarnings("hiding")
        RequestTracker tracker = new RequestTracker(RequestDetails.Protocol.HTTPS, monitor, config);
        this.tracker = tracker;       
    }

    /**
     * Builds a new record from the peer address alone; startRecord passes a null port, so the port
     * stays unset. Before a connection getInetAddress can return null, and createRecord then
     * leaves the address empty.
     */
    @Override
    public final TransactionRecord getRequestRecord() {
        return this.tracker.startRecord(this.getInetAddress());
    }

    /**
     * Appended to the tracker's queue; pollRequestRecord returns records in the order they were
     * added.
     */
    @Override
    public final void setRequestRecord(TransactionRecord record) {
        this.tracker.enqueue(record);
    }
    
    /**
     * Returns null when nothing is queued.
     */
    @Override
    public final TransactionRecord pollRequestRecord() {
        return this.tracker.dequeue();
    }
    
    @Override
    public final void close() throws IOException {
        // The real close runs first and the tracker's finish step runs after it. If super.close
        // throws, finish is skipped.
        super.close();
        this.tracker.finish();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        InputStream stm = super.getInputStream();        
        // Repeated calls that return the same underlying stream get back the same wrapper. If
        // wrapping fails, the raw stream is returned instead.
        return this.tracker.wrapInputStream(this, stm); 
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        OutputStream stm = super.getOutputStream();
        return this.tracker.wrapOutputStream(this, stm);
    }
    
    @Override
    public final int getSoTimeout() throws SocketException {
        // Takes this socket's monitor so timeout reads and writes are serialized with any other
        // code that locks the same socket.
        synchronized (this) {
            return super.getSoTimeout();
        }
    }
    
    @Override
    public final void setSoTimeout(int timeout) throws SocketException {
        synchronized (this) {
            super.setSoTimeout(timeout);
        }
    }
    
    @Override
    public final void startHandshake() throws IOException {
        try {
            super.startHandshake();
        } catch (IOException e) {
            // reportSslFailure catches and logs its own errors apart from ThreadDeath, so the
            // original IOException is always the one rethrown.
            this.tracker.reportSslFailure(e, this);
            throw e;
        }
    }

}
