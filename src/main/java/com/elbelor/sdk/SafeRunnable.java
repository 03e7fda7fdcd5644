package com.elbelor.sdk;

/**
 * A Runnable whose exceptions are reported instead of crashing the thread that runs it.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        // Catches Exception only; an Error still propagates to the running thread.
        try {
            runInternal();
        } catch (Exception e) {
            VPExceptionHandler.report(e);
        }
    }

    protected abstract void runInternal();
}
