/*
 * Reports a user action by posting the first ActionParam as JSON to the Action endpoint on a
 * background thread, with JSON logging on; the response is ignored and the task returns null.
 */
package com.raltetix.news.harb.task;

import android.content.Context;
import android.os.AsyncTask;

import com.raltetix.news.harb.net.data.ActionParam;
import com.obdedex.lib.communication.http.JSONAccessor;

public class ActionTask extends AsyncTask<ActionParam, Void, Void>
{
    private Context mContext;

    public ActionTask(Context context)
    {
        this.mContext = context;
    }

    @Override
    protected Void doInBackground(ActionParam... params)
    {
        final JSONAccessor apiAccessor = new JSONAccessor(mContext, 1);
        apiAccessor.enableJsonLog(true);
        apiAccessor.execute("https://umapi.news.example:85/Action", params[0], null);

        return null;
    }
}
