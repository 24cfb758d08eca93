/*
 * Robolectric tests of the lost-and-found screens reached from room 101. They cover the found and
 * lost lists, search, reporting found and lost items, the item detail with its photo tiles,
 * editing the found and return sections, attaching a photo, and what query-only rights block. Each
 * test signs in and navigates through AppHost, waits on conditions with AppHost.waitFor, and then
 * checks both what the screens show and the rows the test server stored under "lostfound" or
 * "doclinks". Edit and add screens hand their result back with AppHost.returnResult so the calling
 * screen reloads. The helpers at the end open the list, open the ring's detail, start the add form
 * directly and read the visible rows.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;

import com.branerix.hms.housekeeping.activity.DocumentsViewerActivity;
import com.branerix.hms.housekeeping.activity.LostFoundActivity;
import com.branerix.hms.housekeeping.activity.LostFoundAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Lost and found, from room details: list, search, report, view, edit, photo; then the add form's rules. */
@RunWith(RobolectricTestRunner.class)
public class LostFoundTest {
    /**
     * Rows as rows() reads them: the item name, " - ", then the description.
     */
    private static final String RING = "Gold ring - Thin gold ring with a blue stone";
    private static final String UMBRELLA = "Umbrella - Black folding umbrella";

    @Before
    public void setUp() {
        // Before each test the FileProvider roots are reset, the server is started for "HOTEL",
        // and camera and storage are granted for the photo flow.
        AppHost.freshFileProviderRoots();
        AppHost.startServer("HOTEL");
        AppHost.grantCameraAndStorage();
    }

    @After
    public void tearDown() {
        AppHost.settle();
        AppHost.stopServer();
    }

    @Test
    public void listShowsTheRoomsFoundOrLostItems() {
        LostFoundActivity lf = lostAndFound("MARIA");
        // The list opens on the room's found items; btnShowLostItems switches to its lost items,
        // here a single charger.
        AppHost.waitFor(10000, () -> rows(lf).equals(List.of(RING, UMBRELLA)));
        lf.findViewById(R.id.btnShowLostItems).performClick();
        AppHost.waitFor(10000, () -> rows(lf).equals(List.of("Phone charger - White USB-C charger")));
    }

    @Test
    public void serverBefore382IsAskedThroughItsOwnGridAndDataSpies() {
        // The server reports version 3.8.1 for all three version fields, and the list must still
        // show the same two found items as on the default version.
        AppHost.server.version("3.8.1", "3.8.1", "");
        LostFoundActivity lf = lostAndFound("MARIA");
        AppHost.waitFor(10000, () -> rows(lf).equals(List.of(RING, UMBRELLA)));
    }

