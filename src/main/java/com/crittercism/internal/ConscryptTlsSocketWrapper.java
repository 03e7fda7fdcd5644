/*
 * Conscrypt TLS layer over a socket that is already open, created by the factory's layering
 * createSocket. It hooks into the tracker the same way as the standalone socket class: streams are
 * wrapped, close is followed by the tracker's finish step, and handshake failures are reported and
 * then rethrown. Records pass through the tracker's queue in FIFO order.
 */
package com.crittercism.internal;

import com.android.org.conscrypt.OpenSSLSocketImplWrapper;
import com.android.org.conscrypt.SSLParametersImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <code>ConscryptTlsSocketWrapper</code> extends the class that implements the Conscrypt
 * internal SSL socket support class to add instrumentation.
 * This class does the work of actually wrapping the OpenSSLSocketImplWrapper
 * operations with the appropriate calls to the request tracker.
 * 
 */
public final class ConscryptTlsSocketWrapper extends OpenSSLSocketImplWrapper implements Instrumented {

    private RequestTracker tracker;

    /**
     * peerCN receives the host name given to the factory. The tracker is built only after the
     * superclass accepts the underlying socket.
     */
    protected ConscryptTlsSocketWrapper(Monitor monitor, Config config, Socket s, String peerCN, int port,
                                      boolean autoClose, SSLParametersImpl sslParams) throws IOException {
        super(s, peerCN, port, autoClose, sslParams);
        @SuppressWarnings("hiding")
        RequestTracker tracker = new RequestTracker(RequestDetails.Protocol.HTTPS, monitor, config);
        this.tracker = tracker;   
    }

    @Override
    public final TransactionRecord getRequestRecord() {
        // Address only, no port. A null address leaves the record's address unset.
        return this.tracker.startRecord(this.getInetAddress());
    }
    
    @Override
    public final void setRequestRecord(TransactionRecord record) {
        this.tracker.enqueue(record);
    }
    
    @Override
    public final TransactionRecord pollRequestRecord() {
        return this.tracker.dequeue();
    }
    
    @Override
    public final void close() throws IOException {
        // finish runs only if the real close completes without throwing.
        super.close();
        this.tracker.finish();
    }
    
    @Override
    public final InputStream getInputStream() throws IOException {
        InputStream stm = super.getInputStream();
        return this.tracker.wrapInputStream(this, stm);
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        OutputStream stm = super.getOutputStream();
        return this.tracker.wrapOutputStream(this, stm);
    }
    
    @Override
    public final void startHandshake() throws IOException {
        try {
            super.startHandshake();
        } catch (IOException e) {
            // Reported with this wrapper's address and port; the same exception is then rethrown.
            this.tracker.reportSslFailure(e, this);
            throw e;
        }
    }

}
