/*
 * Shows a legend that explains the room icons and colours used in the housekeeping screens,
 * grouped into sections for room status, actions, service type and others. onCreate builds a fixed
 * list of LegendItem entries in display order: each section header, made with the one-argument
 * constructor, comes just before the items that name it as their section. The finished list goes
 * to a LegendIconListAdapter on a vertical RecyclerView. Nothing in the list changes after
 * onCreate, and the back arrow just closes the screen.
 */
package com.branerix.hms.housekeeping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.adapter.LegendIconListAdapter;
import com.branerix.hms.housekeeping.model.LegendItem;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.util.ArrayList;
import java.util.List;

public class LegendIconListActivity extends HMSBaseActivity {
    /**
     * Laid out vertically by a LinearLayoutManager; items and headers scroll together as one list.
     */
    private RecyclerView legendItemRecyclerView;
    /**
     * Receives the application context and the complete list; no entries are added after it is
     * created.
     */
    private LegendIconListAdapter sectionedAdapter;
    /**
     * Holds the headers and items in display order; each item's section argument repeats the text
     * of the header above it.
     */
    private List<LegendItem> sectionItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legend_icon_list);
        GenericUtility.setActionBarProp(this,true);

        legendItemRecyclerView = findViewById(R.id.legendItemRecyclerView);
        legendItemRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Labels come from string resources so headers and items show the device's language; the
        // same header strings are passed as the section of each item.
        String room_status = getResources().getString(R.string.str_room_status);
        String actions = getResources().getString(R.string.str_actions);
        String service_type = getResources().getString(R.string.str_service_type);
        String others = getResources().getString(R.string.str_others);
        String pickup = getResources().getString(R.string.str_pickup);
        String turn_down = getResources().getString(R.string.str_turn_down);
        String do_not_distrub = getResources().getString(R.string.str_do_not_disturb);
        String interrupted = getResources().getString(R.string.str_interrupted);
        String priority_clean = getResources().getString(R.string.str_priority_clean);
        String return_later = getResources().getString(R.string.str_return_later);
        String service_refused = getResources().getString(R.string.str_service_refused);
        String check_in = getResources().getString(R.string.str_check_in);
        String check_out = getResources().getString(R.string.str_check_out);
        String full = getResources().getString(R.string.str_full);
        String light = getResources().getString(R.string.str_light);
        String touch_up = getResources().getString(R.string.str_touch_up);
        String vip = getResources().getString(R.string.str_vip);
        String rewards_member = getResources().getString(R.string.str_rewards_member);
        String loyality_member = getResources().getString(R.string.str_loyalty_member);
        String scheduled_room_move = getResources().getString(R.string.str_scheduled_room_move);
        String share = getResources().getString(R.string.str_share);
        String lost_and_found_item = getResources().getString(R.string.str_lost_and_found_item);
        sectionItemList = new ArrayList<>();
        // The one-argument form makes a section header; the four-argument form takes a label, its
        // section, an icon name and a colour resource.
        sectionItemList.add(new LegendItem(room_status));
        // The icon is named by a string, not a drawable id, and the colour by a resource id, which
        // the adapter resolves when it draws the row.
        sectionItemList.add(new LegendItem("Dirty",room_status,"dirty" ,R.color.legend_orange));
        sectionItemList.add(new LegendItem(pickup,room_status,"pickup" ,R.color.legend_purple));
        sectionItemList.add(new LegendItem(turn_down,room_status,"turndown",R.color.legend_green));

        sectionItemList.add(new LegendItem(actions));
        sectionItemList.add(new LegendItem(do_not_distrub,actions,"user_status_do_not_disturb",R.color.legend_red_dark));
        sectionItemList.add(new LegendItem(interrupted,actions,"pause",R.color.legend_pink));
        sectionItemList.add(new LegendItem(priority_clean,actions,"exclamation",R.color.legend_grey));
        sectionItemList.add(new LegendItem(return_later,actions,"pending",R.color.legend_yellow1));
        sectionItemList.add(new LegendItem(service_refused,actions,"cancel",R.color.legend_cyan_dark_blue));


        sectionItemList.add(new LegendItem(service_type));
        // All five service-type icons share one colour and differ only by icon.
        sectionItemList.add(new LegendItem(check_in,service_type,"checkinnew",R.color.legend_blue_ink));
        sectionItemList.add(new LegendItem(check_out,service_type,"checkoutnew",R.color.legend_blue_ink));
        sectionItemList.add(new LegendItem(full,service_type,"full",R.color.legend_blue_ink));
        sectionItemList.add(new LegendItem(light,service_type,"light",R.color.legend_blue_ink));
        sectionItemList.add(new LegendItem(touch_up,service_type,"touchup",R.color.legend_blue_ink));

        sectionItemList.add(new LegendItem(others));
        sectionItemList.add(new LegendItem(vip,others,"icon_vip_new",R.color.black));
        sectionItemList.add(new LegendItem(rewards_member,others,"icon_rewards_new",R.color.legend_yellow2));
        sectionItemList.add(new LegendItem(loyality_member,others,"icon_loyalty_new",R.color.legend_red_dark));
        sectionItemList.add(new LegendItem(share,others,"icon_share_new",R.color.legend_grey2));
        sectionItemList.add(new LegendItem(scheduled_room_move,others,"icon_room_move",R.color.legend_yellow2));
        sectionItemList.add(new LegendItem(lost_and_found_item,others,"icon_lost",R.color.legend_black));

        // The adapter is set after the list is complete, so the first layout already shows every
        // entry.
        sectionedAdapter = new LegendIconListAdapter(getApplicationContext(), sectionItemList);

        legendItemRecyclerView.setAdapter(sectionedAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The back arrow only closes the screen; no result is set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // No result is handled here; the call only defers to the default behaviour.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
