/*
 * Runs one ESPTouch provisioning for an activity held weakly. onPreExecute shows the loading
 * dialog. doInBackground builds an EsptouchTask from the five byte-array params and blocks on
 * executeForResults. onPostExecute clears the activity's mTask and reports success if any device
 * answered. cancelEsptouch can run while doInBackground is working, so the task field is shared
 * under mLock.
 */
package com.prinono.sleepkeep.common;

import android.os.AsyncTask;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.prinono.sleepkeep.R;
import com.prinono.sleepkeep.ui.setsn.SetSn5Activity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Sends the Wi-Fi settings to the sleep monitor over ESPTouch and tells the user how it went.
 * Params: ssid, bssid, password, broadcast ("1" or "0") and the expected device count (first byte).
 */
public class EsptouchAsyncTask4 extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {

    /**
     * Weak, so a running provisioning does not keep a closed screen alive; each step does nothing
     * once the screen is gone.
     */
    private final WeakReference<SetSn5Activity> mActivity;
    private final Object mLock = new Object();
    private IEsptouchTask mEsptouchTask;

    public EsptouchAsyncTask4(SetSn5Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Besides flagging the AsyncTask, this interrupts the EsptouchTask if doInBackground has built
     * one; the lock keeps the check from racing its creation.
     */
    public void cancelEsptouch() {
        cancel(true);
        synchronized (mLock) {
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        SetSn5Activity activity = mActivity.get();
        if (activity != null) {
            activity.showLoading();
        }
    }

    @Override
    protected List<IEsptouchResult> doInBackground(byte[]... params) {
        SetSn5Activity activity = mActivity.get();
        synchronized (mLock) {
            if (activity == null) {
                return null;
            }
            mEsptouchTask = new EsptouchTask(params[0], params[1], params[2], activity.getApplicationContext());
            // Only the exact text "1" turns broadcast on; any other bytes pass false.
            mEsptouchTask.setPackageBroadcast("1".equals(new String(params[3])));
            mEsptouchTask.setEsptouchListener(activity.myListener);
        }
        // The expected device count is the first byte of the fifth param.
        return mEsptouchTask.executeForResults(params[4][0]);
    }

    @Override
    protected void onPostExecute(List<IEsptouchResult> results) {
        SetSn5Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        activity.mTask = null;
        // No results, or a first result marked cancelled, only hides the loading dialog and shows
        // no message.
        if (results == null || results.isEmpty() || results.get(0).isCancelled()) {
            activity.hideLoading();
            return;
        }
        boolean suc = false;
        for (IEsptouchResult result : results) {
            // One successful device is enough: for results [fail, suc], suc ends true.
            suc |= result.isSuc();
        }
        activity.showMessage(suc ? R.string.msg_esptouch_suc : R.string.msg_esptouch_fail);
    }
}
