/*
 * Handles the Tencent Weibo authorization redirect: it takes the token fields from the result,
 * binds the account on the server when a user is logged in, saves the bind info on the current
 * user and passes the result to the base class.
 */
package com.raltetix.news.harb.app;

import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.UserInfo;
import com.raltetix.news.harb.net.ApiAccessor;
import com.raltetix.news.harb.net.data.BindAccountResult;
import com.raltetix.news.harb.net.data.GetBindAccountParam;
import com.tencent.weibo.sdk.android.component.Authorize;

public class QQAuthorize extends Authorize {
  @Override
  public void jumpResultParser(String jumpResult) {
    // Fields are read by position, not name: for
    // "...#access_token=abc&expires_in=3600&openid=o&openkey=k" the token is "abc", expire "3600"
    // and openid "o".
    String user = jumpResult.split("#")[1];
    String[] paramStr = user.split("&");
    String token = paramStr[0].split("=")[1];
    String expire = paramStr[1].split("=")[1];
    String openid = paramStr[2].split("=")[1];
    String openkey = paramStr[3].split("=")[1];
    if (token != null && !"".equals(token)) {
      // Expire is in seconds and becomes an absolute time in milliseconds: 3600 gives now +
      // 3,600,000.
      String expiresTime = String.valueOf(System.currentTimeMillis() + Long.parseLong(expire) * 1000);
      // Server binding happens only for a positive user id.
      if (AppContents.getUserInfo().getUserId() > 0) {
        final GetBindAccountParam getBindAccountParam = new GetBindAccountParam();
        getBindAccountParam.setAccess_token(token);
        getBindAccountParam.setSid(AppContents.getUserInfo().getSessionId());
        getBindAccountParam.setUserId(AppContents.getUserInfo().getUserId());
        getBindAccountParam.setAccount(openid);
        getBindAccountParam.setAccountType(0);
        final ApiAccessor mApiAccessor = new ApiAccessor(this);
        // the binding goes to the server off the main thread
        new Thread(new Runnable() {
          public void run() {
            BindAccountResult bindResult = mApiAccessor.execute("https://webapi.newsapp.example/api/BindAccount",
                getBindAccountParam, BindAccountResult.class);
            // A toast appears only for a non-null result; a null result shows nothing.
            if (bindResult != null) {
              runOnUiThread(new Runnable() {
                public void run() {
                  Toast.makeText(QQAuthorize.this, getString(R.string.auth_success), Toast.LENGTH_SHORT).show();
                }
              });
            }
          }
        }).start();
      }
      // The bind info is stored locally whatever the server binding returns, before the base class
      // handles the result.
      AppContents.getUserInfo().setTencent(new UserInfo.BindInfo(token, openid, expire, expiresTime));
      setResult(RESULT_OK);
      super.jumpResultParser(jumpResult);
    }
  }
}
