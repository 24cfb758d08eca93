package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.widget.TextView;

import com.branerix.hms.housekeeping.activity.DocumentsViewerActivity;
import com.branerix.hms.housekeeping.activity.LostFoundActivity;
import com.branerix.hms.housekeeping.activity.LostFoundAddActivity;
import com.branerix.hms.housekeeping.activity.RoomDetailsActivity;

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
import java.util.function.BooleanSupplier;

/** Lost and found, from room details: list, search, report, view, edit, photo; then the add form's rules. */
@RunWith(RobolectricTestRunner.class)
public class LostFoundTest {
    private static final String RING = "Gold ring - Thin gold ring with a blue stone";
    private static final String UMBRELLA = "Umbrella - Black folding umbrella";

    @Before
    public void setUp() {
        AppHost.freshFileProviderRoots();
        AppHost.startServer("HOTEL");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void listShowsTheRoomsFoundOrLostItems() {
        LostFoundActivity lf = lostAndFound("MARIA");
        waitFor(() -> rows(lf).equals(List.of(RING, UMBRELLA)));
        lf.findViewById(R.id.btnShowLostItems).performClick();
        waitFor(() -> rows(lf).equals(List.of("Phone charger - White USB-C charger")));
    }

    @Test
    public void serverBefore382IsAskedThroughItsOwnGridAndDataSpies() {
        AppHost.server.version("3.8.1", "3.8.1", "");
        LostFoundActivity lf = lostAndFound("MARIA");
        waitFor(() -> rows(lf).equals(List.of(RING, UMBRELLA)));
    }

    @Test
    public void inHouseGuestIconListsOnlyThatStaysItems() {
        Activity details = roomDetails("MARIA");
        View icon = details.findViewById(R.id.lostFound_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        LostFoundActivity lf = (LostFoundActivity) AppHost.next(10000);
        waitFor(() -> rows(lf).equals(List.of(RING)));
    }

    @Test
    public void searchMatchesItemNameOrDescription() {
        LostFoundActivity lf = lostAndFound("MARIA");
        waitFor(() -> rows(lf).size() == 2);
        SearchView search = lf.findViewById(R.id.svLostFoundSearch);
        search.setQuery("blue stone", true);
        waitFor(() -> rows(lf).equals(List.of(RING)));
        search.setQuery("Umbrella", true);
        waitFor(() -> rows(lf).equals(List.of(UMBRELLA)));
        search.setQuery("", false);
        waitFor(() -> rows(lf).equals(List.of(RING, UMBRELLA)));
    }

    @Test
    public void reportedFoundItemIsStoredAndListed() {
        LostFoundActivity lf = lostAndFound("MARIA");
        waitFor(() -> rows(lf).size() == 2);
        shadowOf(lf).clickMenuItem(R.id.menu_add_lostfound);
        Activity add = AppHost.next(10000);
        waitFor(() -> text(add, R.id.tvLFConfirmationVal).equals("C5001"));
        type(add, R.id.tvItemNameVal, "Watch");
        type(add, R.id.tvItemDescVal, "Silver watch");
        add.findViewById(R.id.llItemTypeRowGroup).performClick();
        pick(add, "Jewellery");
        add.findViewById(R.id.tvLFSubmitButton).performClick();
        waitFor(add::isFinishing);
        back(add, lf);
        waitFor(() -> rows(lf).contains("Watch - Silver watch"));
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
        assertEquals("Gold ring ( Thin gold ring with a blue stone )", text(detail, R.id.tvItemVal));
        assertEquals("Jewellery", text(detail, R.id.tvItemTypeVal));
        assertEquals("Safe 2", text(detail, R.id.tvLFStorageLocationVal));
        LinearLayout tiles = detail.findViewById(R.id.document_panel);
        assertEquals("Ring as found", text(tiles.getChildAt(0), R.id.tvDocumentDescription));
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
        waitFor(() -> text(edit, R.id.tvLFStorageLocationVal).equals("Safe 2"));
        type(edit, R.id.tvLFStorageLocationVal, "Safe 3");
        edit.findViewById(R.id.tvLFSubmitButton).performClick();
        waitFor(edit::isFinishing);
        back(edit, detail);
        waitFor(() -> text(detail, R.id.tvLFStorageLocationVal).equals("Safe 3"));
        assertEquals("Jewellery", text(detail, R.id.tvItemTypeVal));
        Map<String, String> stored = AppHost.server.rows("lostfound", "itemId", "5001").get(0);
        assertEquals("Safe 3", stored.get("storageLocation"));
        assertEquals("JEWL", stored.get("itemType"));
    }

    @Test
    public void returnSectionPickListsNarrowStateByCountryAndZipByState() {
        Activity detail = ringDetail(lostAndFound("MARIA"));
        detail.findViewById(R.id.btnEditReturnDetails).performClick();
        Activity edit = AppHost.next(10000);
        waitFor(() -> text(edit, R.id.tvItemNameVal).equals("Gold ring"));
        edit.findViewById(R.id.llReturnStatusRowGroup).performClick();
        pick(edit, "Returned");
        edit.findViewById(R.id.llCountryRowGroup).performClick();
        pick(edit, "Canada");
        edit.findViewById(R.id.llStateProvinceRowGroup).performClick();
        assertEquals(List.of("Ontario", "Quebec"), pick(edit, "Ontario"));
        edit.findViewById(R.id.llZipPostalRowGroup).performClick();
        assertEquals(List.of("M5V 2T6"), pick(edit, "M5V 2T6"));
        edit.findViewById(R.id.tvLFSubmitButton).performClick();
        waitFor(edit::isFinishing);
        back(edit, detail);
        waitFor(() -> text(detail, R.id.tvLFReturnStatusVal).equals("Returned"));
        Map<String, String> stored = AppHost.server.rows("lostfound", "itemId", "5001").get(0);
        assertEquals("RET", stored.get("returnStatus"));
        assertEquals("CA", stored.get("country"));
        assertEquals("ON", stored.get("stateProvinceCode"));
        assertEquals("M5V 2T6", stored.get("zip"));
    }

    @Test
    public void photoAttachedToAnItemIsUploadedAndShownAsATile() throws Exception {
        Activity detail = ringDetail(lostAndFound("MARIA"));
        detail.findViewById(R.id.btnAddLostFoundDocument).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity viewer = AppHost.next(10000);
        type(viewer, R.id.etDocDesc, "Ring in the safe");
        shadowOf(viewer).clickMenuItem(R.id.menu_save_documents);
        waitFor(viewer::isFinishing);
        back(viewer, detail);
        LinearLayout tiles = detail.findViewById(R.id.document_panel);
        waitFor(() -> tiles.getChildCount() == 2);
        assertEquals("Ring in the safe", text(tiles.getChildAt(1), R.id.tvDocumentDescription));
        List<Map<String, String>> links = AppHost.server.rows("doclinks", "code", "5001");
        assertEquals("LTFD", links.get(1).get("rentity"));
    }

    // ---- the add form's rules

    @Test
    public void defaultConfirmationNumberIsTheRoomsInHouseOrTodaysCheckedOutGuest() {
        AppHost.signIn(AppHost.loginScreen(), "MARIA", "Welcome1");
        Activity arrivalOnly = addForm("102");
        Activity checkedOut = addForm("104");
        waitFor(() -> text(checkedOut, R.id.tvLFConfirmationVal).equals("C5005"));
        // the app's calls run one after another, so room 102's answer has been shown by now
        assertEquals("", text(arrivalOnly, R.id.tvLFConfirmationVal));
    }

    @Test
    public void lostReportSendsOnlyTheLostSectionWithThePickedDate() {
        LostFoundActivity lf = lostAndFound("MARIA");
        shadowOf(lf).clickMenuItem(R.id.menu_add_lostfound);
        Activity add = AppHost.next(10000);
        assertTrue(text(add, R.id.tvItemName).endsWith(" *"));
        add.findViewById(R.id.btnShowLostItems).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.llLostSection).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.llFoundSection).getVisibility());
        assertTrue(((Switch) add.findViewById(R.id.swReportedLost)).isChecked());
        type(add, R.id.tvItemNameVal, "Glasses");
        type(add, R.id.tvItemDescVal, "Reading glasses");
        type(add, R.id.tvLocationLostVal, "Lobby");
        LocalDate lost = LocalDate.now().minusDays(3);
        add.findViewById(R.id.tvDateLostVal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(lost.getYear(), lost.getMonthValue() - 1, lost.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        add.findViewById(R.id.tvLFSubmitButton).performClick();
        waitFor(add::isFinishing);
        Map<String, String> stored = AppHost.server.rows("lostfound", "itemName", "Glasses").get(0);
        assertEquals(lost.toString(), stored.get("dateLost"));
        assertEquals("Lobby", stored.get("locationLost"));
        assertEquals("true", stored.get("reportedLost"));
        assertEquals("", stored.get("dateFound"));
        assertEquals("", stored.get("reportedFound"));
    }

    @Test
    public void userWithQueryRightsOnlyGetsTheRightsAlertAndCannotSubmitAnEdit() {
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

    /** The user signs in and opens room 101's details as the room list does. */
    private static Activity roomDetails(String user) {
        Activity home = AppHost.signIn(AppHost.loginScreen(), user, "Welcome1");
        Intent intent = new Intent(home, RoomDetailsActivity.class);
        intent.putExtra("PARAM_ROOMSELECTED", "101");
        Activity details = AppHost.start(intent);
        waitFor(() -> details.findViewById(R.id.btnGotoLostFound) != null);
        return details;
    }

    /** Room 101's lost and found, from the details screen's button. */
    private static LostFoundActivity lostAndFound(String user) {
        roomDetails(user).findViewById(R.id.btnGotoLostFound).performClick();
        return (LostFoundActivity) AppHost.next(10000);
    }

    /** The ring's detail screen, from its row, once its record and photo are shown. */
    private static Activity ringDetail(LostFoundActivity lf) {
        waitFor(() -> rows(lf).contains(RING));
        ListView list = lf.findViewById(R.id.lostAndFoundList);
        int row = rows(lf).indexOf(RING);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity detail = AppHost.next(10000);
        waitFor(() -> text(detail, R.id.tvItemVal).length() > 0
                && ((LinearLayout) detail.findViewById(R.id.document_panel)).getChildCount() > 0);
        return detail;
    }

    /** The add form for a room, started as the list starts it. */
    private static Activity addForm(String room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostFoundAddActivity.class);
        intent.putExtra("PARAM_ROOMSELECTED", room);
        intent.putExtra("LOSTFOUNDTYPE", "FOUND");
        return AppHost.start(intent);
    }

    /** The first line of each row the list shows. */
    private static List<String> rows(LostFoundActivity lf) {
        ListView list = lf.findViewById(R.id.lostAndFoundList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.tvLostFoundItemNameDesc));
        }
        return rows;
    }

    /**
     * On the pick-list screen the caller has just started: picks the row whose first column is the value and hands
     * the choice back; returns the first column of every row offered.
     */
    private static List<String> pick(Activity caller, String value) {
        Activity lov = AppHost.next(10000);
        ListView list = lov.findViewById(R.id.lvlovlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            offered.add(((String[]) list.getItemAtPosition(i))[0]);
        }
        int row = offered.indexOf(value);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        back(lov, caller);
        return offered;
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.idle();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Lets the app's background calls finish until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.idle();
            AppHost.sleep(50);
        }
    }
}