    @Test
    public void inHouseGuestIconListsOnlyThatStaysItems() {
        Activity details = AppHost.roomDetails("MARIA", "101");
        // The icon is visible because room 101 has an in-house guest.
        View icon = details.findViewById(R.id.lostFound_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        LostFoundActivity lf = (LostFoundActivity) AppHost.next(10000);
        // Opened from the guest icon, the list holds only the ring, whereas the btnGotoLostFound
        // path in lostAndFound also shows the umbrella.
        AppHost.waitFor(10000, () -> rows(lf).equals(List.of(RING)));
    }

    @Test
    public void searchMatchesItemNameOrDescription() {
        LostFoundActivity lf = lostAndFound("MARIA");
        // Both rows must be loaded first, so that each later wait sees the filter take effect
        // rather than the first load.
        AppHost.waitFor(10000, () -> rows(lf).size() == 2);
        SearchView search = lf.findViewById(R.id.svLostFoundSearch);
        // "blue stone" appears only in the ring's description, so a match here shows that
        // descriptions are searched; "Umbrella" then matches an item name.
        search.setQuery("blue stone", true);
        AppHost.waitFor(10000, () -> rows(lf).equals(List.of(RING)));
        search.setQuery("Umbrella", true);
        AppHost.waitFor(10000, () -> rows(lf).equals(List.of(UMBRELLA)));
        // An empty query, even without submitting, brings both rows back.
        search.setQuery("", false);
        AppHost.waitFor(10000, () -> rows(lf).equals(List.of(RING, UMBRELLA)));
    }

    @Test
    public void reportedFoundItemIsStoredAndListed() {
        LostFoundActivity lf = lostAndFound("MARIA");
        AppHost.waitFor(10000, () -> rows(lf).size() == 2);
        shadowOf(lf).clickMenuItem(R.id.menu_add_lostfound);
        Activity add = AppHost.next(10000);
        // For room 101 the form fills in confirmation C5001 by itself; waiting for it keeps the
        // lookup from landing on top of the typed fields.
        AppHost.waitFor(10000, () -> AppHost.text(add, R.id.tvLFConfirmationVal).equals("C5001"));
        AppHost.type(add, R.id.tvItemNameVal, "Watch");
        AppHost.type(add, R.id.tvItemDescVal, "Silver watch");
        add.findViewById(R.id.llItemTypeRowGroup).performClick();
        // The type is picked by its display name and stored as the code JEWL.
        AppHost.pick(add, "Jewellery");
        add.findViewById(R.id.tvLFSubmitButton).performClick();
        AppHost.waitFor(10000, add::isFinishing);
        // Passing the add screen's result back to the list makes the list reload and show the new
        // row.
        AppHost.returnResult(add, lf);
        AppHost.waitFor(10000, () -> rows(lf).contains("Watch - Silver watch"));
        // Room, confirmation and today's date as found come from the form's defaults, not from
        // anything typed.
        Map<String, String> stored = AppHost.server.rows("lostfound", "itemName", "Watch").get(0);
        assertEquals("JEWL", stored.get("itemType"));
        assertEquals("101", stored.get("room"));
        assertEquals("C5001", stored.get("pmsConfirmationNumber"));
        assertEquals(LocalDate.now().toString(), stored.get("dateFound"));
        assertEquals("true", stored.get("reportedFound"));
    }

    @Test
    public void itemDetailShowsItsSectionsAndOnePhotoTileOpensTheViewerOnce() {
        Activity detail = ringDetail(lostAndFound("MARIA"));
        // The item line joins the name and, in parentheses, the description.
        assertEquals("Gold ring ( Thin gold ring with a blue stone )", AppHost.text(detail, R.id.tvItemVal));
        assertEquals("Jewellery", AppHost.text(detail, R.id.tvItemTypeVal));
        assertEquals("Safe 2", AppHost.text(detail, R.id.tvLFStorageLocationVal));
        LinearLayout tiles = detail.findViewById(R.id.document_panel);
        assertEquals("Ring as found", AppHost.text(tiles.getChildAt(0), R.id.tvDocumentDescription));
        // One click on the first tile starts the viewer with that tile's file name; the second
        // getNextStartedActivity returning null shows that the click started only one activity.
        tiles.getChildAt(0).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(DocumentsViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("gold_ring.png", viewer.getStringExtra("PARAM_DOC_FILENAME"));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void editedFoundSectionIsStoredAndShownKeepingTheItemType() {
        Activity detail = ringDetail(lostAndFound("MARIA"));
        detail.findViewById(R.id.btnEditFoundDetails).performClick();
        Activity edit = AppHost.next(10000);
        // Waiting until the stored location "Safe 2" is shown means the record has loaded, so the
        // value typed next is not overwritten by it.
        AppHost.waitFor(10000, () -> AppHost.text(edit, R.id.tvLFStorageLocationVal).equals("Safe 2"));
        AppHost.type(edit, R.id.tvLFStorageLocationVal, "Safe 3");
        edit.findViewById(R.id.tvLFSubmitButton).performClick();
        AppHost.waitFor(10000, edit::isFinishing);
        AppHost.returnResult(edit, detail);
        AppHost.waitFor(10000, () -> AppHost.text(detail, R.id.tvLFStorageLocationVal).equals("Safe 3"));
        // Only the found section was edited, yet the item type stays Jewellery on screen and JEWL
        // on the server.
        assertEquals("Jewellery", AppHost.text(detail, R.id.tvItemTypeVal));
        Map<String, String> stored = AppHost.server.rows("lostfound", "itemId", "5001").get(0);
        assertEquals("Safe 3", stored.get("storageLocation"));
        assertEquals("JEWL", stored.get("itemType"));
    }

    @Test
    public void returnSectionPickListsNarrowStateByCountryAndZipByState() {
        Activity detail = ringDetail(lostAndFound("MARIA"));
        detail.findViewById(R.id.btnEditReturnDetails).performClick();
        Activity edit = AppHost.next(10000);
        AppHost.waitFor(10000, () -> AppHost.text(edit, R.id.tvItemNameVal).equals("Gold ring"));
        edit.findViewById(R.id.llReturnStatusRowGroup).performClick();
        AppHost.pick(edit, "Returned");
        edit.findViewById(R.id.llCountryRowGroup).performClick();
        AppHost.pick(edit, "Canada");
        edit.findViewById(R.id.llStateProvinceRowGroup).performClick();
        // pick returns the entries offered: once Canada is chosen, only its two provinces are
        // listed.
        assertEquals(List.of("Ontario", "Quebec"), AppHost.pick(edit, "Ontario"));
        edit.findViewById(R.id.llZipPostalRowGroup).performClick();
        // Choosing Ontario narrows the postal codes to one.
        assertEquals(List.of("M5V 2T6"), AppHost.pick(edit, "M5V 2T6"));
        edit.findViewById(R.id.tvLFSubmitButton).performClick();
        AppHost.waitFor(10000, edit::isFinishing);
        AppHost.returnResult(edit, detail);
        AppHost.waitFor(10000, () -> AppHost.text(detail, R.id.tvLFReturnStatusVal).equals("Returned"));
        Map<String, String> stored = AppHost.server.rows("lostfound", "itemId", "5001").get(0);
        // Display names picked in the form are stored as codes: Returned as RET, Canada as CA,
        // Ontario as ON.
        assertEquals("RET", stored.get("returnStatus"));
        assertEquals("CA", stored.get("country"));
        assertEquals("ON", stored.get("stateProvinceCode"));
        assertEquals("M5V 2T6", stored.get("zip"));
        // no return date was picked, so none is stored
        assertEquals("", stored.get("dateReturned"));
    }

    @Test
    public void photoAttachedToAnItemIsUploadedAndShownAsATile() throws Exception {
        Activity detail = ringDetail(lostAndFound("MARIA"));
        detail.findViewById(R.id.btnAddLostFoundDocument).performClick();
        // The first entry of the source dialog opens a GET_CONTENT picker.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real 40 by 30 PNG is written to the cache so that the app has a file to read through
        // the returned Uri.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the picker with RESULT_OK and the file's Uri opens the document viewer, where
        // the description is typed and saved.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity viewer = AppHost.next(10000);
        AppHost.type(viewer, R.id.etDocDesc, "Ring in the safe");
        shadowOf(viewer).clickMenuItem(R.id.menu_save_documents);
        AppHost.waitFor(10000, viewer::isFinishing);
        AppHost.returnResult(viewer, detail);
        LinearLayout tiles = detail.findViewById(R.id.document_panel);
        // The panel grows from one tile (the ring's existing photo) to two, so the new photo is at
        // index 1, matching the second doclinks row for item 5001.
        AppHost.waitFor(10000, () -> tiles.getChildCount() == 2);
        assertEquals("Ring in the safe", AppHost.text(tiles.getChildAt(1), R.id.tvDocumentDescription));
        List<Map<String, String>> links = AppHost.server.rows("doclinks", "code", "5001");
        assertEquals("LTFD", links.get(1).get("rentity"));
    }

    // ---- the add form's rules

    @Test
    public void defaultConfirmationNumberIsTheRoomsInHouseOrTodaysCheckedOutGuest() {
        // One sign-in serves both forms, which are started directly for rooms 102 and 104 rather
        // than through the list.
        AppHost.signIn(AppHost.loginScreen(), "MARIA", "Welcome1");
        Activity arrivalOnly = addForm("102");
        Activity checkedOut = addForm("104");
        // Room 104's guest checked out today, so its form defaults to C5005; room 102 has only an
        // arrival and gets no number.
        AppHost.waitFor(10000, () -> AppHost.text(checkedOut, R.id.tvLFConfirmationVal).equals("C5005"));
        // the app's calls run one after another, so room 102's answer has been shown by now
        assertEquals("", AppHost.text(arrivalOnly, R.id.tvLFConfirmationVal));
    }

    @Test
    public void lostReportSendsOnlyTheLostSectionWithThePickedDate() {
        LostFoundActivity lf = lostAndFound("MARIA");
        shadowOf(lf).clickMenuItem(R.id.menu_add_lostfound);
        Activity add = AppHost.next(10000);
        // The label of the required item name field is marked with a trailing " *".
        assertTrue(AppHost.text(add, R.id.tvItemName).endsWith(" *"));
        // Switching the form to lost shows the lost section, hides the found section and turns on
        // the reported-lost switch.
        add.findViewById(R.id.btnShowLostItems).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.llLostSection).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.llFoundSection).getVisibility());
        assertTrue(((Switch) add.findViewById(R.id.swReportedLost)).isChecked());
        AppHost.type(add, R.id.tvItemNameVal, "Glasses");
        AppHost.type(add, R.id.tvItemDescVal, "Reading glasses");
        AppHost.type(add, R.id.tvLocationLostVal, "Lobby");
        LocalDate lost = LocalDate.now().minusDays(3);
        add.findViewById(R.id.tvDateLostVal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate months count from 1, so a lost date in
        // March is set as month 2.
        picker.updateDate(lost.getYear(), lost.getMonthValue() - 1, lost.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date-set callback fill the field before the form is submitted.
        AppHost.idle();
        add.findViewById(R.id.tvLFSubmitButton).performClick();
        AppHost.waitFor(10000, add::isFinishing);
        Map<String, String> stored = AppHost.server.rows("lostfound", "itemName", "Glasses").get(0);
        assertEquals(lost.toString(), stored.get("dateLost"));
        assertEquals("Lobby", stored.get("locationLost"));
        assertEquals("true", stored.get("reportedLost"));
        // Only the lost section is sent, so the found date and reported-found flag are stored
        // empty.
        assertEquals("", stored.get("dateFound"));
        assertEquals("", stored.get("reportedFound"));
    }

    @Test
    public void userWithQueryRightsOnlyGetsTheRightsAlertAndCannotSubmitAnEdit() {
        // PETER's add menu entry starts nothing and only shows the rights alert; his edit screen
        // still opens, but with submit disabled.
        LostFoundActivity lf = lostAndFound("PETER");
        shadowOf(lf).clickMenuItem(R.id.menu_add_lostfound);
        assertNull(shadowOf(lf).getNextStartedActivity());
        assertEquals(lf.getString(R.string.str_you_do_not_have_sufficient_security_rights_to_access_this_function_contact_your_system_administrator_for_more_details),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        Activity detail = ringDetail(lf);
        detail.findViewById(R.id.btnEditItemDetails).performClick();
        Activity edit = AppHost.next(10000);
        assertFalse(edit.findViewById(R.id.tvLFSubmitButton).isEnabled());
    }

    // ---- helpers

    /** Room 101's lost and found, from the details screen's button. */
    private static LostFoundActivity lostAndFound(String user) {
        AppHost.roomDetails(user, "101").findViewById(R.id.btnGotoLostFound).performClick();
        // The details screen is taken from AppHost.roomDetails and is not kept; only the
        // lost-and-found screen it starts is returned.
        return (LostFoundActivity) AppHost.next(10000);
    }

    /** The ring's detail screen, from its row, once its record and photo are shown. */
    private static Activity ringDetail(LostFoundActivity lf) {
        AppHost.waitFor(10000, () -> rows(lf).contains(RING));
        ListView list = lf.findViewById(R.id.lostAndFoundList);
        // The ring's position is looked up by its text rather than assumed, and a view built by
        // the adapter is passed as the clicked row.
        int row = rows(lf).indexOf(RING);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity detail = AppHost.next(10000);
        // Both the item text and at least one photo tile must be present, since callers read tiles
        // straight away.
        AppHost.waitFor(10000, () -> AppHost.text(detail, R.id.tvItemVal).length() > 0
                && ((LinearLayout) detail.findViewById(R.id.document_panel)).getChildCount() > 0);
        return detail;
    }

    /** The add form for a room, started as the list starts it. */
    private static Activity addForm(String room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostFoundAddActivity.class);
        intent.putExtra("PARAM_ROOMSELECTED", room);
        // "FOUND" opens the form on its found section, which is how defaultConfirmationNumber
        // reads the found confirmation field.
        intent.putExtra("LOSTFOUNDTYPE", "FOUND");
        return AppHost.start(intent);
    }

    /** The first line of each row the list shows. */
    private static List<String> rows(LostFoundActivity lf) {
        ListView list = lf.findViewById(R.id.lostAndFoundList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row each time, so every row in the
            // adapter is read, not only those on screen.
            rows.add(AppHost.text(list.getAdapter().getView(i, null, list), R.id.tvLostFoundItemNameDesc));
        }
        return rows;
    }
}
