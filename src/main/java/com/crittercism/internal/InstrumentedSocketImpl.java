/*
 * Plain-HTTP SocketImpl built on PlainSocketImpl that feeds a per-instance RequestTracker tagged
 * HTTP. Each connect overload reports a failed record when it can name a destination and then
 * rethrows the original IOException. Errors raised while reporting are logged and swallowed, so
 * they never mask the connect failure. Streams are returned wrapped, close triggers the tracker's
 * finish step, and records pass through the tracker's FIFO queue.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PlainSocketImpl;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * <code>InstrumentedSocketImpl</code> extends the class that implements the
 * internal <code>SocketImpl</code> base class to add instrumentation.
 * This class does the work of actually wrapping the primitive
 * socket operations with the appropriate calls to the request tracker.
 * 
 */
public final class InstrumentedSocketImpl extends PlainSocketImpl implements Instrumented {
    
    private RequestTracker tracker;
        
    /**
     * Uses PlainSocketImpl's no-argument setup; only the tracker is added.
     */
    public InstrumentedSocketImpl(Monitor monitor, Config config) {
        RequestTracker tracker = new RequestTracker(RequestDetails.Protocol.HTTP,
                monitor, config);
        this.tracker = tracker;
    }

    @Override
    public final TransactionRecord getRequestRecord() {
        InetAddress inetAddress = this.getInetAddress();
        int port = this.getPort();
        // Unlike the TLS sockets, this record also gets a port. For example, port 80 is stored,
        // while 0 or a negative value is dropped by createRecord.
        return tracker.createRecord(inetAddress, Integer.valueOf(port), tracker.protocol);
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
        super.close();        
        this.tracker.finish();
    }

    @Override
    public final void connect(String host, int port) throws IOException {
        try {
            super.connect(host, port);
        } catch (IOException e) {
            // The address can still be null if the connect failed before one was set; createRecord
            // then leaves it empty. The host string is passed as the record's URL.
            InetAddress inetAddress = this.getInetAddress();
            // Reporting is skipped only when host is null.
            if (host != null) {
                try {
                    tracker.reportFailure(e, inetAddress, port, host, null);
                } catch (ThreadDeath d) {
                    throw d;
                } catch (Throwable t) {
                    Log2.logThrowable(t);
                }
            }
            throw e;
        }
    }

    @Override
    public final void connect(InetAddress address, int port) throws IOException {
        try {
            super.connect(address, port);
        } catch (IOException e) {
            if (address != null) {
                try {
                    // No URL and a null protocol are passed, so the record keeps its default
                    // protocol instead of being tagged HTTP.
                    tracker.reportFailure(e, address, port, null, null);
                } catch (ThreadDeath d) {
                    throw d;
                } catch (Throwable t) {
                    Log2.logThrowable(t);
                }
            }
            throw e;
        }
    }

    @Override
    public final void connect(SocketAddress address, int timeout) throws IOException {
        try {
            super.connect(address, timeout);
        } catch (IOException e) {
            InetAddress inetAddress = null;
            // -1 survives only when the address is not an InetSocketAddress, and that path never
            // reports.
            int portNr = -1;
            if (address != null && address instanceof InetSocketAddress) {
                InetSocketAddress sAddress = (InetSocketAddress) address;
                inetAddress = sAddress.getAddress();
                portNr = sAddress.getPort();
            }
            // An unresolved InetSocketAddress returns a null address, so that failure is rethrown
            // without a record.
            if (inetAddress != null) {
                try {
                    tracker.reportFailure(e, inetAddress, portNr, null, null);
                } catch (ThreadDeath d) {
                    throw d;
                } catch (Throwable t) {
                    Log2.logThrowable(t);
                }
            }
            throw e;
        }
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        // The tracker reuses its wrapper when this is the same stream instance it wrapped before.
        InputStream stm = super.getInputStream();
        return tracker.wrapInputStream(this, stm);
    }

    @Override
    public final Object getOption(int optID) throws SocketException {
        return super.getOption(optID);
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        OutputStream stm = super.getOutputStream();
        return tracker.wrapOutputStream(this, stm);
    }

    @Override
    public final void setOption(int optID, Object val) throws SocketException {
        super.setOption(optID, val);
    }

}
