/*
 * Routes a tapped push notification to the screen for its article, then finishes itself in every
 * case. If the main screen has already loaded (stepMain), the article's type picks the target
 * activity. Otherwise LoadingActivity is started with the article and a push flag, so startup
 * completes first. When there is no application instance, nothing is launched.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.data.Article;

/**
 * 处理推送消息的跳转
 *
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Article _entity = (Article) getIntent().getSerializableExtra("NEWS_DATA_LIST");
        if(AheadNews2Application.getInstance() != null){
        	if(AheadNews2Application.getInstance().stepMain){//主界面已经加载，执行下一步操作
        		gotoNextActivity(this, _entity);
        	}else{//主界面没加载，在此跳转到闪屏界面，完成推送初始加载过程
            	Intent intent = new Intent(this, LoadingActivity.class);
            	Bundle _bundle = new Bundle();
            	intent.putExtra("INTENT_ISPUSH", true);
            	_bundle.putSerializable("NEWS_DATA_LIST", _entity);
            	intent.putExtras(_bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        	}
        }
        finish();
    }
    
    /**
     * 根据推送内容跳转页面
     * @param _context
     */
    private void gotoNextActivity(Context _context,Article _entity){
		// Types 1, 4 and 5 open the plain news view, 3 opens the photo-set view and 2 opens the
		// video view; any other type launches nothing.
		switch (_entity.getType()) {
			case 1:
			case 4:
			case 5:
				gotoWebNewsActivity(_context, _entity, false);
				break;
			case 3:
				gotoWebNewsActivity(_context, _entity, true);
				break;
			case 2:
				Intent _video_intent = new Intent();
				_video_intent.setClass(_context, VideoActivity.class);
				_video_intent.putExtra("INTENT_COLUMN_NAME", "");
				// The video view gets column id -1, while the news views get 0.
				_video_intent.putExtra("INTENT_COLUMN_ID", (long) -1);
				_video_intent.putExtra("EXTRA_MODULE_ID", -1);
				Bundle _bundle = new Bundle();
				_bundle.putSerializable("NEWS_DATA_LIST", _entity);
				_video_intent.putExtras(_bundle);
				_video_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Started from the application context, which is not an activity and so needs
				// FLAG_ACTIVITY_NEW_TASK.
				_context.getApplicationContext().startActivity(_video_intent);
				break;
			default:
				break;
		}
	}

	
	/**
	 * 
	 * @param _context
	 * @param _entity
	 * @param _isPhoto
	 *            是否为组图点击
	 */
	private void gotoWebNewsActivity(Context _context, Article _entity, boolean _isPhoto) {
		Intent _web_intent = new Intent();
		// True only for type 3, which selects the photo-set screen instead of the plain news
		// screen.
		if (_isPhoto) {
			// 加载组图
			_web_intent.setClass(_context, PhotoNewsActivity.class);
		} else {
			// 加载普通新闻
			_web_intent.setClass(_context, WebNewsActivity.class);
		}
		_web_intent.putExtra("INTENT_COLUMN_NAME", "");
		_web_intent.putExtra("INTENT_COLUMN_ID", (long) 0);
		_web_intent.putExtra("EXTRA_MODULE_ID", -1);
		Bundle _bundle = new Bundle();
		_bundle.putSerializable("NEWS_DATA_LIST", _entity);
		_web_intent.putExtras(_bundle);
		_web_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.getApplicationContext().startActivity(_web_intent);
	}
}
