/*
 * Sends a push intent on to a viewer: the same intent, with its extras, goes to
 * PushPhotoNewsActivity when its "type" extra is 2 and to PushNewsContentActivity otherwise, and
 * then this activity finishes.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PushStartActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (getIntent().getIntExtra("type", 1) == 2) {
      intent.setClass(this, PushPhotoNewsActivity.class);
    } else {
      intent.setClass(this, PushNewsContentActivity.class);
    }
    startActivity(intent);
    finish();
  }
}
