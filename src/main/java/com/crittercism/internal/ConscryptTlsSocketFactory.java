/*
 * SSLSocketFactory that, once installed as the HttpsURLConnection default, hands out instrumented
 * Conscrypt sockets. The constructor reads the delegate's SSLParametersImpl by reflection and
 * keeps a clone of it as a template. Every createSocket call clones that template again, so each
 * socket gets its own parameter object. install builds the factory, probes both kinds of socket,
 * and only then replaces the process default. Cipher-suite queries go straight to the delegate.
 */
package com.crittercism.internal;

import com.android.org.conscrypt.SSLParametersImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Custom socket factory that instruments TLS communications.
 */
public final class ConscryptTlsSocketFactory extends SocketFactoryBase {  
    
    /**
     * Process-wide guard. Once it is true, install returns at once without building another
     * factory.
     */
    private static boolean                              installed = false;
    /**
     * Assigned only after a successful install, to the factory that was the default before the
     * swap.
     */
    private static SSLSocketFactory                     originalDefaultFactory;
    
    private SSLSocketFactory                            delegate;
    private Monitor                                     monitor;
    private Config                                      config;  
    /**
     * Template copy of the delegate's parameters. It is never handed to a socket directly, and it
     * is null if reflection failed during cloning.
     */
    private SSLParametersImpl                           sslParams;
    
    public ConscryptTlsSocketFactory(SSLSocketFactory delegate, Monitor monitor, Config config) {
        super();
        this.delegate = delegate;
        this.monitor = monitor;
        this.config = config;
        this.sslParams = extractParameters(delegate);
    }
    
    /**
     * Calls the non-public clone method through reflection and folds the four checked reflection
     * failures into ReflectionException. A null argument makes invoke throw NullPointerException,
     * which none of these catches handle, so it escapes to the caller.
     */
    private static SSLParametersImpl cloneParameters(SSLParametersImpl sslParams) throws ReflectionException {
        try {
            Method cloneMethod = SSLParametersImpl.class.getDeclaredMethod("clone");
            cloneMethod.setAccessible(true);
            return (SSLParametersImpl)cloneMethod.invoke(sslParams);
        } catch (NoSuchMethodException e) {
            throw new ReflectionException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e);
        }
    }
    
    /**
     * Swallows ReflectionException and returns null, so callers must accept a null copy. A
     * NullPointerException from a null input still propagates.
     */
    private static SSLParametersImpl copyParameters(SSLParametersImpl sslParams) {
        SSLParametersImpl copy = null;
        try {
            copy = cloneParameters(sslParams);
        } catch (ReflectionException ignored) {
        }
        return copy;
    }
    
    /**
     * Finds a field of type SSLParametersImpl on the delegate's runtime class, reads its value and
     * returns a clone of it. If the lookup fails, the error is logged and sslParams stays null.
     * Cloning null then throws out of the constructor, and install turns that into a false result.
     */
    private static SSLParametersImpl extractParameters(SSLSocketFactory delegate) {
        SSLParametersImpl sslParams = null;
        try {
            Field sslParametersField = ReflectionUtil.findField(delegate.getClass(), SSLParametersImpl.class, 
                    false);
            sslParams = (SSLParametersImpl)ReflectionUtil.readField(sslParametersField, 
                    delegate);
        } catch (ReflectionException ignored) {
            Log2.logThrowable(ignored);
        }
        return copyParameters(sslParams);
    }

    /**
     * Installs this factory as the default SSL socket factory.
     * 
     * @return <code>true</code> if the factory is installed as the default
     *         SSL socket factory for this process, and <code>false</code>
     *         otherwise
     */
    public static boolean install(Monitor monitor, Config config) {
        
        // After a successful install, later calls return true and leave the default alone.
        if (installed) {
            return installed;
        }
                
        SSLSocketFactory originalDefaultFactory = HttpsURLConnection
                .getDefaultSSLSocketFactory();

        SSLSocketFactory customFactory;
 
        try {
            customFactory = new ConscryptTlsSocketFactory(originalDefaultFactory, 
                    monitor, config);
            
            // Probe: builds one plain socket and one layered socket before anything global
            // changes, so an incompatible superclass or a reflection failure shows up here and the
            // existing default stays in place.
            Socket socket = customFactory.createSocket();
            try {
                // The layered constructor may throw SocketException because the probe socket was
                // never connected. That case still counts as success; any other throwable aborts
                // the install.
                customFactory.createSocket(socket, "localhost", 6895, true);
            } catch (SocketException e) {
                // ignore this exception. we just want to test if this call
                // works; the test socket is not connected
            }
        } catch (ThreadDeath d) {
            // ThreadDeath is rethrown so the catch-all below does not swallow thread termination.
            throw d;
        } catch (Throwable t) {
            Log2.logError("Unable to instrument https connections.", t);
            return false;
        }

        // Reached only when both probes passed. From here on, new HttpsURLConnection instances use
        // this factory by default.
        HttpsURLConnection.setDefaultSSLSocketFactory(customFactory);
        ConscryptTlsSocketFactory.originalDefaultFactory = originalDefaultFactory;

        installed = true;
        return true;
    }
  
    @Override
    public final SSLSocketFactory getDelegate() {
        return this.delegate;
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Each socket gets a new clone of the template, so no two sockets hold the same parameter
        // object.
        return new ConscryptTlsSocket(this.monitor, this.config, copyParameters(this.sslParams));
    }

    @Override
    public final Socket createSocket(String dest, int port) throws IOException {
        return new ConscryptTlsSocket(this.monitor, this.config, dest, port, copyParameters(this.sslParams));
    }

    @Override
    public final Socket createSocket(String dest, int port,
            InetAddress addr, int dPort) throws IOException {
        return new ConscryptTlsSocket(this.monitor, this.config, dest, port,
                addr, dPort, copyParameters(this.sslParams));
    }

    @Override
    public final Socket createSocket(InetAddress dest, int port) throws IOException {
        return new ConscryptTlsSocket(this.monitor, this.config, dest, port, copyParameters(this.sslParams));
    }

    @Override
    public final Socket createSocket(InetAddress dest, int port,
            InetAddress addr, int dPort) throws IOException {      
        return new ConscryptTlsSocket(this.monitor, this.config, dest, port,
                addr, dPort, copyParameters(this.sslParams));
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port,
            boolean autoClose) throws IOException {
        // Layering over an existing socket produces the wrapper class instead. host becomes the
        // peer name, and autoClose is passed through unchanged.
        SSLParametersImpl params = copyParameters(this.sslParams);
        return new ConscryptTlsSocketWrapper(this.monitor, this.config, s, host, port,
                autoClose, params);
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Cipher-suite answers come from the delegate, not from the cloned parameters.
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

}
