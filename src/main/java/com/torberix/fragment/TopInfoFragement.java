/*
 * Fragment that shows top lists in an expandable list whose adapter shares the items list that
 * refreshList fills from RuleManager. Refreshes are posted as messages to a TopInfoHandler rather
 * than run directly. onStart requests one on each start, except the first start after
 * onActivityResult.
 */
package com.torberix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.torberix.rule.RuleManager;
import com.torberix.toplist.TopInfoAdapter;
import com.aareades.R;

import java.util.ArrayList;

public class TopInfoFragement extends Fragment {

	private ExpandableListView listView = null;
	private TopInfoAdapter adapter = null;
	private ArrayList items = new ArrayList();
	private TopInfoHandler handler;
	private boolean refreshOnStart = true;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is built once and kept. When the fragment's view is created again, the cached
		// root is detached from its old parent so it can be returned and attached anew.
		if (rootView != null) {
	        ViewGroup parent = (ViewGroup) rootView.getParent();
	        if (parent != null)
	            parent.removeView(rootView);
	    } else {
			rootView = inflater.inflate(R.layout.bt, container, false);

	    	ViewGroup parent = (ViewGroup) rootView.getParent();
	        if (parent != null)
	            parent.removeView(rootView);
	        
			handler = new TopInfoHandler(this);
			
			listView = (ExpandableListView) rootView.findViewById(android.R.id.list);
			
			listView.setDrawingCacheEnabled(false);
			
			listView.setGroupIndicator(null);
			
			adapter = new TopInfoAdapter(this.getActivity(),items);
			
			listView.setAdapter(adapter);
			
			listView.bringToFront();
	    }
		
		return rootView;
	}


	/**
	 * Messages are posted only after onCreateView has created the handler. Earlier calls, and any
	 * exception while sending, are ignored.
	 */
	private void postMessage(int what, Object obj) {
		try {
			if(handler != null){
				Message message = handler.obtainMessage(what, obj);
				handler.sendMessage(message);
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * collectTopLists fills the same list the adapter holds, so notifying the adapter is enough to
	 * show the new data. Any exception is caught and dropped.
	 */
	final void refreshList() {

		try {
			RuleManager.collectTopLists(items);
			
			adapter.notifyDataSetChanged();
			listView.postInvalidate();

		} catch (Exception e) {
		}
	}

	public void refresh() {
		postMessage(HISTORY_RELOAD, "refresh");
	}
	
	private static final int HISTORY_RELOAD = 0;

	// returning from another activity skips the next refresh in onStart
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshOnStart = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The flag is reset after every start, so one activity result skips exactly one refresh.
		if(refreshOnStart) refresh();
		refreshOnStart = true;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
