/*
 * Shows the side list of columns for one module and tells the host activity, through ColumnSwitch,
 * which column to display. On creation it loads the module's columns from the local database. If
 * there are none, it starts GetColumnTask, which rechecks the database and otherwise fetches them
 * over HTTP, caching only news and video results. The shared list mClassifys and the selection
 * mSelectedColumn are replaced together whenever new data arrives. Clicks on a new column switch
 * it and post a click statistic through ActionTask.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.ClassifyList;
import com.raltetix.news.harb.data.ClassifyRelation;
import com.raltetix.news.harb.data.GetClassifySquareListResult;
import com.raltetix.news.harb.data.GetClassifySquareResult;
import com.raltetix.news.harb.db.dao.ClassifyDao;
import com.raltetix.news.harb.db.dao.ClassifyRelationDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.ClassifyParam;
import com.raltetix.news.harb.net.data.ClassifySquareParam;
import com.raltetix.news.harb.task.ActionTask;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ColumnFragment extends BaseFragment {
	/**
	 * Ties the startActivityForResult call in the edit-button listener to the check in
	 * onActivityResult.
	 */
	private static final int REQUSET_CODE_EDIT = 1;
	
	/*
	 * Fragment arguments
	 */
	private int mModuleId;//模块ID(R.id.news_module、R.id.square_module、R.id.service_module、R.id.video_module)
	/**
	 * Read with a default of -1 and used as the second key of every local column query; the
	 * service module also sends it as the parent id of its network request.
	 */
	private long mServiceId;//生活服务一级分类下单子分类使用
	/**
	 * Consulted only for the square module, where it picks column type 1 or 3.
	 */
	private int mSquareModuleId; //默认泉城速递，R.id.data_get_shop 泉城速递，R.id.data_get_info 泉城信息
	private int mCityId;//城市编号(泉城广场专用)
	/**
	 * Passed as the trailing argument of every switchColumn call and as the paper code in square
	 * requests.
	 */
	private int mSquareNid;//省报编号
	private ClassifyDao classifyDao;
	private ClassifyRelationDao classifyRelationDao;
	private ColumnSwitch mColumnSwitchActivity;
	/**
	 * One list instance is shared by the adapter and the edit intent. Updates clear it and add the
	 * new items rather than assigning a new list, so the adapter keeps reading the same object.
	 */
	private ClassifyList mClassifys = new ClassifyList();
	private ColumnListAdapter mColumnListAdapter;
	private ImageButton mEditButton;
	private ListView mColumnList;
	/**
	 * The adapter and the click listener dereference this, so it must be set whenever rows exist.
	 * Every path that fills mClassifys sets it to the first entry, except onActivityResult, which
	 * keeps the old selection.
	 */
	private ClassifyInfo mSelectedColumn;
	private FrameLayout mEditLayou;
	
	protected AheadNews2Application mApplication;
	private String type = ""; //01:点击新闻频道进入,02:点击生活服务进入,03:点击泉城广场进入

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code or a cancel are ignored.
		if(requestCode == REQUSET_CODE_EDIT && resultCode == Activity.RESULT_OK){
			@SuppressWarnings("unchecked")
			ArrayList<ClassifyInfo> classifies = data.getParcelableArrayListExtra("EXTRA_COLUMN_LIST");
			// A missing or empty list keeps the current columns, but the list is still refreshed
			// and the front layout shown.
			if(classifies != null && classifies.size() > 0){
				mClassifys.clear();
				mClassifys.addAll(classifies);
			}
			mColumnListAdapter.notifyDataSetChanged();
			
			((SlidingActivity)getActivity()).showFrontLayout();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both checks are needed: the host is later cast to ColumnSwitch here and to
		// SlidingActivity in onActivityResult.
		if(!(activity instanceof ColumnSwitch))
			throw new IllegalArgumentException("parent activity must implements ColumnSwitch");
		
		if(!(activity instanceof SlidingActivity))
			throw new IllegalArgumentException("parent activity must extends SlidingActivity");
		
		mColumnSwitchActivity = (ColumnSwitch) getActivity();
		mModuleId = getArguments().getInt("EXTRA_MODULE_ID");
		// getInt is widened to long, and an absent argument gives -1.
		mServiceId = getArguments().getInt("INTENT_SERVICE_ID",-1);
		mSquareModuleId = getArguments().getInt("EXTRA_DATA_ID",R.id.data_get_shop);
		mCityId = getArguments().getInt("INTENT_CITY_ID",0); 
		mSquareNid = getArguments().getInt("INTENT_NID",0);
		
		// getInt returns 0 when the key is absent, so 0 means no module id was supplied.
		if(mModuleId == 0)throw new IllegalArgumentException("must pass module id by setArguments()");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// If either constructor throws SQLException, the trace is printed and the DAO fields
			// stay null.
			classifyDao = new ClassifyDao(getHelper());
			classifyRelationDao = new ClassifyRelationDao(getHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.column_layout, container, false);
		mApplication = new AheadNews2Application();	
		findViews(view);
		registerListener();
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs once the view exists, so initColumnList can attach its adapter to the list view
		// found by findViews.
		initColumnList();
		mColumnListAdapter.notifyDataSetChanged();
	}
	
	private void findViews(View view){
		mEditButton = (ImageButton) view.findViewById(R.id.edit_button);
		mColumnList = (ListView) view.findViewById(R.id.column_list);
		mEditLayou = (FrameLayout) view.findViewById(R.id.edit_layou);
	}
	
	private void registerListener(){
		mEditButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				//跳转到编辑栏目
				Intent intent = new Intent(getActivity(),EditColumnActivity.class);
				intent.putExtra("EXTRA_MODULE_ID", mModuleId);
				intent.putParcelableArrayListExtra("EXTRA_COLUMN_LIST", mClassifys);
				
				startActivityForResult(intent, REQUSET_CODE_EDIT);
			}
		});
		
		mColumnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from ColumnListAdapter.getItemId, which is the column id, so
				// clicking the already selected row does nothing.
				if(id != mSelectedColumn.getId()){
					// switchColumn is called before mSelectedColumn changes, so the host receives
					// both the new and the old column.
					mColumnSwitchActivity.switchColumn((ClassifyInfo)parent.getItemAtPosition(position),mSelectedColumn,mSquareNid);
					mSelectedColumn = (ClassifyInfo) parent.getItemAtPosition(position);
					mColumnListAdapter.notifyDataSetChanged();
					
					//行为统计
					if(mModuleId == R.id.news_module){
						type = "01";
					}else if(mModuleId == R.id.square_module){
						type = "03";
					}else if(mModuleId == R.id.service_module){
						type = "02";
					}
					action(type);
				}
			}
		});
	}
	
	/**
	 * Maps module to column type: news 4, square 1 or 3, video 8, service 7. Any other case gives
	 * 0. It then queries local rows by that type and mServiceId. For example, news queries (4,
	 * mServiceId); if rows exist, the first becomes selected and the method returns true.
	 */
	private boolean getLocalNewsData() throws SQLException{
		boolean isEx = false;
		long typeId = 0;
		switch (mModuleId) {
			case R.id.news_module:
				typeId = 4;
				break;
			case R.id.square_module:
				if(mSquareModuleId == R.id.data_get_shop){
					typeId = 1; //泉城速递
				} else {
					if(mSquareModuleId == R.id.data_get_info) {
						typeId = 3; //泉城信息
					}
				}
				break;
			case R.id.video_module:
				typeId = 8;
				break;
			case R.id.service_module:
				typeId = 7;
				break;
			default:
				break;
		}
		List<ClassifyInfo> classifies = classifyDao.queryClassifyList(typeId, mServiceId);
		if(classifies != null && classifies.size() > 0){
			mClassifys.clear();
			mClassifys.addAll(classifies);
			// The previous column is null because this is the first selection.
			mColumnSwitchActivity.switchColumn(mClassifys.get(0),null,mSquareNid);//获取本地数据
			mSelectedColumn = mClassifys.get(0);
			mColumnListAdapter.notifyDataSetChanged();
			
			isEx = true;
		}
		return isEx;
	}
	
	private void initColumnList() {
		mColumnListAdapter = new ColumnListAdapter();
		mColumnList.setAdapter(mColumnListAdapter);
		
		try {
			boolean isEx = getLocalNewsData();
			// The network is used only when the database returned no columns.
			if(! isEx) {
				switch (mModuleId) {
				case R.id.news_module:
					new GetColumnTask("http://cmsapi.api.newsapp.example/api/Article/Classify").execute(4l);
					break;
				case R.id.square_module:			
					//泉城速递
					if(mSquareModuleId == R.id.data_get_shop) {
						// For square requests the -1 is never sent; doInBackground builds the
						// square parameters from mCityId and mSquareNid instead.
						new GetColumnTask("http://webapi.api.newsapp.example/api/Classify/GetClassify").execute(1l, -1l);
					} else {
						if(mSquareModuleId == R.id.data_get_info) {
							//泉城信息
							new GetColumnTask("http://webapi.api.newsapp.example/api/Classify/GetClassify").execute(3l, -1l);
						}
					}
					break;
				case R.id.service_module:
					// mServiceId travels as the second argument and becomes the request's parent
					// id.
					new GetColumnTask("http://cmsapi.api.newsapp.example/api/Article/Classify").execute(7l, mServiceId);
					break;
				case R.id.video_module:
					new GetColumnTask("http://cmsapi.api.newsapp.example/api/Article/Classify").execute(8l);
					break;
				}
			}
			// The edit button shows only for news and video, the same two modules whose fetched
			// columns are saved locally.
			switch (mModuleId) {
			case R.id.news_module:
			case R.id.video_module:
				mEditLayou.setVisibility(View.VISIBLE);
				break;
			case R.id.square_module:
			case R.id.service_module:
				mEditLayou.setVisibility(View.GONE);
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private class ColumnListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mClassifys.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassifys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the column's own id, not the position, so onItemClick can compare it with
			// the selected column.
			return ((ClassifyInfo)getItem(position)).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.base_column, parent, false);
				viewHolder = new ViewHolder();
				
				viewHolder.columnName = (TextView) convertView.findViewById(R.id.column_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ClassifyInfo classify = (ClassifyInfo) getItem(position);
			
			
			viewHolder.columnName.setText(classify.getName());
			
			// Only the selected row gets the highlighted background; text is white in both
			// branches.
			if(mSelectedColumn.getId() == classify.getId()){
				convertView.setBackgroundResource(R.drawable.module_bg_h);
				viewHolder.columnName.setTextColor(Color.WHITE);
			} else {
				convertView.setBackgroundResource(R.drawable.module_bg_selector);
				viewHolder.columnName.setTextColor(Color.WHITE);
			}
			
			return convertView;
		}

		
		private class ViewHolder{
			public TextView columnName;
		}
	}
	
	/**
	 * Arguments are the column type in data[0] and an optional parent id in data[1]. The task
	 * returns the columns, or null if nothing was found or a database error occurred.
	 */
	private class GetColumnTask extends AsyncTask<Long,Void,List<ClassifyInfo>>{
		private String mUrl;
		
		public GetColumnTask(String _url){
			mUrl = _url;
		}

		@Override
		protected List<ClassifyInfo> doInBackground(Long... data) {
			List<ClassifyInfo> classifys = null;
			try {
				// The database is rechecked first; if rows already exist for this type and service
				// id, they are returned without a network call.
				if(classifyDao.queryClassifyCount(data[0], mServiceId) == 0){
					JSONAccessor mAccessor = new JSONAccessor(getActivity(), 2);				
					// Types 1 and 3 are the square variants, which use a different parameter class
					// and result shape.
					if(data[0] == 1 || data[0] == 3){//泉城广场分类
						ClassifySquareParam mParams = new ClassifySquareParam();
						mParams.setCityID(mCityId);
						mParams.setMenuTypeInClassify(data[0].intValue());
						mParams.setNewsPaperCodeIdx(mSquareNid);
						
						GetClassifySquareListResult classifySquareListResult = mAccessor.execute(mUrl,mParams,GetClassifySquareListResult.class);
						
						if(classifySquareListResult != null && 
								classifySquareListResult.getData() != null && classifySquareListResult.getData().size()>0 ) {
							classifys = new ArrayList<ClassifyInfo>();
							ClassifyInfo classifyInfo;
							// Copies each square result's idx, name, type and index into a
							// ClassifyInfo so both branches return the same type.
							for (GetClassifySquareResult classify : classifySquareListResult.getData()) {
								classifyInfo = new ClassifyInfo();
								classifyInfo.setId(classify.getIdx());
								classifyInfo.setName(classify.getName());
								classifyInfo.setType(classify.getTypeValue());
								classifyInfo.setSortIndex(classify.getIndexValue());
								classifys.add(classifyInfo);
							}
						}						
					} else {
						ClassifyParam mParams = new ClassifyParam();
						mParams.setNid("1267");
						mParams.setTypeId(data[0]+"");
						// The parent id is sent only when a second argument was given.
						if(data.length > 1)mParams.setPidx(data[1]+"");
						
						classifys = mAccessor.execute(mUrl, mParams, ClassifyList.class);
					}
					
					// Only news and video results are saved, so square and service columns are
					// fetched again each time the local list is empty.
					if(classifys != null && classifys != null && classifys.size() > 0){
						if(mModuleId == R.id.news_module || mModuleId == R.id.video_module)
							insertOrUpdate(classifys,data[0]);
					}
				} else {
					classifys = classifyDao.queryClassifyList(data[0], mServiceId);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			return classifys;
		}
		
		@Override
		protected void onPostExecute(List<ClassifyInfo> result) {
			// onPostExecute runs on the UI thread, so the shared list and selection are updated
			// there. The old selection is passed as the previous column before being replaced.
			if(result != null && result.size() > 0){
				mColumnSwitchActivity.switchColumn(result.get(0),mSelectedColumn,mSquareNid);
				mSelectedColumn = result.get(0);
				mClassifys.clear();
				mClassifys.addAll(result);
				mColumnListAdapter.notifyDataSetChanged();
			} else {
				// An empty result is reported to the host only for the service module, with both
				// columns null.
				if(mModuleId == R.id.service_module)
					mColumnSwitchActivity.switchColumn(null,null,mSquareNid);
			}
		}

		/**
		 * Each column is created or updated, then a relation row links it to the requested type
		 * and to mServiceId. getLocalNewsData later queries by those same two keys.
		 */
		private void insertOrUpdate(List<ClassifyInfo> _classifys,long _columnId) throws SQLException {
			for (ClassifyInfo classify : _classifys) {
				classifyDao.createOrUpdate(classify);
				classifyRelationDao.create(new ClassifyRelation(classify, _columnId,mServiceId));
			}
		}
	}
	
	/**
	 * Called after mSelectedColumn has been updated, so the name and id sent are those of the
	 * newly clicked column.
	 */
	private void action(String type) {
		ActionParam params = new ActionParam();
		params.setDeviceKey(getDeviceId());//设备key
		params.setActionType("01");//01:点击
		params.setUidx(AppContents.getUserInfo().getUserId());//用户uidx
		params.setGPS(AppContents.getDeviceInfo().getLocation());//GPS信息
		params.setColumnName(mSelectedColumn.getName());//栏目名称
		params.setColumnIdx(mSelectedColumn.getId());//栏目id
		params.setModelIdx(type);
		new ActionTask(getActivity()).execute(params);
	}

	private String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Activity.TELEPHONY_SERVICE);  
		String deviceid = "";
		// When the telephony manager reports no id, a fixed string is sent as the device key.
		if (tm.getDeviceId() != null) {
			deviceid = tm.getDeviceId();//获取智能设备唯一编号
		} else {
			deviceid = "000000000000000";
		}
		return deviceid;
	}
}
