/*
 * Starts the XMPP push service whenever this receiver gets any broadcast, so incoming pushes are
 * delivered under the news app's push-receive action.
 */
package com.raltetix.news.harb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdedex.lib.communication.xmpp.XmppServiceManager;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        XmppServiceManager manager = new XmppServiceManager(context, "com.raltetix.news.harb.ACTION_PUSH_RECEIVE");
        manager.startService();
    }
}
