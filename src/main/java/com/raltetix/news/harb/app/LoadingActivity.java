/*
 * Runs the startup sequence. onCreate turns push delivery on or off from the stored preference,
 * reads the first-launch and push-launch flags, and starts one background thread running
 * LoadClassifyTask. That task refreshes the user profile when a session exists and syncs the
 * classify list into the database. It then either opens the pushed article or runs
 * LoadNewsColumnTask on the same thread. LoadNewsColumnTask refreshes the profile again, stores
 * the column tree, and opens GuideActivity on first launch or LoadingNewsActivity otherwise. When
 * an article screen returns, onActivityResult moves on to LoadingNewsActivity, and onDestroy
 * clears the first-launch flag.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.ClassifyList;
import com.raltetix.news.harb.data.ClassifyRelation;
import com.raltetix.news.harb.data.NewsColumn;
import com.raltetix.news.harb.db.dao.ClassifyDao;
import com.raltetix.news.harb.db.dao.ClassifyRelationDao;
import com.raltetix.news.harb.db.dao.NewsColumnDao;
import com.raltetix.news.harb.net.ApiAccessor;
import com.raltetix.news.harb.net.StaticAccessor;
import com.raltetix.news.harb.net.data.ClassifyParam;
import com.raltetix.news.harb.net.data.GetLastUpdateTimeParam;
import com.raltetix.news.harb.net.data.GetLastUpdateTimeResult;
import com.raltetix.news.harb.net.data.GetUserInfoParam;
import com.igexin.sdk.PushManager;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.obdedex.lib.communication.http.JSONAccessor;

import java.sql.SQLException;
import java.util.List;

/**
 * LoadingActivityクラスです。
 * 
 */
public class LoadingActivity extends BaseActivity {
	/** 初回起動フラグ */
	private boolean isFirst;
	/** PUSH起動フラグ */
	private boolean isPush;
	/**
	 * Filled only when the activity is started from a push. LoadClassifyTask later passes it to
	 * gotoNextActivity.
	 */
	private Article mArticle;
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Article screens opened by gotoNextActivity use startActivityForResult, so returning from
		// them lands here. Any result, cancelled or not, continues to the news splash.
		super.onActivityResult(requestCode, resultCode, data);
		
		// 画面遷移する
		Intent intent = new Intent(LoadingActivity.this,
				LoadingNewsActivity.class);
		intent.putExtra("INTENT_CHECK_UPDATE", true);
		startActivity(intent);
		// 当Activity關閉
		finish();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		mApplication.stepMain = true;
		
		// The else-if condition is just the negation, so exactly one of turnOnPush or turnOffPush
		// runs on every create.
		if (AppContents.getPreferences().isPullService()) {
			PushManager.getInstance().turnOnPush(getApplicationContext());
		} else if (!AppContents.getPreferences().isPullService()) {
			PushManager.getInstance().turnOffPush(getApplicationContext());
		}
		
