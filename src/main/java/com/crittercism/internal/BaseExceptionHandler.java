package com.crittercism.internal;

/**
 * Basic uncaught exception handler. Will first call handleCrash() then give the
 * fallbackHandler a chance to deal with the exception
 *
 */
public abstract class BaseExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler fallbackHandler;

    /**
     * Create a new BaseExceptionHandler
     *
     * @param fallbackExceptionHandler
     *            handler that will be called after handleCrash()
     */
    public BaseExceptionHandler(Thread.UncaughtExceptionHandler fallbackExceptionHandler) {
        fallbackHandler = fallbackExceptionHandler;
    }

    /**
     * You must override this method to handle the crash. It will be called
     * before the fallbackExceptionHandler is called.
     */
    public abstract void handleCrash(Throwable ex);

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        try {
            // A failure in handleCrash is logged, not propagated, so the fallback still runs.
            handleCrash(ex);
        } catch (ThreadDeath td) {
            // pass on ThreadDeath
            throw td;
        } catch (Throwable ex2) {
            // ThreadDeath is rethrown above rather than logged. The finally block still runs the
            // fallback before it propagates.
            Logger.error("Unable to send crash", ex2);
        } finally {
            // The fallback gets the original exception, not one from handleCrash. With no
            // fallback, nothing further is called.
            if (fallbackHandler != null) {
                fallbackHandler.uncaughtException(thread, ex);
            }
        }
    }

}
