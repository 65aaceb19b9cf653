/*
 * Base for fragments that keeps the view built on first creation and hands it back whenever the
 * fragment's view is recreated, so subclasses build their layout only once in onInitView. It also
 * exposes the host activity's database helper, and a check that, on a "false" flag, clears login
 * data and offers to open the login screen.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.db.DatabaseHelper;

/**
 * 【概要】 对Fragment的封装
 * 
 * 
 */
public class BaseFragment extends Fragment {

	private LayoutInflater mLayoutInflater;
	private View mPreserveView;

	public DatabaseHelper getHelper() {
		// Works only when the host is a BaseActivity; any other host causes a ClassCastException.
		return ((BaseActivity) getActivity()).getHelper();
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// On the first call mPreserveView is null, so the subclass builds the view; once
		// onDestroyView has saved it, the same view object is returned and onInitView is not
		// called again.
		return (mPreserveView != null) ? mPreserveView : onInitView(inflater, container);
	}

	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}
	
	public void onReloadView(View view) {
		
	}

	public void onDestroyView() {
		super.onDestroyView();
		mPreserveView = getView();
	}

	public LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}
	
	public void checkUid(String flg){
        // flg must be non-null; any value other than the literal "false" does nothing.
        if(flg.equals("false")){
        	AppContents.getUserInfo().clearLoginInfo();
            AlertDialog.Builder Adialog =new AlertDialog.Builder(getActivity()).setTitle("你的账号已在别处登入，是否要重新登入？")
            		.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){
                        	dialog.dismiss();
                        }
                    })  
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {  

                        public void onClick(DialogInterface dialog, int which) {  
                            Intent it = new Intent(getActivity(),LoginActivity.class);
                        	startActivity(it);
                        	dialog.dismiss();
                        }  
                     }); 
            
            Adialog.create().show();	        
	        
            }
	}
	

}
