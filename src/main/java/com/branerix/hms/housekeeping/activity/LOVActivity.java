/*
 * A list-of-values picker: it shows rows from the session's LOVData and returns the row the user
 * taps to the calling screen. onCreate wires the list and search listeners and then builds the
 * LOVController; those listeners read mDataController only when clicked, so this order works. Each
 * getLOVGridData call answers through refreshList, which passes the GridData to ShowLOVList. The
 * search text is kept in lovSearchVal, which the more button reuses. A new search, or closing the
 * search view, first clears the list and resets Variables.REC_POS_LOV to 1.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.adapter.LOVListAdapter;
import com.branerix.hms.housekeeping.config.Variables;
import com.branerix.hms.housekeeping.controller.LOVController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.custom.listview_custom;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.LOVData;
import com.branerix.hms.housekeeping.utils.GenericUtility;

public class LOVActivity extends HMSBaseActivity {

	/**
	 * Public request code for callers that start this picker for a result.
	 */
	public static int LOV_REQUEST_CODE = 1;
	private LOVData mLovData ;
	/**
	 * The last submitted search; empty means no filter. The more button sends it again and
	 * repeated submits are compared against it.
	 */
	private String lovSearchVal = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lov_list);
		
		// The session must hold LOV data before this screen starts, because the title, the clear
		// button and the returned name all read it.
		mLovData = Utility.getSession().getLovData();
		setupControls();
		GenericUtility.setActionBarProp(this,true);
		
		mDataController = new LOVController(mLovData);
		mDataController.observer = this;
		setTitle(mLovData.lovTitle);
		
		getLOVList();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} 
		else
			return false;
	}
	
	private void setupControls() {
		SetLOVEvent();
	}
	
	private void getLOVList()
	{
		showHideProgress(true);
		((LOVController)mDataController).getLOVGridData("");
	}
	
	/**
	 * The controller's answer carries the grid under "RESULT_DATA"; the progress dialog is hidden
	 * before the list is drawn.
	 */
	public void refreshList(NotificationData data1) {
		showHideProgress(false);
		ShowLOVList((GridData)data1.userInfo.get("RESULT_DATA"));
	}

	public void SetLOVTitle(String title) 
	{
		setTitle(title);
	}
	
	public void SetLOVEvent() 
	{
		listview_custom  listview = (listview_custom) findViewById(R.id.lvlovlist);
		
		listview.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Each row of the list is a String array, and that array is returned as the
					// result.
					String[] itemValue = (String[]) parent.getItemAtPosition(position);
					returnLOVResult(itemValue);
			}

		});
		
		listview.getBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LOVController)mDataController).getLOVGridData(lovSearchVal);
			}
		});
		
		Button btnClear = (Button) findViewById(R.id.btnClear);

		// When the clear button is enabled, it returns an all-empty result so the caller can blank
		// its field.
		if(mLovData.lovShowClearButton)
		{
	        btnClear.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v) 
	        	{
	        		returnLOVResult(null);
	        	}
	        });
	    }
		else
			btnClear.setVisibility(View.GONE);
		setupSearchView();	
	}
	
	public void ShowLOVList(GridData gridData) 
	{
	    listview_custom listview = (listview_custom) findViewById(R.id.lvlovlist);
		// A grid with no field values leaves the current list unchanged.
		if(gridData.fieldValues!=null)
		{
			listview.setGridData(gridData);
			
			// The adapter is created once, on the first result; later results only refresh it over
			// the list it already holds.
			if(listview.getAdapter()==null)
			{
				listview.setAdapter(new LOVListAdapter(this,listview.getList(),mLovData));
				listview.refreshList();
			}
			else
			{
				listview.refreshList();
			}
			
			// The more button is shown only while the grid reports more data.
			listview.setBtnVisibility(gridData.moreData);
		}
	}

	
	public void clearLOVList()
	{
		listview_custom listview = (listview_custom) findViewById(R.id.lvlovlist);
		// Resets the shared record position to 1, so the next request starts again after a cleared
		// list.
		Variables.REC_POS_LOV = 1;
		
		if(listview.getList()!=null)
			listview.getList().clear();		
		listview.refreshList();
	}
	
	public void ShowSearchQuery() 
	{
		SearchView sv = (SearchView) findViewById(R.id.svSearch);
		sv.setIconifiedByDefault(true);
	}
	
	private void setupSearchView()
	{
		final SearchView svSearch = (SearchView) findViewById(R.id.svSearch);
	
		svSearch.setOnCloseListener(new OnCloseListener()
		{
			 @Override
			 public boolean onClose() 
			 {
				 // Closing the search clears the filter and reloads the unfiltered list.
				 clearLOVList();
				 ((LOVController)mDataController).getLOVGridData("");
				 svSearch.clearFocus();
				 lovSearchVal = "";
				 return false;
			}
		});
	
		svSearch.setOnQueryTextListener(new OnQueryTextListener() 
		{
			  @Override
			  public boolean onQueryTextSubmit(String query)
			  {
				  // A blank query, or a repeat of the current one, is ignored, so no duplicate
				  // request is made.
				  if(GenericUtility.isStringBlank(query)||(query.equals(lovSearchVal)))return true;
				  lovSearchVal = query;
				  clearLOVList();
				  ((LOVController)mDataController).getLOVGridData(query);
				  svSearch.clearFocus();
				  return true;
			  }
	
			  @Override
			  public boolean onQueryTextChange(String newText)
			  {
				  // Typing alone never searches; only a submit does.
				  return false;
			  }
		});
	}
	
	private void returnLOVResult(String[] result) 
	{
	    if (result ==null)
	    {
	       // A cleared result is 40 empty strings, so callers that index into the array get ""
	       // instead of null.
	       result = new String[40];
	       for(int i=0;i<40;i++)
	    	   result[i] = "";
	    }

	    Intent returnIntent = new Intent();
	    // The LOV name tells the caller which field this result belongs to.
	    returnIntent.putExtra("LOV_DATA", mLovData.lovName);
	    returnIntent.putExtra("LOV_RESULT",result);
	    setResult(Activity.RESULT_OK,returnIntent);
	    finish();
	}
}
