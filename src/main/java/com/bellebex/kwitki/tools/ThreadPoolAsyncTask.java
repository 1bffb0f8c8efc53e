/*
 * Adds executeOnThreadPool so subclasses run on AsyncTask's shared thread pool from API 14 up,
 * rather than through execute()'s serial default; older versions fall back to execute().
 */
package com.bellebex.kwitki.tools;

import android.os.AsyncTask;
import android.os.Build;

public abstract class ThreadPoolAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    public void executeOnThreadPool(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

}
