/*
 * Checks a remote version list for a newer build of the app and, when one is found, asks the user
 * in a dialog whether to update now. CheckUpdateTask fetches the list in the background and
 * compares version strings on the main thread, and accepting hands the download URL to the
 * application's updateApk. UpdateTask shows download progress in an ongoing notification, saves
 * the APK and opens the installer, or offers a retry on failure. The static mLoading flag blocks a
 * second check while one is running.
 */
package com.raltetix.news.harb.task;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.app.MainActivity;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.net.ApiAccessor;
import com.raltetix.news.harb.net.ApkAccessor;
import com.raltetix.news.harb.net.data.GetProVerResult;
import com.obdedex.lib.communication.data.DownloadParameter;
import com.obdedex.lib.communication.http.DownloadAccessor;

import java.io.File;
import java.util.List;

public class UpdateApkProc
{
    private static final String TAG = UpdateApkProc.class.getName();

    /**
     * Static, so every UpdateApkProc shares it; it is set while a check or download runs and
     * cleared when that result arrives.
     */
    private static boolean mLoading = false;

    private AheadNews2Application mApplication;

    /**
     * Download URL of the newer offered version, written when the dialog is shown and read by the
     * update button and by UpdateTask.
     */
    private String mUrl;

    public UpdateApkProc(AheadNews2Application application)
    {
        mApplication = application;
    }

    /**
     * Does nothing while mLoading is set, so repeated calls during a check do not start parallel
     * checks.
     */
    public void execute()
    {
        if (!mLoading)
        {
            new CheckUpdateTask().execute();
        }
    }

    private class CheckUpdateTask extends AsyncTask<Void, Void, GetProVerResult>
    {
        @Override
        protected GetProVerResult doInBackground(Void... params)
        {
            mLoading = true;

            final ApiAccessor accessor = new ApiAccessor(mApplication);

            final GetProVerResult result =
                accessor.execute("http://webapi.api.news.example/api/Newspaper/Get/1267?JSON=TRUE", null,
                    GetProVerResult.class);

            return result;
        }

