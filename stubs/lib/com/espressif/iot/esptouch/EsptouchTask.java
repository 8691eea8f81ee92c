// Stand-in for ESPTouch (no device answers here): only the members this app calls.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/** executeForResults waits a second (interruptible), then returns one unsuccessful result, cancelled if interrupted. */
public class EsptouchTask implements IEsptouchTask {
    private volatile boolean cancelled;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
    }

    /** The listener hears of devices that answer: none here. */
    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        synchronized (this) {
            try {
                if (!cancelled) {
                    wait(1000);
                }
            } catch (InterruptedException e) {
                cancelled = true;
            }
        }
        final boolean wasCancelled = cancelled;
        return Collections.<IEsptouchResult>singletonList(new IEsptouchResult() {
            public boolean isSuc() { return false; }

            public String getBssid() { return null; }

            public boolean isCancelled() { return wasCancelled; }

            public InetAddress getInetAddress() { return null; }
        });
    }

    @Override
    public synchronized void interrupt() {
        cancelled = true;
        notifyAll();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
