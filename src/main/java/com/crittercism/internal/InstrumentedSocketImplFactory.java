package com.crittercism.internal;

import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * The <code>InstrumentedSocketImplFactory</code> class is a
 * {@link SocketImplFactory} that provides instrumented implementations
 * for plain HTTP sockets.
 * 
 */
public final class InstrumentedSocketImplFactory implements SocketImplFactory {

    /**
     * Set only after setSocketImplFactory succeeds; the JDK allows that call only once per
     * process.
     */
    private static boolean installed = false;

    private Monitor monitor;
    private Config config;

    private InstrumentedSocketImplFactory(Monitor monitor, Config config) {
        this.monitor = monitor;
        this.config = config;
    }

    /**
     * Installs this factory as the provider of
     * {@link SocketImpl} instances for this process.
     * 
     * @return <code>true</code> if the factory was successfully
     *         installed as the {@link SocketImplFactory} for this process, or
     *         <code>false</code> otherwise
     */
    public static boolean install(Monitor monitor, Config config) {

        if (installed) {
            return installed;
        }

        InstrumentedSocketImplFactory factory = new InstrumentedSocketImplFactory(monitor, config);

        // If anything throws, including a factory set earlier by other code, install returns false
        // and leaves installed unset.
        try {
            // create one socket impl first so the factory is only set
            // when instrumented sockets can actually be created
            factory.createSocketImpl();
            Socket.setSocketImplFactory(factory);
        } catch (Throwable e) {
            return installed;
        }

        installed = true;
        return true;
    }

    @Override
    public final SocketImpl createSocketImpl() {
        return new InstrumentedSocketImpl(this.monitor, this.config);
    }

}
