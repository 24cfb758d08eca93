/*
 * Robolectric tests of stay notes, guest messages and property messages. Notes and guest messages
 * are reached from room 101's details screen. Property messages are reached from the options menu
 * of the home screen or of the room list, and the tests check their filters, read state and unread
 * badge. Options menus are built by hand with MenuBuilder in menu() and routed to the activity's
 * onMenuItemSelected, so that action views and submenus can be clicked; select() and find() pick
 * entries by title. The row helpers join view texts with "|" so that one assertion compares a
 * whole row.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.branerix.hms.housekeeping.activity.MainActivity;
import com.branerix.hms.housekeeping.activity.NoteAddActivity;
import com.branerix.hms.housekeeping.activity.NoteDetailsActivity;
import com.branerix.hms.housekeeping.activity.NoteListActivity;
import com.branerix.hms.housekeeping.activity.PropertyMessagesDetailActivity;
import com.branerix.hms.housekeeping.activity.PropertyMessagesListActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotesMessagesTest {
    @Before
    public void setUp() {
        AppHost.startServer("HOTEL");
    }

    @After
    public void tearDown() {
        AppHost.settle();
        AppHost.stopServer();
    }

    @Test
    public void aNoteAddedToTheStayNeedsItsTextAndShowsInTheReloadedList() {
        Activity details = AppHost.roomDetails("MARIA", "101");
        details.findViewById(R.id.btnNotes).performClick();
        NoteListActivity notes = (NoteListActivity) AppHost.next(10000);
        ListView list = notes.findViewById(R.id.lvNoteList);
        // The stay starts with one note: text, category, then source.
        AppHost.waitFor(10000, () -> list.getCount() == 1);
        assertEquals("Guest prefers service after 2 pm|Housekeeping|Front office", row(list, 0));

        shadowOf(notes).clickMenuItem(R.id.menu_add_notes);
        NoteAddActivity add = (NoteAddActivity) AppHost.next(10000);
        // Submitting an empty note shows the required-fields alert instead of saving.
        add.findViewById(R.id.tvNoteSubmitButton).performClick();
        assertEquals(add.getString(R.string.str_fields_marked_are_required), AppHost.alertMessage(5000));
        add.findViewById(R.id.llCategoryGroup).performClick();
        AppHost.pick(add, "VIP handling");
        AppHost.type(add, R.id.tvNotesVal, "Champagne on ice at 6 pm");
        add.findViewById(R.id.tvNoteSubmitButton).performClick();
        AppHost.waitFor(10000, add::isFinishing);
        AppHost.returnResult(add, notes);

        AppHost.waitFor(10000, () -> list.getCount() == 2);
        // The new note is listed second, with VIP handling as its category and Housekeeping as its
        // source.
        assertEquals("Champagne on ice at 6 pm|VIP handling|Housekeeping", row(list, 1));
        // It is the second note stored for stay S1001; its category code and print flag are joined
        // so that a single assert checks both.
        Map<String, String> stored = AppHost.server.rows("notes", "reservationStayID", "S1001").get(1);
        assertEquals("VIP true", stored.get("categoryCode") + " " + stored.get("printOnHousekeeping"));
    }

    @Test
    public void upOnAnEditedNoteAsksToSaveAndYesUpdatesIt() {
        Activity details = AppHost.roomDetails("MARIA", "101");
        details.findViewById(R.id.btnNotes).performClick();
        NoteListActivity notes = (NoteListActivity) AppHost.next(10000);
        ListView list = notes.findViewById(R.id.lvNoteList);
        AppHost.waitFor(10000, () -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NoteDetailsActivity edit = (NoteDetailsActivity) AppHost.next(10000);
        EditText text = edit.findViewById(R.id.tvItemNameVal);
        AppHost.waitFor(10000, () -> text.getText().length() > 0);
        assertEquals("Front office", AppHost.text(edit, R.id.tvSourceValueVal));

        text.setText("Guest prefers service after 3 pm");
        // Up after a text change asks for confirmation before leaving; the positive button saves
        // the change.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.str_show_yes_or_no_confirmation_messages),
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(10000, edit::isFinishing);
        AppHost.returnResult(edit, notes);

        AppHost.waitFor(10000, () -> row(list, 0).startsWith("Guest prefers service after 3 pm|"));
        // The one update leaves note 7001 with an update count of 1.
        assertEquals("1", AppHost.server.rows("notes", "commentID", "7001").get(0).get("updateCount"));
    }

    @Test
    public void theMessagesButtonListsTheStaysGuestMessages() {
        Activity details = AppHost.roomDetails("MARIA", "101");
        details.findViewById(R.id.btnMessages).performClick();
        Activity messages = AppHost.next(10000);
        ListView list = messages.findViewById(R.id.lvMessageList);
        AppHost.waitFor(10000, () -> list.getCount() == 2);
        // Each message row is read as topic, department, urgent and completed, the last two shown
        // as YES or NO.
        int[] shown = {R.id.tvTopicValue, R.id.tvDepartmentValue, R.id.tvUrgentValue, R.id.tvCompletedValue};
        assertEquals("Extra towels|Housekeeping|YES|NO", line(list.getAdapter().getView(0, null, list), shown));
        assertEquals("Parcel|Front office|NO|YES", line(list.getAdapter().getView(1, null, list), shown));
    }

    @Test
    public void theHomeMenuOpensTheCurrentMobileMessagesAndOneOpensMarkedNew() {
        Activity home = AppHost.signIn(AppHost.loginScreen(), "MARIA", "Welcome1");
        assertEquals(MainActivity.class, home.getClass());
        // The menu entry shows an action view, so that view is clicked instead of the item.
        menu(home).findItem(R.id.menu_propertyMessages).getActionView().performClick();
        PropertyMessagesListActivity messages = (PropertyMessagesListActivity) AppHost.next(10000);
        ListView list = messages.findViewById(R.id.lvPropertyMessageList);
        AppHost.waitFor(10000, () -> list.getCount() > 0);
        // PM1004 is not for mobile apps and PM1005 has ended
        assertEquals(List.of("Fire drill", "Linen delivery delayed", "Elevator B maintenance"), topics(list));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity one = AppHost.next(10000);
        assertEquals(PropertyMessagesDetailActivity.class, one.getClass());
        // The decor view is used as the root so that line() finds ids anywhere on the screen; the
        // status reads New because the message had not been opened before.
        assertEquals("Fire drill|New|Housekeeping", line(one.getWindow().getDecorView(), R.id.tvPropertyMessageTopicValue,
                R.id.tvNewMessageStatus, R.id.tvPropertyMessageDepartmentValue));
        assertEquals(View.VISIBLE, one.findViewById(R.id.llStatusLayout).getVisibility());
    }

    @Test
    public void filtersAndReadStateOfPropertyMessagesFromTheRoomList() {
        Activity home = AppHost.signIn(AppHost.loginScreen(), "MARIA", "Welcome1");
        home.findViewById(R.id.ibGuestListBtn).performClick();
        Activity rooms = AppHost.next(10000);
        MenuBuilder roomMenu = menu(rooms);
        View action = roomMenu.findItem(R.id.menu_propertyMessages).getActionView();
        TextView badge = action.findViewById(R.id.cart_badge);
        // The badge lives in the action view of a menu built by hand, and it appears only once the
        // unread count has arrived.
        AppHost.waitFor(10000, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        action.performClick();
        PropertyMessagesListActivity messages = (PropertyMessagesListActivity) AppHost.next(10000);
        ListView list = messages.findViewById(R.id.lvPropertyMessageList);
        AppHost.waitFor(10000, () -> list.getCount() == 3);
        MenuBuilder filters = menu(messages);
        // Status > Urgent leaves only Fire drill.
        select(filters, "Status", "Urgent");
        assertEquals(List.of("Fire drill"), topics(list));
        select(filters, "Department");
        // Opening the Department submenu without choosing an entry keeps the single urgent row.
        assertEquals("opening the Department submenu keeps the list", 1, list.getAdapter().getCount());
        // Engineering shows Elevator B maintenance, which the urgent filter had hidden, so picking
        // a department replaces the status filter instead of narrowing it.
        select(filters, "Department", "Engineering");
        assertEquals(List.of("Elevator B maintenance"), topics(list));
        select(filters, "Status", "All");
        assertEquals(3, list.getCount());

        // Opening the third message marks it read; resuming the room list by hand makes it count
        // again, from 3 to 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AppHost.next(10000).finish();
        messages.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(rooms);
        assertEquals("2", badge.getText().toString());

        action.performClick();
        PropertyMessagesListActivity again = (PropertyMessagesListActivity) AppHost.next(10000);
        ListView relisted = again.findViewById(R.id.lvPropertyMessageList);
        AppHost.waitFor(10000, () -> relisted.getCount() == 3);
        // Unread topics are bold: the two never opened, but not Elevator B maintenance.
        assertEquals("unread in bold", List.of(true, true, false), List.of(bold(relisted, 0), bold(relisted, 1), bold(relisted, 2)));
        select(menu(again), "Status", "Unread");
        assertEquals(List.of("Fire drill", "Linen delivery delayed"), topics(relisted));
    }

    /** The screen's options menu, built and dispatched as the window does it. */
    private static MenuBuilder menu(Activity screen) {
        // A callback forwards each selection to the activity as the options panel of its window
        // would, so items act as if they had been tapped on screen; menu mode changes need no
        // handling.
        MenuBuilder menu = new MenuBuilder(screen);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps a menu entry and then, if one is named, an entry of the submenu that it opens. */
    private static void select(MenuBuilder menu, String title, String... inSubmenu) {
        MenuItem item = find(menu, title);
        // The top entry is performed first, which for an entry with a submenu opens that submenu;
        // with no name given, nothing inside it is chosen.
        menu.performItemAction(item, 0);
        if (inSubmenu.length > 0) {
            MenuBuilder submenu = (MenuBuilder) item.getSubMenu();
            submenu.performItemAction(find(submenu, inSubmenu[0]), 0);
        }
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared with contentEquals because they are CharSequence; the first
            // match wins, and a missing title fails the test naming the entry.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** A note row as shown: text|category|source. */
    private static String row(ListView list, int position) {
        return line(list.getAdapter().getView(position, null, list), R.id.tvNoteText, R.id.tvNoteCategory, R.id.tvNoteSource);
    }

    private static List<String> topics(ListView list) {
        List<String> topics = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            topics.add(AppHost.text(list.getAdapter().getView(i, null, list), R.id.tvPropertyMessageTopic));
        }
        return topics;
    }

    private static boolean bold(ListView list, int position) {
        Typeface face = ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvPropertyMessageTopic)).getTypeface();
        // A null typeface counts as not bold.
        return face != null && face.getStyle() == Typeface.BOLD;
    }

    /** The texts of these views, joined by "|". */
    private static String line(View view, int... ids) {
        StringBuilder line = new StringBuilder();
        for (int id : ids) {
            // The separator goes only between texts, so ids showing x, y and z give "x|y|z".
            line.append(line.length() > 0 ? "|" : "").append(AppHost.text(view, id));
        }
        return line.toString();
    }
}
