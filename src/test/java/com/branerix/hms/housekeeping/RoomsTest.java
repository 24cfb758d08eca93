/*
 * Drives the housekeeping app in Robolectric from sign-in through the home screen, room list, room
 * details, choice dialogs and pick list, against a server started for property HOTEL before each
 * test and stopped after it. The tests check two things: what the screens show, and which rows the
 * server holds afterwards. The helpers at the bottom chain sign-in, opening the list, tapping a
 * row, choosing in dialogs and pressing Back, so each test reads as the steps a user takes. Screen
 * and server changes are awaited with AppHost.waitFor and AppHost.next, with a 20000 ms limit,
 * before anything is asserted. Some tests change server parameters, the version or rows before
 * signing in, so the changed data is what the screens load.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branerix.hms.housekeeping.activity.LOVActivity;
import com.branerix.hms.housekeeping.activity.LegendIconListActivity;
import com.branerix.hms.housekeeping.activity.LostFoundActivity;
import com.branerix.hms.housekeeping.activity.MainActivity;
import com.branerix.hms.housekeeping.activity.MessageListActivity;
import com.branerix.hms.housekeeping.activity.NoteListActivity;
import com.branerix.hms.housekeeping.activity.PropertyMessagesListActivity;
import com.branerix.hms.housekeeping.activity.RoomListActivity;
import com.branerix.hms.housekeeping.activity.SettingsActivity;
import com.branerix.hms.housekeeping.controller.NoteController;
import com.branerix.hms.housekeeping.controller.RoomStatusController;
import com.branerix.hms.housekeeping.custom.listview_custom;
import com.branerix.hms.housekeeping.model.RoomStatus;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The rooms jobs, from the home screen on, against the replacement server (MARIA: rooms 101-106). */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    /**
     * Runs before every test, so each test begins with its own HOTEL server; a test adds its own
     * rows or parameters after this and before signing in.
     */
    @Before
    public void setUp() {
        AppHost.startServer("HOTEL");
    }

    @After
    public void tearDown() {
        // Settling comes before stopping, so the steps the test left pending still run while the
        // server is up.
        AppHost.settle();
        AppHost.stopServer();
    }

    // ---- jobs

    @Test
    public void homeOpensTheRoomListAndTheMenuScreens() {
        Activity home = AppHost.signIn(AppHost.loginScreen(), "MARIA", "Welcome1");
        // The two arrays run in parallel: menu item i must open screens[i], so they must keep the
        // same length and order.
        int[] items = {R.id.menu_legend, R.id.menu_propertyMessages, R.id.menu_settings};
        Class<?>[] screens = {LegendIconListActivity.class, PropertyMessagesListActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item, so an item
            // missing from the menu fails here rather than at the next screen.
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(screens[i], AppHost.next(20000).getClass());
        }
        // After the three menu screens have been checked, the guest list button is expected to
        // open the room list.
        home.findViewById(R.id.ibGuestListBtn).performClick();
        assertEquals(RoomListActivity.class, AppHost.next(20000).getClass());
    }

    @Test
    public void homeWarnsWhenTheDeviceIsOffline() {
        Activity login = AppHost.loginScreen();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before sign-in; sign-in still lands
        // on MainActivity, and that screen then shows the connection alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity home = AppHost.signIn(login, "MARIA", "Welcome1");
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("Lost network connection to the server. Please check connection.", alert());
    }

    @Test
    public void roomListShowsMyRoomsMergedWithTheirStatusesIconsTotalsAndUnreadMessages() {
        // The codes come back in the order the list adapter holds them, so this also checks the
        // sort: 101 through 106.
        Activity list = roomList("MARIA");
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106"), codes(list));
        View room103 = row(list, "103");
        // in-house guest and arriving guest merged into one row: the in-house name, the flags of both
        assertEquals("Rossi Bianchi, Sofia", AppHost.text(room103, R.id.tvGuestName));
        assertEquals("Occupied/Dirty", AppHost.text(room103, R.id.tvHousekeepingStatus));
        // Every one of the six flags must show on the merged row of 103, whichever of the two
        // guests it came from.
        for (int icon : new int[] {R.id.ivDND, R.id.ivPrioityClean, R.id.ivVip, R.id.ivLoyalty, R.id.ivRoomMove, R.id.ivDirty}) {
            assertEquals(View.VISIBLE, room103.findViewById(icon).getVisibility());
        }
        // an arriving guest alone leaves no name, only the arrival time
        assertEquals(View.GONE, row(list, "102").findViewById(R.id.tvGuestName).getVisibility());
        // Row 102 has only an arriving guest, so its first time line starts with the arrival time.
        assertTrue(AppHost.text(row(list, "102"), R.id.tvtime1).startsWith("Arrival Time"));
        // Room 105's row shows this text in the guest-name field; here it is a work-order style
        // description, not a guest.
        assertEquals("Bathroom sink leaking", AppHost.text(row(list, "105"), R.id.tvGuestName));
        // The totals are read from the list screen itself: 18 points over the 6 rooms listed.
        assertEquals("18", AppHost.text(list, R.id.tvTotalPointsVal));
        assertEquals("6", AppHost.text(list, R.id.tvTotalRoomsVal));
        // PM1001-PM1003 are current and meant for the app; none has been opened yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The badge sits in the action bar, so it is found through the window's decor view and not
        // the content views.
        View badge = list.getWindow().getDecorView().findViewById(R.id.cart_badge);
        // The count arrives after the list is shown, so the test waits for the badge to become
        // visible before reading the 3.
        AppHost.waitFor(20000, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) badge).getText().toString());
    }

    @Test
    public void searchFiltersTheListAndClearingItReloads() {
        Activity list = roomList("MARIA");
        SearchView search = list.findViewById(R.id.svSearch);
        // Passing false filters without submitting; "occp" leaves only the occupied rooms 101 and
        // 103.
        search.setQuery("occp", false);
        assertEquals(Arrays.asList("101", "103"), codes(list));
        // Clearing the query reloads the whole list, which refills some time later, so the test
        // waits for all six codes.
        search.setQuery("", false);
        AppHost.waitFor(20000, () -> codes(list).size() == 6);
        assertEquals(6, codes(list).size());
    }

    @Test
    public void oneRoomAssignmentSearchesTheServerForTheRoom() {
        // With one-room assignment on, the list first shows only 101; a submitted search asks the
        // server for the typed room, and clearing brings back the single assigned room.
        AppHost.server.param("HOTEL", "HSKPMOBILEONERMASSIGNMENT", "Yes");
        Activity list = roomList("MARIA");
        assertEquals(List.of("101"), codes(list));
        SearchView search = list.findViewById(R.id.svSearch);
        // The true flag submits the query, and the server lookup for 104 replaces the list's only
        // row.
        search.setQuery("104", true);
        AppHost.waitFor(20000, () -> codes(list).contains("104"));
        assertEquals(List.of("104"), codes(list));
        search.setQuery("", false);
        AppHost.waitFor(20000, () -> codes(list).contains("101"));
        assertEquals(List.of("101"), codes(list));
    }

    @Test
    public void roomDetailsShowTheRoomItsGuestsPreferencesWorkOrdersAndButtons() {
        // open waits for the work-order container to fill, so every value below is read after the
        // details have loaded.
        Activity details = open(roomList("MARIA"), "101");
        assertEquals("Room 101", AppHost.text(details, R.id.tvRoomCode));
        assertEquals("Occupied", AppHost.text(details, R.id.tvHousekeepingStatusValue));
        assertEquals("Dirty", AppHost.text(details, R.id.tvRoomStatusValue));
        assertEquals("Full service", AppHost.text(details, R.id.tvServiceTypeValue));
        assertEquals("NO", AppHost.text(details, R.id.tvDNDValue));
        assertEquals("0", AppHost.text(details, R.id.tvAttemptsValue));
        View guest = details.findViewById(R.id.llCurrentContainer);
        assertEquals("Keller, Anna", AppHost.text(guest, R.id.tvPrimGuest));
        // The guests section starts with its header text, so the header appears as the first item
        // of the list.
        assertEquals(List.of("Other Guests", "Keller, Paul"), texts(guest.findViewById(R.id.llOtherGuests)));
        // HSKPGPREF names PILLOW and AMEN: the dietary preference stays out; a blank descriptor shows its code
        assertEquals(List.of("Preferences", "Pillow - Feather", "Two extra pillows", "Amenities - FRUIT", "Fruit basket on arrival"),
                texts(guest.findViewById(R.id.llPreferences)));
        ListView workOrders = details.findViewById(R.id.workorderList);
        assertEquals(2, workOrders.getAdapter().getCount());
        // getView(1, ...) draws the second of the two work orders.
        assertEquals("Replace bedside lamp bulb", AppHost.text(workOrders.getAdapter().getView(1, null, workOrders), R.id.tvWorkOrderDescription));

        guest.findViewById(R.id.btnNotes).performClick();
        // getNextStartedActivity removes the intent it returns, so each button click below is
        // matched to its own intent in click order.
        Intent notes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteListActivity.class.getName(), notes.getComponent().getClassName());
        // The notes screen gets the reservation stay id of the current guest, S1001.
        assertEquals("S1001", notes.getStringExtra("PARAM_RESERVATIONSELECTED"));
        guest.findViewById(R.id.btnMessages).performClick();
        assertEquals(MessageListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Camera and storage are granted before the Lost and Found button is pressed, because the
        // test expects that screen to start straight away.
        AppHost.grantCameraAndStorage();
        details.findViewById(R.id.btnGotoLostFound).performClick();
        Intent lostFound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LostFoundActivity.class.getName(), lostFound.getComponent().getClassName());
        // Lost and Found is opened for the room shown, passed as PARAM_ROOMSELECTED.
        assertEquals("101", lostFound.getStringExtra("PARAM_ROOMSELECTED"));
    }

    @Test
    public void housekeepingStatusChangeIsStoredAndShownOnTheList() {
        Activity list = roomList("MARIA");
        // Before the change, occupied room 103 shows its departure time on the list.
        assertTrue(AppHost.text(row(list, "103"), R.id.tvtime1).startsWith("Departure Time"));
        Activity details = open(list, "103");
        details.findViewById(R.id.llHousekeepingStatus).performClick();
        // OOS and MRH are not offered
        assertEquals(List.of("Occupied", "Vacant"), AppHost.pick(details, "Vacant"));
        AppHost.waitFor(20000, () -> AppHost.text(details, R.id.tvHousekeepingStatusValue).equals("Vacant"));
        assertEquals("Housekeeping status updated successfully.", alert());
        // a room that is not occupied is not left on do not disturb
        assertEquals("VAC", room("103").get("houseKeepingStatus"));
        assertEquals("false", room("103").get("doNotDisturb"));
        // Back hands the details' result to the list, so the DND icon of 103 is already gone
        // without a reload.
        back(details, list);
        assertEquals(View.GONE, row(list, "103").findViewById(R.id.ivDND).getVisibility());
        // pull to refresh: a vacant room without an arrival today shows no times
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // Three seconds of main-looper time let the refresh's posted work run before the test
        // waits for the times to disappear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.waitFor(20000, () -> row(list, "103").findViewById(R.id.tvtime1).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(list, "103").findViewById(R.id.tvtime1).getVisibility());
    }

    @Test
    public void olderServersChangeRoomStatusDoNotDisturbAndHousekeepingStatusKeepingPriorityClean() {
        // Against a server reporting version 3.7.5, the details offer no housekeeper actions (the
        // action container stays empty). Room status, DND and housekeeping status are changed one
        // by one, and the checks after each change show that the row keeps sendpriority 1 and the
        // screen keeps priority clean at YES.
        AppHost.server.version("3.7.5", "3.7.5", "");
        Activity list = roomList("MARIA");
        Activity details = open(list, "103");
        assertEquals(0, ((ViewGroup) details.findViewById(R.id.llHouskeepingActionContainer)).getChildCount());
        assertEquals("YES", AppHost.text(details, R.id.tvPCValue));
        details.findViewById(R.id.llRoomStatus).performClick();
        assertEquals(List.of("Clean", "Dirty", "Inspected", "Turndown"), AppHost.pick(details, "Inspected"));
        AppHost.waitFor(20000, () -> AppHost.text(details, R.id.tvRoomStatusValue).equals("Inspected"));
        assertEquals("Room status updated successfully.", alert());
        assertEquals("INSPCT", room("103").get("status"));
        assertEquals("1", room("103").get("sendpriority"));
        details.findViewById(R.id.llDND).performClick();
        // Pressing the positive button of the do-not-disturb confirmation switches DND from YES to
        // NO.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(20000, () -> AppHost.text(details, R.id.tvDNDValue).equals("NO"));
        assertEquals("false", room("103").get("doNotDisturb"));
        assertEquals("1", room("103").get("sendpriority"));
        details.findViewById(R.id.llHousekeepingStatus).performClick();
        AppHost.pick(details, "Vacant");
        AppHost.waitFor(20000, () -> AppHost.text(details, R.id.tvHousekeepingStatusValue).equals("Vacant"));
        assertEquals("VAC", room("103").get("houseKeepingStatus"));
        assertEquals("1", room("103").get("sendpriority"));
        assertEquals("YES", AppHost.text(details, R.id.tvPCValue));
        back(details, list);
        assertEquals(View.GONE, row(list, "103").findViewById(R.id.ivDND).getVisibility());
        // On the list, the vacant and inspected room loses both its DND and dirty icons, but the
        // priority-clean icon stays.
        assertEquals(View.GONE, row(list, "103").findViewById(R.id.ivDirty).getVisibility());
        assertEquals(View.VISIBLE, row(list, "103").findViewById(R.id.ivPrioityClean).getVisibility());
    }

    @Test
    public void theNextUserOnTheDeviceGetsTheirOwnRightsNotThePreviousOnes() {
        // a housekeeper whose group has no permission rows
        AppHost.server.add("users", Map.of("usercode", "NORA", "tenant", "HMS_1", "password", "Welcome1", "percode", "EMP02",
                "name", "Nora Diaz", "housekeeping", "+", "group", "HSKNEW", "property", "HOTEL"));
        Activity list = roomList("MARIA");
        Activity hers = open(list, "101");
        // MARIA's group allows adding work orders, so the button is enabled before she logs out.
        assertTrue(hers.findViewById(R.id.btnAddWorkOrder).isEnabled());
        back(hers, list);
        shadowOf(list).clickMenuItem(R.id.menu_logout);
        // The screen opened by the logout is the login screen, which is passed on so NORA signs in
        // from it and opens room 201.
        Activity details = open(roomList(AppHost.next(5000), "NORA"), "201");
        // NORA's rights are loaded for her own group, so both buttons are disabled despite MARIA's
        // earlier rights.
        assertFalse(details.findViewById(R.id.btnAddWorkOrder).isEnabled());
        assertFalse(details.findViewById(R.id.btnGotoLostFound).isEnabled());
    }

    @Test
    public void cleaningActionWithReturnTimeIsStoredAndShownOnTheList() {
        Activity list = roomList("MARIA");
        Activity details = open(list, "101");
        details.findViewById(R.id.llHousekeeperAction).performClick();
        assertEquals(List.of("Cleaning started", "Do not disturb", "Inspection started", "Priority clean", "Return later",
                "Service refused"), choose("Do not disturb"));
        // The bound is taken before OK is pressed, so the return time stored 60 minutes after a
        // later moment must compare at or after it.
        String inAnHour = GenericUtility.getISODateStringFromDate(new Date(System.currentTimeMillis() + 3600000));
        // The second dialog asks for the return time; null presses OK on its preselected 60
        // minutes.
        choose(null); // OK on the return time preselected: 60 minutes
        AppHost.waitFor(20000, () -> AppHost.text(details, R.id.tvDNDValue).equals("YES"));
        assertEquals("Action updated successfully.", alert());
        // last takes the newest cleaning row of room 101, the DND action just sent.
        Map<String, String> dnd = last(AppHost.server.rows("cleanings", "code", "101"));
        assertEquals("DND", dnd.get("action"));
        // The two times are compared as the strings GenericUtility produces and the server stores.
        assertTrue(dnd.get("scheduledReturnTime").compareTo(inAnHour) >= 0);
        assertEquals("true", room("101").get("doNotDisturb"));
        assertEquals("Do not disturb", AppHost.text(details, R.id.tvHousekeepingActionValue));
        // change the return time
        details.findViewById(R.id.llScheduledReturnTime).performClick();
        // The item text includes its trailing space, as the dialog lists it.
        choose("2 hours ");
        // Changing the return time adds a second cleaning row; the test waits for it before
        // comparing the times.
        AppHost.waitFor(20000, () -> AppHost.server.rows("cleanings", "code", "101").size() == 2);
        // The new return time, two hours out, must come after the first one, one hour out.
        assertTrue(last(AppHost.server.rows("cleanings", "code", "101")).get("scheduledReturnTime").compareTo(dnd.get("scheduledReturnTime")) > 0);
        back(details, list);
        AppHost.waitFor(20000, () -> row(list, "101").findViewById(R.id.ivDND).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(list, "101").findViewById(R.id.ivDND).getVisibility());
    }

    @Test
    public void pickListPagesFiftyRowsSearchesAndReloadsWhenTheSearchIsClosed() {
        // Adds 55 statuses, X10 to X64, to the HKSTAT list; with the 2 already there that makes 57
        // rows, 50 on the first page and 7 after the load-more button.
        for (int i = 10; i < 65; i++) {
            AppHost.server.add("codes", Map.of("codetypevalue", "HKSTAT", "codevalue", "X" + i, "description", "Extra " + i, "status", "ACTIVE"));
        }
        Activity details = open(roomList("MARIA"), "101");
        details.findViewById(R.id.llHousekeepingStatus).performClick();
        Activity lov = AppHost.next(20000);
        listview_custom rows = lov.findViewById(R.id.lvlovlist);
        // getList stays null until the first page arrives, so the wait checks for null before
        // reading the size.
        AppHost.waitFor(20000, () -> rows.getList() != null && rows.getList().size() > 0);
        assertEquals(50, rows.getList().size());
        // The housekeeping-status list cannot be emptied, so its Clear button is hidden.
        assertEquals(View.GONE, lov.findViewById(R.id.btnClear).getVisibility());
        rows.getBtn().performClick();
        AppHost.waitFor(20000, () -> rows.getList().size() > 50);
        assertEquals(57, rows.getList().size());
        // Once all 57 rows are loaded there is no further page, so the load-more button hides.
        assertEquals(View.GONE, rows.getBtn().getVisibility());
        SearchView search = lov.findViewById(R.id.svSearch);
        // The search view is opened before the query, as a user does, so closing it later counts
        // as closing the search.
        search.setIconified(false);
        search.setQuery("vac", true);
        // the search empties the list, then shows the server's rows
        AppHost.waitFor(20000, () -> !rows.getList().isEmpty() && rows.getList().size() < 50);
        // Each row is a string array whose first element is the text shown.
        assertEquals(List.of("Vacant"), List.of(rows.getList().get(0)[0]));
        assertEquals(1, rows.getList().size());
        search.setQuery("", false);
        // Closing the search reloads the first page of 50, and the load-more button shows again.
        search.setIconified(true);
        AppHost.waitFor(20000, () -> rows.getList().size() == 50);
        assertEquals(50, rows.getList().size());
        assertEquals(View.VISIBLE, rows.getBtn().getVisibility());
        // a list that may be emptied (a note's category): Clear returns blank values
        Utility.getSession().setLovData(new NoteController().getLOVDataSource("Category", "", "", ""));
        Activity category = AppHost.start(new Intent(details, LOVActivity.class));
        category.findViewById(R.id.btnClear).performClick();
        assertEquals("Category", shadowOf(category).getResultIntent().getStringExtra("LOV_DATA"));
        // Clear closes the screen with a result whose first two values are blank, and the list
        // name Category returns with it.
        assertEquals(List.of("", ""), Arrays.asList(shadowOf(category).getResultIntent().getStringArrayExtra("LOV_RESULT")).subList(0, 2));
    }

    @Test
    public void legendAndSettingsShowTheirEntries() {
        Activity list = roomList("MARIA");
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_settings));
        Activity settings = AppHost.next(20000);
        // One list compares the five settings values at once: server version, app version, user,
        // property and server address.
        assertEquals(List.of("2024.3.1", "2025.05.00", "MARIA", "HOTEL", AppHost.server.url()),
                List.of(AppHost.text(settings, R.id.tvServerVersion), AppHost.text(settings, R.id.tvVersion),
                        AppHost.text(settings, R.id.tvUserID), AppHost.text(settings, R.id.tvProperty),
                        AppHost.text(settings, R.id.tvServerAddr)));
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_legend));
        Activity legend = AppHost.next(20000);
        RecyclerView items = legend.findViewById(R.id.legendItemRecyclerView);
        // The RecyclerView is measured and laid out by hand, 480 wide and up to 4000 tall, so it
        // creates child views; without that texts() would find no rows.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, 4000);
        // The adapter holds 23 entries, section headers included.
        assertEquals(23, items.getAdapter().getItemCount());
        List<String> shown = texts(items);
        // Section headers such as Room Status and Actions appear among the entries, in adapter
        // order.
        assertEquals(List.of("Room Status", "Dirty", "Pickup", "Turn Down", "Actions"), shown.subList(0, 5));
        assertTrue(shown.containsAll(List.of("Do Not Disturb", "Service Type", "Others", "Lost and Found Item")));
    }

    @Test
    public void guestsHiddenFromHousekeepingAreMaskedOnTheListAndTheDetails() {
        Activity list = roomList("JOHN");
        // JOHN's room 201 holds a guest hidden from housekeeping, so both names show as asterisks.
        assertEquals("******, ******", AppHost.text(row(list, "201"), R.id.tvGuestName));
        Activity details = open(list, "201");
        // a non-registered guest is announced when the room opens
        assertEquals("Guest is designated as a Non-Registered Guest.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("******, ******", AppHost.text(details.findViewById(R.id.llCurrentContainer), R.id.tvPrimGuest));
    }

    @Test
    public void cleaningActionsFollowTheTransitionsAndAreAddedReplacedAndCompleted() {
        Activity details = open(roomList("MARIA"), "101");
        // act opens the action choices, picks Cleaning started and waits for the server's reply.
        act(details, "Cleaning started");
        assertEquals("Action updated successfully.", alert());
        // The newest cleaning row of 101 holds action CS.
        assertEquals("CS", last(AppHost.server.rows("cleanings", "code", "101")).get("action"));
        // While cleaning is under way only these three actions are offered; Interrupted is chosen,
        // and the next dialog is confirmed with its preselected item.
        assertEquals(List.of("Interrupted", "Occupied clean", "Vacant clean"), act(details, "Interrupted", null));
        Map<String, String> interrupted = last(AppHost.server.rows("cleanings", "code", "101"));
        assertEquals(List.of("I", "true"), List.of(interrupted.get("action"), interrupted.get("interrupted")));
        // Once the cleaning is interrupted, the full starting list is offered again, and Cleaning
        // started is chosen a second time.
        assertEquals(List.of("Cleaning started", "Do not disturb", "Inspection started", "Priority clean", "Return later",
                "Service refused"), act(details, "Cleaning started"));
        // After these actions the server holds two cleaning rows for 101.
        assertEquals(2, AppHost.server.rows("cleanings", "code", "101").size());
        // completing offers the statuses a clean room can take
        details.findViewById(R.id.llHousekeeperAction).performClick();
        // choose, not act, is used here: no server reply comes yet, because the end-status dialog
        // follows straight away.
        choose("Occupied clean");
        // act with null details chooses in the dialog already on screen; a clean room can end as
        // Clean, Inspected or Turndown.
        assertEquals(List.of("Clean", "Inspected", "Turndown"), act(null, "Inspected"));
        // The chosen end status is stored on the cleaning row and on the room, and it shows on the
        // details.
        assertEquals("INSPCT", last(AppHost.server.rows("cleanings", "code", "101")).get("endRoomStatus"));
        assertEquals("INSPCT", room("101").get("status"));
        assertEquals("Inspected", AppHost.text(details, R.id.tvRoomStatusValue));
        // an inspected room can only be inspected next
        details.findViewById(R.id.llHousekeeperAction).performClick();
        // After inspection the only action offered is another inspection.
        assertEquals(List.of("Inspection started"), items(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void occupiedRoomDepartingTodayTurnsVacantWhenCleaningStartsAndDoNotDisturbMayBeDropped() {
        Activity details = open(roomList("MARIA"), "103");
        // On an occupied room under do-not-disturb, Service refused asks whether to keep DND.
        act(details, "Service refused");
        assertEquals("Do you want to keep the Do Not Disturb status?", alert());
        // The negative button drops DND, and the room row is checked once the screen shows NO.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(20000, () -> AppHost.text(details, R.id.tvDNDValue).equals("NO"));
        assertEquals("false", room("103").get("doNotDisturb"));
        // Without DND, occupied room 103 is offered only these two actions, and starting the
        // cleaning makes the room vacant.
        assertEquals(List.of("Cleaning started", "Inspection started"), act(details, "Cleaning started"));
        assertEquals("Housekeeping status updated successfully.", alert());
        assertEquals("VAC", room("103").get("houseKeepingStatus"));
    }

    @Test
    public void vacantRoomsAreOfferedNeitherDoNotDisturbNorTheStatusesTheyExclude() {
        Activity details = open(roomList("MARIA"), "104");
        // Vacant room 104 offers no do-not-disturb, service refused or priority clean, only these
        // three actions.
        assertEquals(List.of("Cleaning started", "Inspection started", "Return later"), act(details, "Cleaning started"));
        details.findViewById(R.id.llHousekeeperAction).performClick();
        // Vacant clean is chosen without waiting, since the end-status dialog follows straight
        // away.
        choose("Vacant clean");
        // room 104 excludes TRNDWN for vacant rooms
        assertEquals(List.of("Clean", "Inspected"), act(null, "Clean"));
        // The chosen Clean is stored as the room's status code CLEAN.
        assertEquals("CLEAN", room("104").get("status"));
    }

    @Test
    public void guestWithoutAFirstNameIsListedByTheLastName() {
        // The arrival and departure dates use the server's date-time text with a zero time, both
        // set to today.
        String today = java.time.LocalDate.now() + " 00:00:00.000";
        AppHost.server.add("reservations", Map.of("reservationstayid", "S9001", "room", "105", "property", "HOTEL",
                "reservationstatus", "INHOUSE", "pmsstatus", "INHOUSE", "primaryguest", "+", "lastname", "Lee",
                "arrivaldate", today, "departuredate", today));
        // With no first name, the row shows the last name followed by the comma and space.
        assertEquals("Lee, ", AppHost.text(row(roomList("MARIA"), "105"), R.id.tvGuestName));
    }

    @Test
    public void rowsOfOneRoomMergeOnTheInHouseGuestWhateverTheirOrder() {
        // The arriving row is placed before the in-house one so the merge is checked against that
        // order.
        RoomStatus arriving = guestRow("103", "CONFIRMED", "Chen");
        arriving.setVip(true);
        arriving.setPmsStatus("PREREG");
        arriving.setNextArrivalTime("05:00 PM");
        RoomStatus inHouse = guestRow("103", "INHOUSE", "Rossi");
        inHouse.setLoyalty(true);
        // processRoomList is called directly, without the screens: the lone row for 102 stays, and
        // the two rows for 103 become one.
        List<RoomStatus> merged = new RoomStatusController().processRoomList(List.of(guestRow("102", "", ""), arriving, inHouse));
        assertEquals(List.of("102", "103"), List.of(merged.get(0).getCode(), merged.get(1).getCode()));
        RoomStatus room = merged.get(1);
        assertEquals("Rossi", room.getLastName());
        assertEquals("05:00 PM", room.getNextArrivalTime());
        // preregister and prebook come with the arriving row, and loyalty with the in-house one;
        // all three survive the merge.
        assertTrue(room.getPreregister() && room.getPrebook() && room.getLoyalty());
        // the arriving guest's VIP flag is dropped with the guest's name
        assertFalse(room.getVip());
    }

    // ---- helpers

    private static Activity roomList(String user) {
        // Each call starts from a fresh login screen.
        return roomList(AppHost.loginScreen(), user);
    }

    private static Activity roomList(Activity login, String user) {
        // Signs in, presses the guest list button and waits until the list holds at least one room
        // before returning it.
        Activity home = AppHost.signIn(login, user, "Welcome1");
        home.findViewById(R.id.ibGuestListBtn).performClick();
        Activity list = AppHost.next(20000);
        AppHost.waitFor(20000, () -> !codes(list).isEmpty());
        return list;
    }

    /**
     * Expects every adapter item to be a RoomStatus; codes come back in adapter order, so an empty
     * adapter yields an empty list.
     */
    private static List<String> codes(Activity list) {
        ListView lv = list.findViewById(R.id.lvRoomList);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            codes.add(((RoomStatus) lv.getAdapter().getItem(i)).getCode());
        }
        return codes;
    }

    /** The room's row as the list draws it. */
    private static View row(Activity list, String room) {
        ListView lv = list.findViewById(R.id.lvRoomList);
        // indexOf returns -1 for a room not in the list, and getView then fails, so callers name
        // rooms that are listed.
        int i = codes(list).indexOf(room);
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Taps the room in the list and waits for its details. */
    private static Activity open(Activity list, String room) {
        ListView lv = list.findViewById(R.id.lvRoomList);
        int i = codes(list).indexOf(room);
        // The drawn row is passed as the clicked view, with the adapter position used as both
        // position and id.
        lv.performItemClick(row(list, room), i, i);
        Activity details = AppHost.next(20000);
        // Details are counted as loaded once the work-order container has at least one child.
        AppHost.waitFor(20000, () -> ((ViewGroup) details.findViewById(R.id.llWorkOrderListContainer)).getChildCount() > 0);
        return details;
    }

    /** Chooses an item of the choice dialog on screen (null: the one it preselects) and presses OK; returns its items. */
    private static List<String> choose(String choice) {
        // Works on the latest dialog, which must be a choice dialog with items.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = items(dialog);
        if (choice != null) {
            // An unknown choice gives index -1 here, so choices must match the item text exactly,
            // trailing spaces included.
            shadowOf(dialog).clickOnItem(items.indexOf(choice));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the app show whatever it opens next before the caller goes on.
        AppHost.idle();
        return items;
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        // Copies the items as strings, in the order the dialog lists them.
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /**
     * Opens the action choices (details null: a choice dialog is already on screen), then makes each choice in the
     * dialogs that follow one another (null: what the dialog preselects), each time waiting for the app's next dialog
     * (the next choice, or its message once the server has answered). Returns what the first dialog offered.
     */
    private static List<String> act(Activity details, String... choices) {
        // With null details, the first choice is made in the dialog already on screen.
        if (details != null) {
            details.findViewById(R.id.llHousekeeperAction).performClick();
        }
        List<String> offered = null;
        for (String choice : choices) {
            // The dialog on screen is noted before choosing, so the wait below can tell when a
            // newer one has replaced it.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            List<String> items = choose(choice);
            // Only the first dialog's items are kept; later dialogs only carry the follow-up
            // choices.
            offered = offered == null ? items : offered;
            // Waiting for a dialog that is new and not a progress dialog skips the loading spinner
            // shown during the server call.
            AppHost.waitFor(20000, () -> ShadowAlertDialog.getLatestAlertDialog() != shown
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        }
        return offered;
    }

    /**
     * Builds a bare list row for processRoomList; the first name is fixed at "A", so only code,
     * reservation status and last name vary.
     */
    private static RoomStatus guestRow(String room, String reservationStatus, String lastName) {
        RoomStatus row = new RoomStatus();
        row.setCode(room);
        row.setReservationStatus(reservationStatus);
        row.setLastName(lastName);
        row.setFirstName("A");
        return row;
    }

    /** Leaves the details with Back, as the user does, and hands their result to the list. */
    private static void back(Activity details, Activity list) {
        // The details must be finishing after Back before their result is handed to the list by
        // hand.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        AppHost.returnResult(details, list);
        // The list may reload after the result, so the helper waits until it has rooms again.
        AppHost.waitFor(20000, () -> !codes(list).isEmpty());
    }

    /** The message of the alert on screen. */
    private static String alert() {
        // The latest dialog must still be showing, so an alert already dismissed fails here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static Map<String, String> room(String code) {
        // Returns the first server row of the rooms table with this code; an unknown code fails on
        // get(0).
        return AppHost.server.rows("rooms", "code", code).get(0);
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        // The rows are taken as ordered oldest first, as the cleaning checks rely on; an empty
        // list throws.
        return rows.get(rows.size() - 1);
    }

    /** The texts of the text views under a view, in order. */
    private static List<String> texts(View view) {
        // Walks the views depth-first, so texts come out in on-screen child order; views that are
        // neither text views nor groups add nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
