/*
 * Shows the lost-and-found items of one room, switching between found and lost items, filtering
 * them by a search text and opening detail and add screens. onCreate wires a
 * LostFoundDataController with this activity as observer. downloadLostFoundList then empties the
 * shown rows, turns progress on and asks the controller for items. refreshList turns progress off
 * and copies the controller's list into the adapter. lostFoundType and the room code and
 * confirmation number read from the intent are shared by every reload, whether it comes from the
 * type buttons, the search box or a returning child screen.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.adapter.LostFoundListAdapter;
import com.branerix.hms.housekeeping.controller.LostFoundDataController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.LostAndFound;
import com.branerix.hms.housekeeping.model.Permission;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.ArrayList;
import java.util.List;

public class LostFoundActivity extends HMSBaseActivity {

    // ------------------------------------------------------------------
    // Class Variables
    // ------------------------------------------------------------------
    private Button btnShowLostItems;
    private Button btnShowFoundItems;

    /**
     * Set to "FOUND" or "LOST" in this class; it starts as "FOUND" and is sent with every request,
     * to the adapter and to the add screen.
     */
    private String lostFoundType;
    /**
     * Room code and confirmation number come from the launching intent; without extras they stay
     * null and onCreate starts no download.
     */
    private String roomCode;
    private String confirmationNumber;

    private List<LostAndFound> mLostAndFoundList;
    private LostFoundListAdapter mLostFoundListAdapter;
    /**
     * Item id of the last tapped row, passed to the detail screen; set back to null whenever a
     * submitted or cleared search reloads the list.
     */
    public String mLostFoundSelected = null;
    public Boolean mLostFoundShowDocs = false;
    private SearchView svSearch;
    /**
     * True only while a type button clears the search box, so the query-change callback fired by
     * that clearing does not start a second download beside the button's own.
     */
    private Boolean searchViewResetOnButtonAction = false;

    public static int LOSTFOUND_UPDATED_CODE = 6;

    // ------------------------------------------------------------------
    // Default override methods
    // ------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_found_list);

        // The controller is created before setUpControls because getLostFoundList, called there,
        // reads its list to build the adapter.
        mDataController = new LostFoundDataController();
        mDataController.observer = this;

        lostFoundType = "FOUND";
        setUpControls();
        GenericUtility.setActionBarProp(this, true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.roomCode = bundle.getString("PARAM_ROOMSELECTED");
            this.confirmationNumber = bundle.getString("PARAM_CONFIRMATION_NUMBER");
            this.mLostFoundShowDocs = bundle.getBoolean("PARAM_SHOW_DOCS");

            // Only reached with extras, and lostFoundType was just set, so the first load shows
            // found items for the passed room.
            downloadLostFoundList(this.roomCode, null, lostFoundType,
                    this.confirmationNumber);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_add_lostfound:
                callToAddLostFound();
                return true;

            default:
                return false;
        }
    }

    /**
     * Opens the add screen only when the permission check for the "OSLFND" screen allows adding;
     * otherwise it shows the rights alert. onOptionsItemSelected ignores the returned flag and
     * reports the menu tap as handled either way.
     */
    private Boolean callToAddLostFound() {
        Permission hmsPermission = new Permission();
        if (hmsPermission.getScreenPermissionAdd("OSLFND")) {
            Intent intent = new Intent(this, LostFoundAddActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PARAM_ROOMSELECTED", roomCode);
            intent.putExtra("LOSTFOUNDTYPE", lostFoundType);
            // Started for a result so that onActivityResult can reload the list when the add
            // screen asks for it.
            startActivityForResult(intent,
                    LostFoundAddActivity.LFADD_UPDATED_CODE);
            return true;
        } else {
            showAlertBox(getResources()
                    .getString(
                            R.string.str_you_do_not_have_sufficient_security_rights_to_access_this_function_contact_your_system_administrator_for_more_details));
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.add_lostfound_menu, menu);
        return true;
    }

    // ------------------------------------------------------------------
    // Helper Methods
    // ------------------------------------------------------------------
    private void setUpControls() {
        // hook up data
        btnShowLostItems = (Button) findViewById(R.id.btnShowLostItems);
        btnShowFoundItems = (Button) findViewById(R.id.btnShowFoundItems);
        btnShowFoundItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text is dropped before the type changes, so the new type is loaded
                // without a filter.
                resetLostFoundSearchView();
                searchViewResetOnButtonAction = false; // set to false otherwise future search string with an empty value
                                                        // will not trigger an action.

                lostFoundType = "FOUND";
                // The adapter keeps its own copy of the type, so it is updated here together with
                // the field before the reload.
                mLostFoundListAdapter.lfType = lostFoundType;
                btnShowFoundItems.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.ic_button_blue));
                btnShowFoundItems.setTextColor(getResources().getColor(
                        R.color.white));
                btnShowLostItems.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.rectangle_border_white));
                btnShowLostItems.setTextColor(getResources().getColor(
                        R.color.grayText));

                downloadLostFoundList(roomCode, null, lostFoundType,
                        confirmationNumber);
            }
        });
        btnShowLostItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLostFoundSearchView();
                searchViewResetOnButtonAction = false; // set to false otherwise future search string with an empty value
                                                        // will not trigger an action.

                lostFoundType = "LOST";
                mLostFoundListAdapter.lfType = lostFoundType;
                btnShowLostItems.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.ic_button_blue));
                btnShowLostItems.setTextColor(getResources().getColor(
                        R.color.white));
                btnShowFoundItems.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.rectangle_border_white));
                btnShowFoundItems.setTextColor(getResources().getColor(
                        R.color.grayText));

                downloadLostFoundList(roomCode, null, lostFoundType,
                        confirmationNumber);
            }
        });

        // mLostAndFoundList may be the controller's own list object rather than a copy, since
        // getLostFoundList returns that reference when it exists.
        mLostAndFoundList = getLostFoundList();
        mLostFoundListAdapter = new LostFoundListAdapter(this,
                mLostAndFoundList, this.lostFoundType);
        ListView lvLostFoundList = (ListView) findViewById(R.id.lostAndFoundList);
        lvLostFoundList.setAdapter(mLostFoundListAdapter);
        setListViewHeightBasedOnChildren(lvLostFoundList);
        lvLostFoundList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view,
                            int position, long id) {
                        // The id is looked up by position in mLostAndFoundList, whose order
                        // refreshList copies into the adapter; e.g. tapping the third row opens
                        // the item id at index 2.
                        if (position >= 0) {
                            String guestSelected = mLostAndFoundList.get(
                                    position).getItemId();
                            mLostFoundSelected = guestSelected;

                            Intent intent = new Intent(LostFoundActivity.this,
                                    LostFoundDetailActivity.class);
                            intent.putExtra("PARAM_LOSTFOUND_SELECTED",
                                    mLostFoundSelected);
                            intent.putExtra("PARAM_SHOW_DOCS",
                                    mLostFoundShowDocs);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, LostFoundDetailActivity.LFDETAIL_UPDATED_CODE);
                        } else {
                            mLostFoundSelected = null;
                        }

                        // Called after each tap, so the adapter redraws with the new
                        // mLostFoundSelected.
                        mLostFoundListAdapter.notifyDataSetChanged();
                    }
                });

        svSearch = (SearchView) findViewById(R.id.svLostFoundSearch);
        SearchManager searchManager = (SearchManager) this
                .getSystemService(Context.SEARCH_SERVICE);
        svSearch.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting searches by item description under the current type, room and
                // confirmation number.
                svSearch.clearFocus();
                mLostFoundSelected = null;
                downloadLostFoundList(roomCode, query, lostFoundType,
                        confirmationNumber);
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typed text does not filter as it changes; only when the user empties the box,
                // e.g. by deleting the last character, is the unfiltered list reloaded. Non-blank
                // changes return false and keep the default handling.
                if (GenericUtility.isStringBlank(newText)
                        && (searchViewResetOnButtonAction == false)) {
                    svSearch.clearFocus();
                    mLostFoundSelected = null;
                    downloadLostFoundList(roomCode, null, lostFoundType,
                            confirmationNumber);
                    hideKeyboard();
                    return true;
                }
                return false;
            }

        });

    }

    private void downloadLostFoundList(String roomCode, String itemDescription,
            String lostFoundType, String confirmationNumber) {
        // The activity list and the adapter are emptied first so old rows vanish while the request
        // runs; if mLostAndFoundList is the controller's list, that list is emptied too.
        showHideProgress(true);
        mLostAndFoundList.clear();
        mLostFoundListAdapter.clear();
        mLostFoundListAdapter.notifyDataSetChanged();

        // A null type is requested as "LOST".
        lostFoundType = (lostFoundType == null) ? "LOST" : lostFoundType;
        ((LostFoundDataController) mDataController).getLostFoundItems(
                roomCode, itemDescription, lostFoundType, confirmationNumber);
    }

    /**
     * The notification data is not read: the rows are taken from the controller through
     * getLostFoundList, which gives an empty list when the controller has none.
     */
    public void refreshList(NotificationData notificationData) {
        showHideProgress(false);

        // Reassigning the field keeps the item-click lookup on the same rows the adapter now
        // shows.
        mLostAndFoundList = getLostFoundList();

        mLostFoundListAdapter.clear();
        mLostFoundListAdapter.addAll(mLostAndFoundList);
        mLostFoundListAdapter.notifyDataSetChanged();

    }

    /* Hide Keyboard used by search box, if used */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token and the keyboard is left as it is; callers
        // clear the search view's focus before calling this.
        IBinder binder = null;
        if (getCurrentFocus() != null) {
            binder = getCurrentFocus().getWindowToken();
        }

        if (binder != null) {
            imm.hideSoftInputFromWindow(binder, 0);
        }
    }

    private List<LostAndFound> getLostFoundList() {
        List<LostAndFound> list;
        if ((mDataController != null)
                && (((LostFoundDataController) mDataController).mListLostAndFoundList != null)) {
            list = ((LostFoundDataController) mDataController).mListLostAndFoundList;
        } else {
            list = new ArrayList<LostAndFound>(); // returns blank list, NEVER
                                                  // NULL
        }

        return list;
    }

    private void resetLostFoundSearchView() {
        // reset guest query search view
        this.searchViewResetOnButtonAction = true;
        svSearch.setQuery("", false);
        svSearch.clearFocus();
        // Collapses the search view back to its icon.
        svSearch.setIconified(true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request and result codes are not checked: any returned intent whose reload extra equals
        // "TRUE" in any letter case, from the add or the detail screen, triggers a reload that
        // keeps the current search text as the filter.
        if (null != data) 
        {
            String lfReload = data.getStringExtra(LostFoundDetailActivity.LF_RELOAD_LIST);
            if (lfReload != null && ((lfReload.equalsIgnoreCase("TRUE")))) 
            {
                downloadLostFoundList(roomCode, svSearch.getQuery().toString(), lostFoundType, confirmationNumber);
            }
        }
    } 
}
