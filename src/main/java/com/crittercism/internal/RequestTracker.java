/*
 * Per-socket helper behind every instrumented socket. It builds TransactionRecords from whatever
 * address, port and protocol are known, and wraps the socket's streams while caching one wrapper
 * per direction. When the socket closes, it calls the input wrapper's response handler if the
 * parsed response completed with status OK. Failures become finished, failed records handed
 * straight to the Monitor. A synchronized FIFO queue lets sockets park records and take them back.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Queue;

import javax.net.ssl.SSLSocket;

/**
 * The <code>RequestTracker</code> provides a number of helper routines
 * that ease development of instrumented sockets.
 * 
 */
public final class RequestTracker {

    private Monitor monitor;
    private Config config;
    /**
     * Most recent wrappers. They are reused while the socket keeps returning the same underlying
     * stream instance and replaced when it returns a different one.
     */
    private InputStreamWrapper inputWrapper;
    private OutputStreamWrapper outputWrapper;
    
    /**
     * Package-visible so InstrumentedSocketImpl can pass it to createRecord.
     */
    RequestDetails.Protocol protocol;

    /**
     * Access is guarded by synchronizing on the list itself in enqueue and dequeue, because
     * LinkedList has no locking of its own.
     */
    private final Queue<TransactionRecord> pending;

    public RequestTracker(RequestDetails.Protocol protocol, Monitor monitor,
            Config config) {
        this.protocol = protocol;
        this.monitor = monitor;
        this.config = config;
        this.pending = new LinkedList<TransactionRecord>();
    }

    public final TransactionRecord startRecord(InetAddress hostAddress) {
        // Passes a null port, so the record carries an address but no port.
        return this.createRecord(hostAddress, null, this.protocol);
    }

    final TransactionRecord createRecord(InetAddress hostAddress, Integer port,
            RequestDetails.Protocol protocol) {
        // create a transaction record and fill in as many of the fields as
        // we have data for right now
        final TransactionRecord record = new TransactionRecord();

        if (hostAddress != null) {
            // A known address clears hostName, so the peer is identified by address.
            record.hostName = null;
            record.details.address = hostAddress;
        }

        // Only positive ports are stored: null, 0 and -1 all leave the record's default.
        if (port != null && port.intValue() > 0) {
            record.details.port = port.intValue();
        }

        if (protocol != null) {
            record.details.protocol = protocol;
        }

        if (this.config != null) {
            // Derived from config.value through Protocol.fromValue. Skipped when there is no
            // config.
            record.protocolType = Protocol.fromValue(this.config.value);
        }

        // Feature flags are copied only when they have been set.
        if (FeatureFlags.isSet()) {
            record.setFeatureFlags(FeatureFlags.get());
        }

        return record;
    }

    public final InputStream wrapInputStream(Instrumented socket,
            InputStream streamIn) {
        InputStream streamOut = streamIn;
        try {
            if (streamIn != null) {
                // Identity comparison: a new stream object gets a new wrapper, which replaces the
                // cached one.
                if (this.inputWrapper != null
                        && this.inputWrapper.stream == streamIn) {
                    streamOut = this.inputWrapper;
                } else {
                    streamOut = this.inputWrapper = new InputStreamWrapper(socket,
                            streamIn, this.monitor);
                }
            }
        } catch (ThreadDeath d) {
            throw d;
        } catch (Throwable t) {
            Log2.logThrowable(t);
            streamOut = streamIn;
        }
        return streamOut;
    }

    public final OutputStream wrapOutputStream(Instrumented socket,
            OutputStream streamIn) {
        OutputStream streamOut = streamIn;
        try {
            if (streamIn != null) {
                if (this.outputWrapper != null
                        && this.outputWrapper.stream == streamIn) {
                    streamOut = this.outputWrapper;
                } else {
                    streamOut = this.outputWrapper = new OutputStreamWrapper(socket,
                            streamIn);
                }
            }
        } catch (ThreadDeath d) {
            throw d;
        } catch (Throwable t) {
            Log2.logThrowable(t);
            streamOut = streamIn;
        }
        return streamOut;
    }

    public final void finish() {
        try {
            if (this.inputWrapper != null) {
                InputStreamWrapper wrapper = this.inputWrapper;
                // Nothing happens if no input stream was wrapped or no parser is attached.
                // onComplete fires only if the status kind is COMPLETED, the code equals
                // StatusCode.OK's value and a handler exists; any error here is logged rather than
                // thrown.
                if (wrapper.parser != null) {
                    ResponseStatus status = wrapper.parser.status;
                    StatusCode ok = StatusCode.OK;
                    // only notify the handler when the response completed with status OK
                    if (status.kind == StatusKind.COMPLETED && status.code == ok.value
                            && wrapper.responseHandler != null) {
                        wrapper.responseHandler.onComplete();
                    }
                }
            }
        } catch (ThreadDeath d) {
            throw d;
        } catch (Throwable t) {
            Log2.logThrowable(t);
        }
    }

    public final void enqueue(TransactionRecord record) {
        synchronized (this.pending) {
            this.pending.add(record);
        }
    }

    final void reportFailure(IOException e, InetAddress addr, int port,
            String url, RequestDetails.Protocol protocol) {
        // The int port is boxed here, so 0 or a negative value is dropped by createRecord, as with
        // any other port.
        TransactionRecord r = this.createRecord(addr, port, protocol);

        if (url != null) {
            r.setUrl(url);
        }

        // Marked started and then finished immediately, so the record's start and end are taken
        // back to back.
        r.markStarted();
        r.markFinished();
        r.details.failed = true;
        r.setError(e);

        // Failure records go straight to the monitor instead of the pending queue.
        this.monitor.add(r);
    }

    public final void reportSslFailure(IOException e, SSLSocket sock) {
        try {
            InetAddress dest = sock.getInetAddress();
            int port = sock.getPort();
            // Uses this tracker's own protocol, so TLS failures are tagged HTTPS, and passes no
            // URL.
            this.reportFailure(e, dest, port, null, this.protocol);
        } catch (ThreadDeath d) {
            throw d;
        } catch (Throwable t) {
            Log2.logThrowable(t);
        }
    }

    public final TransactionRecord dequeue() {
        synchronized (this.pending) {
            // poll returns null rather than throwing when the queue is empty.
            return this.pending.poll();
        }
    }
}
