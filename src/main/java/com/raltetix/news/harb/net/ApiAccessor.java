/*
 * Wraps the XmlAccessor request so a reply whose Result state is non-zero becomes a toast and a
 * null result. State 2 also clears the stored login and reopens MainActivity. Request exceptions
 * show a network or system error toast. Two flags, both on by default, switch off the error toasts
 * or the state check.
 */
package com.raltetix.news.harb.net;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.app.MainActivity;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.Result;
import com.obdedex.lib.communication.http.XmlAccessor;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApiAccessor extends XmlAccessor {
	private boolean mToastError = true;
	private boolean mLoginOut = true;
	
	public ApiAccessor(Context context){
		super(context, 1);
	}

	@Override
	protected <T> T access(String url, Object param, Class<T> returnType) throws Exception{
		T result = super.access(url, param, returnType);
		// With mLoginOut false the state check is skipped and the raw result is returned whatever
		// its state.
		if (result != null && result instanceof Result && mLoginOut) {
			Result resultDto = (Result) result;
			if (resultDto.getInfo() != null) {
				final Result.Info info = resultDto.getInfo();
				if (info.getState() != 0) {
					// The toast is posted through the inherited mHandler so it is made on that
					// handler's thread, not the calling one.
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(mContext, info.getDescription(), Toast.LENGTH_SHORT).show();
						}
					});
					// state 2: the login is no longer valid
					if (info.getState() == 2) {
						AppContents.getUserInfo().clearLoginInfo();
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
					// Any non-zero state, 2 included, makes the caller see null rather than the
					// reply object.
					result = null;
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onException(Exception e){
		super.onException(e);
		if (mToastError) {
			final int msgId;
			// Socket, interrupted-I/O, unknown-host and unknown-service failures count as network
			// errors; all others count as system errors.
			if (e instanceof SocketException || e instanceof InterruptedIOException 
					|| e instanceof UnknownHostException || e instanceof UnknownServiceException) {
				msgId = R.string.err_network;
			} else {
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
	

	public void setLoginOut(boolean mLoginOut) {
		this.mLoginOut = mLoginOut;
	}
}