        @Override
        protected void onPostExecute(GetProVerResult result)
        {
            // Every exception while parsing or building the dialog, such as a non-numeric version
            // segment, is swallowed here, so the check ends silently with no dialog.
            try
            {
                // Cleared first so a later execute can check again even if the rest of this method
                // throws.
                mLoading = false;
                if (result != null)
                {
                    final List<GetProVerResult.Ver> verList = result.getVerList();
                    for (final GetProVerResult.Ver ver : verList)
                    {
                        // Only entries with type id 2 are compared, and each such entry is checked
                        // on its own.
                        if (ver.getTypeId() == 2)
                        {
                            final String currentVer =
                                mApplication.getResources().getString(R.string.version_name);
                            // 按数字逐段比较版本号 (1.10 比 1.9 新)
                            final String[] current = currentVer.split("\\."), offered = ver.getVer().split("\\.");
                            // The loop stops at the first segment that differs and pads the
                            // shorter version with zeros. Current "2.3" against offered "2.3.1"
                            // compares 2=2, then 3=3, then 0<1, which gives a negative result and
                            // an update offer; "2.0" against "2" compares equal.
                            int compare = 0;
                            for (int i = 0; compare == 0 && i < Math.max(current.length, offered.length); i++)
                            {
                                compare = Integer.valueOf(i < current.length ? current[i].trim() : "0").compareTo(
                                    Integer.valueOf(i < offered.length ? offered[i].trim() : "0"));
                            }
                            // Only a strictly newer offered version brings up the dialog; an equal
                            // or older one does nothing.
                            if (compare < 0)
                            {
                                mUrl = ver.getUrl();
                                // Built on the application's current activity, because a dialog
                                // needs an activity window. The info text holds literal backslash
                                // sequences: "\r" pairs are removed and "\n" pairs become real
                                // line breaks.
                                new AlertDialog.Builder(mApplication.getCurrentActivity())
                                    .setTitle(R.string.app_name)
                                    .setMessage(ver.getInfo().replace("\\r", "").replace("\\n", "\n"))
                                    .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // 下载后检查签名再安装
                                            mApplication.updateApk(mUrl);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.update_wait, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Downloads the APK at mUrl while showing a progress notification, then starts the package
     * installer on the saved file. onPreExecute posts the notification, onProgressUpdate refreshes
     * it, and onPostExecute removes it and then either installs or offers a retry.
     */
    private class UpdateTask extends AsyncTask<Void, Integer, File>
    {
        private ApkAccessor mApkAccessor;

        NotificationManager mNotificationManager;
        Notification mNotification;

        public UpdateTask(AheadNews2Application application)
        {
            mNotificationManager =
                (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        protected void onPreExecute()
        {
            // Setting mLoading here keeps execute from starting a version check while the download
            // runs.
            mLoading = true;
            mNotification =
                new Notification(R.drawable.ic_launcher, mApplication.getString(R.string.update_title, 0),
                    System.currentTimeMillis());
            // FLAG_NO_CLEAR stops the user from dismissing the notification during the download.
            // It uses a custom layout with a text view and a progress bar that runs from 0 to 100.
            mNotification.flags = Notification.FLAG_NO_CLEAR;
            mNotification.contentView =
                new RemoteViews(mApplication.getPackageName(), R.layout.notification_layout);
            mNotification.contentView.setTextViewText(R.id.notify_text, mApplication.getString(
                R.string.update_content, 0));
            mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0, false);

            Intent notificationIntent = new Intent(mApplication, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mNotification.contentIntent =
                PendingIntent.getActivity(mApplication, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Id 1 is shared with onProgressUpdate and with the cancel in onPostExecute, so every
            // update redraws this same notification.
            mNotificationManager.notify(1, mNotification);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            mNotification.contentView.setTextViewText(R.id.notify_text, mApplication.getString(
                R.string.update_content, values[0]));
            mNotification.contentView.setProgressBar(R.id.notify_pb, 100, values[0], false);
            mNotificationManager.notify(1, mNotification);
        }

        @Override
        protected void onPostExecute(File result)
        {
            mLoading = false;
            mNotificationManager.cancel(1);
            if (result != null)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The Android package MIME type makes the system open the installer for the saved
                // file.
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
                mApplication.finish();
            }
            else
            {
                new AlertDialog.Builder(mApplication.getCurrentActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.update_failed_msg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Retry starts a fresh UpdateTask with the same mUrl, because an
                            // AsyncTask instance can run only once.
                            new UpdateTask(mApplication).execute();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
            }
        }

        @Override
        protected File doInBackground(Void... params)
        {
            Boolean result = null;

            DownloadParameter downloadParam = new DownloadParameter();
            // The accessor gets two paths, a temporary one and update.apk; update.apk is the same
            // file this method returns on success.
            downloadParam.setTempFilePath(Settings.APK_SAVE + File.separator + "update.apk.tmp");
            downloadParam.setSaveFilePath(Settings.APK_SAVE + File.separator + "update.apk");

            mApkAccessor = new ApkAccessor(mApplication);
            mApkAccessor.setOnProgressListener(new DownloadAccessor.OnProgressListener() {
                @Override
                public void onProgress(long progress, long total)
                {
                    // Converts bytes to a percentage, so 512000 of 2048000 gives 25. Multiplying
                    // before dividing keeps the long division from truncating to zero.
                    publishProgress((int) ((progress * 100) / total));
                }
            }, 2000);

            result = mApkAccessor.execute(mUrl, downloadParam);

            if (result != null)
            {
                publishProgress(100);
            }

            // A null result and a false result both give null, which onPostExecute turns into the
            // failure dialog.
            return (result != null) && result ? new File(Settings.APK_SAVE, "update.apk") : null;
        }
    }
}
