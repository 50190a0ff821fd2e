/*
 * Holds one process-wide boolean flag behind a lazily created singleton; callers fetch the shared
 * instance with getInstance, then set or read the flag.
 */
package com.lordatra.smi.report;

public class ConnectionState {

    private static ConnectionState instance = null;
    /**
     * Starts false until setFlag is called.
     */
    private boolean flag = false;


    private ConnectionState() {

    }

    public static synchronized ConnectionState getInstance() {

        if(instance == null) {
            synchronized (ConnectionState.class){
                instance = new ConnectionState();
            }
        }

        return instance;
    }

    public final void setFlag(boolean state) {
        flag = state;
    }

    public final boolean getFlag() {
        return flag;
    }
}
