/*
 * Extends DownloadAccessor only to report download exceptions as a toast, which callers can turn
 * off with setToastError.
 */
package com.raltetix.news.harb.net;

import android.content.Context;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.obdedex.lib.communication.http.DownloadAccessor;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApkAccessor extends DownloadAccessor {
	private boolean mToastError = true;
	
	public ApkAccessor(Context context) {
		super(context);
	}

	@Override
	protected void onException(Exception e){
		super.onException(e);
		if(mToastError){
			final int msgId;
			if(e instanceof SocketException || e instanceof InterruptedIOException 
					|| e instanceof UnknownHostException || e instanceof UnknownServiceException){
				msgId = R.string.err_network;
			}else{
				msgId = R.string.err_system;
			}
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public boolean isToastError() {
		return mToastError;
	}

	public void setToastError(boolean toastError) {
		this.mToastError = toastError;
	}

	
}
