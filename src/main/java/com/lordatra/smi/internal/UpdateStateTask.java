/*
 * Runnable that runs SdStatusMonitor.updateSdState on its own thread.
 */
package com.lordatra.smi.internal;

final class UpdateStateTask implements Runnable {
    @Override
    public final void run() {
        SdStatusMonitor.updateSdState();
    }
}