		// 初回起動かどうかをチェックする
		SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install counts as a first launch. The flag is
		// written false only in onDestroy, so it stays true for the whole of this run.
		isFirst = settings.getBoolean("PREF_KEY_FIRST", true);
		isPush = getIntent().getBooleanExtra("INTENT_ISPUSH", false);
		if(isPush) {
			mArticle = (Article)getIntent().getSerializableExtra("NEWS_DATA_LIST");
		}
		// All network and database work runs off the main thread. LoadClassifyTask calls
		// LoadNewsColumnTask.run directly, so both steps share this one thread in sequence.
		new Thread(new LoadClassifyTask()).start();
		
	}
	
	/**
	 * 画面遷移する
	 * 
	 * @param _context
	 *            コンテンツ
	 * @param _article
	 *            Article
	 */
	private void gotoNextActivity(final Context _context, final Article _article) {
		// Types 1, 4 and 5 open the web article screen, 2 opens video and 3 opens the photo
		// screen. Any other type starts no screen.
		switch (_article.getType()) {
		case 1:
		case 4:
		case 5:
			gotoWebNewsActivity(_context, _article, false);
			break;
		case 2:
			Intent intent = new Intent();
			intent.setClass(_context, VideoActivity.class);
			intent.putExtra("INTENT_COLUMN_NAME",
					"");
			// The video screen gets column id -1, while gotoWebNewsActivity passes 0.
			intent.putExtra("INTENT_COLUMN_ID", -1L);
			intent.putExtra("EXTRA_MODULE_ID", -1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NEWS_DATA_LIST", _article);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case 3:
			gotoWebNewsActivity(_context, _article, true);
			break;
		}
	}
	private void gotoWebNewsActivity(final Context _context, final Article _article, boolean _isPhoto) {
		Intent intent = new Intent();
		if(_isPhoto) {
			intent.setClass(_context, PhotoNewsActivity.class);
		} else {
			intent.setClass(_context, WebNewsActivity.class);
		}
		intent.putExtra("INTENT_COLUMN_NAME",
					"");
		intent.putExtra("INTENT_COLUMN_ID", 0L);
		intent.putExtra("EXTRA_MODULE_ID", -1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NEWS_DATA_LIST", _article);
		intent.putExtras(bundle);
		// Request code 0 routes the return through onActivityResult, which then opens
		// LoadingNewsActivity.
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The first-launch mark is saved only when the activity is destroyed, so the guide
		// decision made in LoadNewsColumnTask still sees true.
		if (isFirst) {
			// 初回起動を記録する
			SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("PREF_KEY_FIRST", false);
			editor.commit();
		}

	}
	
	/**
	 * Not started as its own thread: LoadClassifyTask invokes run() directly once classify syncing
	 * is done and the launch is not from a push.
	 */
	private class LoadNewsColumnTask implements Runnable {
		
		/**
		 * Assigned in run before insertNewsColumn uses it. insertNewsColumn depends on run having
		 * set it first.
		 */
		private NewsColumnDao dao;

		/* (非 Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			//用户登录
			String sessionId = AppContents.getUserInfo().getSessionId();
			// Same profile refresh as in LoadClassifyTask. The session id doubles as the token,
			// and a null result leaves the stored user info unchanged.
			if (sessionId != null && sessionId.length() > 0) {
				String uid = AppContents.getUserInfo().getUserName();
				String token = AppContents.getUserInfo().getSessionId();
				if (uid != null && uid.length() > 0) {
					GetUserInfoParam getUserInfoParam = new GetUserInfoParam();
					getUserInfoParam.setToken(token);
					getUserInfoParam.setUid(uid);

					JSONAccessor accessor = new JSONAccessor(
							LoadingActivity.this, 2);
					GetUserInfoResult result = accessor.execute(
							"https://webapi.newsapp.example/api/User/GetUserInfo",
							getUserInfoParam, GetUserInfoResult.class);
					if (result != null) {
						AppContents.getUserInfo().setLoginInfo(
								result.getUser_Name(),
								result.getUser_Password(), result.getID(),
								result.getLoginToken());
						AppContents.getUserInfo().setRealName(
								result.getUser_RealName());
						AppContents.getUserInfo().setTel(
								result.getMobilePhone());
						AppContents.getUserInfo()
								.setEmail(result.getUser_Email());
						AppContents.getUserInfo().setSex(result.getSex());
					}
				}
			}
			
			// バンド情報を取得する
			StaticAccessor staticAccessor = new StaticAccessor(
					LoadingActivity.this);
			// Fetches the whole column tree with no parameters. A null result falls through to the
			// bundled copy, but only on a first launch.
			NewsColumn column = staticAccessor.execute(
					"http://columns.newsapp.example:9008/UserData/1267/Column.xml",
					null, NewsColumn.class);
			
			try {
				dao = new NewsColumnDao(getHelper());
				if (null != column) {
					// 更新時間が変わった場合、またはナビ情報が無い場合、自動で更新する
					GetLastUpdateTimeParam getLastUpdateTimeParam = new GetLastUpdateTimeParam();
					ApiAccessor apiAccessor = new ApiAccessor(LoadingActivity.this);
					GetLastUpdateTimeResult getLastUpdateTimeResult = apiAccessor.execute(
							"http://columns.newsapp.example:9008/api/Column?format=xml", getLastUpdateTimeParam, GetLastUpdateTimeResult.class);
					if (null != getLastUpdateTimeResult) {
						// Rewrites the columns when the stored update time differs from the
						// server's or no navigation columns are stored. For example, stored "A",
						// server "A" with columns present means nothing changes; server "B"
						// triggers a full reload.
						if (!AppContents
								.getParameters().getLastUpdateTime()
									.equals(getLastUpdateTimeResult.getData())
								|| !dao.hasNaviColumns()) {
							// Clears everything first, so columns dropped on the server do not
							// remain alongside the new tree.
							dao.deleteAll();
							insertNewsColumn(column, 0L);
							// 上次更新時間を保存する
							AppContents
									.getParameters()
									.setLastUpdateTime(getLastUpdateTimeResult.getData());
						}
					}					

				} else if (isFirst) {
					// The custom mapper makes shouldSerializeMember return false for fields that
					// would fall back to Object and cannot be resolved as a class. Unknown XML
					// elements in the bundled file are therefore skipped instead of failing the
					// parse. A CannotResolveClassException also leaves the result false.
					XStream xstream = new XStream(new DomDriver()) {
						@Override
						protected MapperWrapper wrapMapper(MapperWrapper next) {
							return new MapperWrapper(next) {
								@Override
								public boolean shouldSerializeMember(
										@SuppressWarnings("rawtypes") Class definedIn,
										String fieldName) {
									boolean result = false;
									try {
										if (definedIn == Object.class
												&& realClass(fieldName) == null) {
											return false;
										} else {
											result = true;
										}
									} catch (CannotResolveClassException e) {
									}
									return result;
								}
							};
						}
					};
					// Registers NewsColumn's XStream annotations so the bundled XML element names
					// map onto its fields.
					xstream.processAnnotations(NewsColumn.class);

					column = (NewsColumn) xstream.fromXML(getResources()
							.openRawResource(R.raw.init_column));
					insertNewsColumn(column, 0L);
				}
			} catch (SQLException e) {
			}
			// 初回起動の場合
			if (isFirst) {
				// 画面遷移する
				Intent intent = new Intent(LoadingActivity.this,
						GuideActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				// 画面遷移する
				Intent intent = new Intent(LoadingActivity.this,
						LoadingNewsActivity.class);
				intent.putExtra("INTENT_CHECK_UPDATE", true);
				startActivity(intent);
			}
			// 当Activity關閉
			finish();
		}
		
		/**
		 * バンド情報とその子バンドをDBに保存する
		 * 
		 * @param _column
		 *            バンド情報
		 * @param id
		 *            親バンドのID
		 * @throws SQLException
		 */
		private void insertNewsColumn(final NewsColumn _column, long id) throws SQLException {
			// Only the first type-2 column met in depth-first order sets the picture column id,
			// because later ones see it is no longer -1.
			if(2 == _column.getType()
					&& AppContents.getParameters().getPictureColumnId() == -1L) {
				AppContents.getParameters().setPictureColumnId(_column.getId());
			}
			//首頁欄目的ID
			if(LoadingActivity.this.getString(R.string.news).equals(_column.getColumnName())
					&& AppContents.getParameters().getNewsColumnId() == -1L) {
				AppContents.getParameters().setNewsColumnId(_column.getId());
			}
			// The root receives 0 and each child receives its parent's id. For example, root id 10
			// gives all its direct children parentID 10.
			_column.setParentID(id);
			// Every stored column is flagged as navigation, which is what hasNaviColumns checks on
			// later launches.
			_column.setIsNavi(true);
			dao.createOrUpdate(_column);

			// Recursion writes the tree in pre-order, with each parent stored before its children.
			if(null != _column.getListTSNewsColumn()) {
				for(NewsColumn column : _column.getListTSNewsColumn()) {
					insertNewsColumn(column, _column.getId());
				}
			}
		}
	}
	
	/**
	 * CLASSIFYの処理
	 */
	private class LoadClassifyTask implements Runnable {
		/**
		 * Both DAOs are created inside run and then used by insertOrUpdate.
		 */
		private ClassifyDao classifyDao;
		private ClassifyRelationDao classifyRelationDao;

		/* (非 Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			//用户登录
			String sessionId = AppContents.getUserInfo().getSessionId();
			if (sessionId != null && sessionId.length() > 0) {
				String uid = AppContents.getUserInfo().getUserName();
				String token = AppContents.getUserInfo().getSessionId();
				if (uid != null && uid.length() > 0) {
					GetUserInfoParam getUserInfoParam = new GetUserInfoParam();
					getUserInfoParam.setToken(token);
					getUserInfoParam.setUid(uid);

					JSONAccessor accessor = new JSONAccessor(
							LoadingActivity.this, 2);
					GetUserInfoResult result = accessor.execute(
							"https://webapi.newsapp.example/api/User/GetUserInfo",
							getUserInfoParam, GetUserInfoResult.class);
					if (result != null) {
						AppContents.getUserInfo().setLoginInfo(
								result.getUser_Name(),
								result.getUser_Password(), result.getID(),
								result.getLoginToken());
						AppContents.getUserInfo().setRealName(
								result.getUser_RealName());
						AppContents.getUserInfo().setTel(
								result.getMobilePhone());
						AppContents.getUserInfo()
								.setEmail(result.getUser_Email());
						AppContents.getUserInfo().setSex(result.getSex());
					}
				}
			}
			
			//CLASSIFY
			JSONAccessor classifyAccessor = new JSONAccessor(LoadingActivity.this, 2);
	        ClassifyParam classifyParam = new ClassifyParam();
	        // The same type value 4 is used for the request, the stored-list query, the relation
	        // delete and every new relation row.
	        classifyParam.setNid("1267");
	        classifyParam.setTypeId(String.valueOf(4L));
	        ClassifyList classifyList = classifyAccessor.execute(
	        		"http://cmsapi.newsapp.example/api/Article/Classify",
					classifyParam, ClassifyList.class);
	        
	        try {
				classifyDao = new ClassifyDao(getHelper());
				classifyRelationDao = new ClassifyRelationDao(getHelper());
				// A null or empty server list leaves the stored classify data as it is.
				if(null != classifyList && null != classifyList && 0 < classifyList.size()) {
					List<ClassifyInfo> listInfo = classifyDao.queryClassifyList(4L, -1L);
					boolean isEqual = false;
					// isEqual ends true only if every stored id appears in the server list with a
					// non-zero update flag. An empty stored list leaves it false and forces a
					// rewrite. Example: stored {1,2}, server {1,2}, flags 1 gives no rewrite;
					// server {1,3} fails on id 2.
					for(ClassifyInfo info : listInfo) {
						isEqual = false;
						for(ClassifyInfo infoTo : classifyList) {
							if(info.getId() == infoTo.getId()) {
								isEqual = true;
								break;
							}
						}
						if(isEqual) {
							if(0 == info.getUpdataFlg()) {
								isEqual = false;
								break;
							}
						} else {
							isEqual = false;
							break;
						}
					}
					// The size check catches ids added on the server, which the loop over stored
					// rows cannot see.
					if(!isEqual || listInfo.size() != classifyList.size()) {
						// Only relation rows for type 4 are deleted. Classify rows are upserted by
						// id in insertOrUpdate rather than removed.
						classifyRelationDao.delete(4L);
						insertOrUpdate(classifyList);
					}		
				}
	        } catch (SQLException e) {
				e.printStackTrace();
			}
	        // A push launch opens the article and skips column loading. The activity stays open
	        // until the article screen returns to onActivityResult.
	        if(isPush) {
	        	gotoNextActivity(LoadingActivity.this, mArticle);
	        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	return;
	        }
			// Runs on this same background thread after classify syncing has finished.
			new LoadNewsColumnTask().run();
		}
		
		/**
		 * 分類情報と関連情報をDBに保存する
		 * 
		 * @param classifyList
		 *            分類リスト
		 * @throws SQLException
		 */
		private void insertOrUpdate(final ClassifyList classifyList) throws SQLException {
			// Each entry is upserted by its own data, and a new relation row links it to type 4
			// and parent -1.
			for(ClassifyInfo info : classifyList) {
				classifyDao.createOrUpdate(info);
				classifyRelationDao.create(new ClassifyRelation(info, 4L, -1L));
			}
		}
	}
}
