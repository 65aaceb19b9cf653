/*
 * Turns an incoming push broadcast into a status-bar notification, but only while the pull-service
 * preference is on. A push without a URI gets a plain notification that opens LoadingActivity. A
 * push with a URI has its news content fetched on a background task, and onPostExecute then builds
 * a notification that opens the photo or text news screen with that content attached. The title,
 * message and URI are kept in fields so the task can still read them after onReceive has returned.
 */
package com.raltetix.news.harb.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.app.LoadingActivity;
import com.raltetix.news.harb.app.PushNewsContentActivity;
import com.raltetix.news.harb.app.PushPhotoNewsActivity;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.net.StaticAccessor;

public class PushReceiver extends BroadcastReceiver
{
    private static final String TAG = PushReceiver.class.getName();

    private String notificationTitle;
    private String notificationMessage;
    private String notificationUri;

    /**
     * Set on every onReceive and used by the fetch task for its accessor, the notification service
     * and the intents.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;

        // 进度栏的标题
        notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
        // 进度栏要显示的信息
        notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
        // 进度栏跳转的URL
        notificationUri = intent.getStringExtra("NOTIFICATION_URI");

        // When the preference is off, the push is dropped and no notification is shown.
        if (AppContents.getPreferences().isPullService())
        {
            if (notificationUri != null && notificationUri.length() > 0)
            {
                new GetPushnewsContentTask().execute();
            }
            else
            {
                // 创建系统Service
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // 定义通知的右边图标，文本信息，通知的时间。
                Notification notification = new Notification(R.drawable.ic_launcher, notificationTitle,
                        System.currentTimeMillis());
                // Auto-cancel clears the notification once it is tapped. Plain pushes are all
                // posted under id 0, so each one replaces the previous plain notification instead
                // of stacking.
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

                // 定义通知要显示的Activity(Activity出现的位置为Task栈顶)
                Intent notificationIntent = new Intent(context, LoadingActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // 定义通知的设置，以下设置指定通知使用默认的声音、振动和灯光
                notification.defaults |= Notification.DEFAULT_ALL;
                // 定义通知要显示的内容，标题，文本信息
                notification.setLatestEventInfo(context, notificationTitle, notificationMessage,
                        PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                // 定义通知的ID，创建通知
                notificationManager.notify(0, notification);
            }
        }
    }

    /**
     * Fetches the pushed URI's content off the main thread with error toasts turned off; a null
     * result shows nothing.
     */
    private class GetPushnewsContentTask extends AsyncTask<Void, Void, NewsContent>
    {
        @Override
        protected NewsContent doInBackground(Void... params)
        {
            final StaticAccessor accessor = new StaticAccessor(mContext);
            accessor.setToastError(false);
            final NewsContent result = accessor.execute(notificationUri, null, NewsContent.class);

            return result;
        }

        @Override
        protected void onPostExecute(NewsContent newsContent)
        {
            super.onPostExecute(newsContent);

            // Only news types 1 and 2 get a notification, and a null result or any other type is
            // dropped. Because of this check, one of the two branches below always sets
            // notificationIntent before it is used.
            if (newsContent != null && (newsContent.getNewsType() == 1 || newsContent.getNewsType() == 2))
            {
                // 创建系统Service
                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // 定义通知的右边图标，文本信息，通知的时间。
                Notification notification = new Notification(R.drawable.ic_launcher, notificationTitle,
                        System.currentTimeMillis());
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

                Intent notificationIntent = null;
                if (newsContent.getNewsType() == 2)
                {
                    // 定义通知要显示的Activity(Activity出现的位置为Task栈顶)
                    notificationIntent = new Intent(mContext, PushPhotoNewsActivity.class);
                }
                else if (newsContent.getNewsType() == 1)
                {
                    // 定义通知要显示的Activity(Activity出现的位置为Task栈顶)
                    notificationIntent = new Intent(mContext, PushNewsContentActivity.class);
                }
                // The fetched content and the original URI both travel with the intent to the
                // screen that opens.
                notificationIntent.putExtra("INTENT_PUSH_NEWS", newsContent);
                notificationIntent.putExtra("INTENT_PUSH_URL", notificationUri);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // 定义通知的设置，以下设置指定通知使用默认的声音、振动和灯光
                notification.defaults |= Notification.DEFAULT_ALL;
                // 定义通知要显示的内容，标题，文本信息
                String newsId =
                    notificationUri.substring(notificationUri.lastIndexOf("/") + 1,
                        notificationUri.lastIndexOf(".xml"));
                // The news id is the text between the URI's last "/" and its last ".xml", so
                // ".../news/4821.xml" gives "4821". It serves as both the PendingIntent request
                // code and the notification id, so each news item keeps its own notification and
                // extras instead of FLAG_UPDATE_CURRENT overwriting another item's. A name that is
                // not a number makes parseInt throw.
                notification.setLatestEventInfo(
                    mContext,
                    notificationTitle,
                    notificationMessage,
                    PendingIntent.getActivity(mContext, Integer.parseInt(newsId), notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                // 定义通知的ID，创建通知
                notificationManager.notify(Integer.parseInt(newsId), notification);
            }
        }
    }
}
