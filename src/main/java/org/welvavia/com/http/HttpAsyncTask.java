package org.welvavia.com.http;

import android.os.AsyncTask;

/**
 * 网络请求的异步任务，子类在doInBackground中请求，在onPostExecute中回调结果
 */
public abstract class HttpAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
