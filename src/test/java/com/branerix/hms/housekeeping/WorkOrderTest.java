/*
 * Drives the app's work-order screens against the replacement server and checks both what the
 * screens show and what the server stores. Before each test the server is started for property
 * HOTEL, and after it the app is settled and the server stopped. Every test opens room details as
 * MARIA, then adds, edits or documents a work order through the forms, answering dialogs through
 * alert and alertMessage. Results are read back from the list through row and from the server
 * through workOrder or AppHost.server.rows. Every wait polls with AppHost.waitFor rather than
 * sleeping.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.branerix.hms.housekeeping.activity.DocumentsViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {
    @Before
    public void setUp() {
        // The server comes up before any screen is opened, and the file-provider roots and camera
        // and storage grants are set before the photo steps need them.
        AppHost.startServer("HOTEL");
        AppHost.freshFileProviderRoots();
        AppHost.grantCameraAndStorage();
    }

    @After
    public void tearDown() {
        // AppHost.settle runs while the server is still up; stopping it comes last.
        AppHost.settle();
        AppHost.stopServer();
    }

    @Test
    public void addedWorkOrderGetsTheServersNumberAndShowsInTheRoom() {
        Activity details = AppHost.roomDetails("MARIA", "101");
        ListView orders = details.findViewById(R.id.workorderList);
        // Room 101 starts with two work orders; the validation test below expects the same two on
        // the server after its refused submits.
        assertEquals(2, orders.getAdapter().getCount());

        Activity form = filledAddForm(details, "Curtain rail loose");
        form.findViewById(R.id.tvWOSubmitButton).performClick();
        // A valid submit first asks whether to add a picture; alertMessage(false) leaves that
        // alert open so its negative button can be pressed, which skips the photo panel.
        assertEquals(form.getString(R.string.str_add_picture), alertMessage(false));
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The finished form's result is handed back to the details screen, as the device would do
        // on its close.
        AppHost.returnResult(form, details);

        Map<String, String> stored = workOrder("roomCode", "101", "Curtain rail loose");
        assertEquals("BULB", stored.get("reason"));
        assertEquals("OPEN", stored.get("workOrderStatus"));
        // The start date defaults to the property's hotel date: the server's hoteldate text, cut
        // to its first ten characters, must equal the stored startDate.
        assertEquals(AppHost.server.rows("properties", "code", "HOTEL").get(0).get("hoteldate").substring(0, 10),
                stored.get("startDate"));
        // The new row is looked for by the number the server gave it, read from the stored row,
        // not by the description.
        AppHost.waitFor(20000, () -> row(orders, stored.get("code")) >= 0);
    }

    @Test
    public void editedWorkOrderIsSavedAndAStaleCopyIsRefused() {
        Activity details = AppHost.roomDetails("MARIA", "101");
        ListView orders = details.findViewById(R.id.workorderList);
        Activity form = editForm(details, orders, "3002");
        assertEquals("Replace bedside lamp bulb", AppHost.text(form, R.id.etWODesc));
        // A second form on the same order is opened before the first one saves, so it holds the
        // order as it was; that is what makes it stale later.
        Activity stale = editForm(details, orders, "3002");

        AppHost.type(form, R.id.etWODesc, "Replace both bedside bulbs");
        form.findViewById(R.id.tvWOSubmitButton).performClick();
        // Waiting on isFinishing tells the test the save has gone through before the server is
        // read.
        AppHost.waitFor(20000, form::isFinishing);
        AppHost.returnResult(form, details);
        // One save leaves updateCount at 1.
        assertEquals("1", workOrder("code", "3002", "Replace both bedside bulbs").get("updateCount"));
        // The row of 3002 is located anew on each poll, because row() reads the adapter's current
        // views.
        AppHost.waitFor(20000, () -> "Replace both bedside bulbs".equals(
                AppHost.text(orders.getAdapter().getView(row(orders, "3002"), null, orders), R.id.tvWorkOrderDescription)));

        AppHost.type(stale, R.id.etWODesc, "Fix the lamp");
        stale.findViewById(R.id.tvWOSubmitButton).performClick();
        // The stale copy's save is refused: its alert mentions another user's change, the form
        // stays open, and the stored row keeps updateCount 1 and the first description.
        assertTrue(alertMessage(true).contains("changed by another user"));
        assertFalse(stale.isFinishing());
        assertEquals("1", workOrder("code", "3002", "Replace both bedside bulbs").get("updateCount"));
    }

    @Test
    public void photoAttachedToANewWorkOrderIsListedAndOpensAgain() throws IOException {
        Activity details = AppHost.roomDetails("MARIA", "101");
        Activity form = filledAddForm(details, "Curtain rail loose");
        form.findViewById(R.id.tvWOSubmitButton).performClick();
        alertMessage(false);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity panel = AppHost.next(10000);
        String code = workOrder("roomCode", "101", "Curtain rail loose").get("code");
        // By the time the panel opens, the work order exists on the server and the form shows the
        // code the server assigned.
        assertEquals(code, AppHost.text(form, R.id.tvWOCodeVal));

        // "Choose from Gallery"; the device's gallery hands back the picture the housekeeper picks.
        shadowOf(alert()).clickOnItem(0);
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked picture is a 40 by 30 PNG written where the device keeps pictures; its width
        // of 40 is what the thumbnail check below looks for.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "rail.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer reaches the panel as RESULT_OK for the intent it started, carrying
        // the file's Uri.
        shadowOf(panel).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity viewer = AppHost.next(10000);
        AppHost.waitFor(20000, () -> shadowOf((WebView) viewer.findViewById(R.id.webView1)).getLastLoadedUrl() != null);

        shadowOf(viewer).clickMenuItem(R.id.menu_save_documents);
        // Saving with no description is refused with the blank-description alert, and the viewer
        // stays open for the second try.
        assertEquals(viewer.getString(R.string.str_docdesc_blank_error), alertMessage(true));
        AppHost.type(viewer, R.id.etDocDesc, "Loose rail");
        shadowOf(viewer).clickMenuItem(R.id.menu_save_documents);
        AppHost.waitFor(20000, viewer::isFinishing);
        AppHost.returnResult(viewer, panel);

        ListView documents = panel.findViewById(R.id.lvDocumentsList);
        AppHost.waitFor(20000, () -> documents.getAdapter().getCount() == 1);
        // The upload is traced through the server: the work order's code leads to a doclinks row,
        // its docID to a documents row, and that row's filename to the stored bytes, which must
        // not be empty.
        String docID = AppHost.server.rows("doclinks", "code", code).get(0).get("docID");
        String fileName = AppHost.server.rows("documents", "docID", docID).get(0).get("filename");
        assertTrue(AppHost.server.file(fileName).length > 0);
        View listed = documents.getAdapter().getView(0, null, documents);
        assertEquals("Loose rail", AppHost.text(listed, R.id.tvDocumentDescription));
        ImageView thumbnail = listed.findViewById(R.id.tvDocumentImage);
        // The thumbnail is polled until its bitmap is 40 wide, the width of the picture made
        // above.
        AppHost.waitFor(20000, () -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 40);

        documents.performItemClick(listed, 0, 0);
        Activity reopened = AppHost.next(10000);
        assertEquals(DocumentsViewerActivity.class, reopened.getClass());
        assertEquals("Loose rail", reopened.getActionBar().getTitle());
        // String.valueOf turns a URL not yet loaded into the text null, so the poll keeps waiting
        // instead of throwing.
        AppHost.waitFor(20000, () -> String.valueOf(shadowOf((WebView) reopened.findViewById(R.id.webView1)).getLastLoadedUrl())
                .endsWith("/" + fileName));
    }

    @Test
    public void documentNotOnTheDeviceIsFetchedFromTheServerAndPrints() throws IOException {
        Activity details = AppHost.roomDetails("MARIA", "105");
        // Room 105's order 3001 has one document whose file is to come from the server.
        Activity form = editForm(details, details.findViewById(R.id.workorderList), "3001");
        // Row tr14 of the edit form opens the work order's documents panel.
        form.findViewById(R.id.tr14).performClick();
        Activity panel = AppHost.next(10000);
        ListView documents = panel.findViewById(R.id.lvDocumentsList);
        AppHost.waitFor(20000, () -> documents.getAdapter().getCount() == 1);
        View listed = documents.getAdapter().getView(0, null, documents);
        assertEquals("Leak under the sink", AppHost.text(listed, R.id.tvDocumentDescription));

        documents.performItemClick(listed, 0, 0);
        Activity viewer = AppHost.next(10000);
        AppHost.waitFor(20000, () -> shadowOf((WebView) viewer.findViewById(R.id.webView1)).getLastLoadedUrl() != null);
        // The fetched copy must sit in the viewer's cache directory, byte for byte equal to the
        // server's file, and the WebView must show it.
        File fetched = new File(viewer.getCacheDir(), "sink_leak.png");
        assertArrayEquals(AppHost.server.file("sink_leak.png"), Files.readAllBytes(fetched.toPath()));
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/sink_leak.png"));
        // Print is only invoked; the test passes as long as it throws nothing.
        shadowOf(viewer).clickMenuItem(R.id.menu_print_documents);
    }

    @Test
    public void addFormRefusesMissingFieldsOutOfInventoryAndDatesBeforeTheirStart() {
        Activity details = AppHost.roomDetails("MARIA", "101");
        details.findViewById(R.id.btnAddWorkOrder).performClick();
        Activity form = addForm();
        form.findViewById(R.id.tvWOSubmitButton).performClick();
        assertEquals(form.getString(R.string.str_fields_marked_are_required), alertMessage(true));

        AppHost.type(form, R.id.etWODesc, "Mould behind the wardrobe");
        pickReason(form, "OOINV");
        // The planned end set here to tomorrow is kept; it becomes the too-early date once the
        // start moves two days ahead.
        pickDate(form, R.id.tvWOPlannedEndDateVal, 1);
        form.findViewById(R.id.tvWOSubmitButton).performClick();
        assertEquals(form.getString(R.string.str_Reason_category_is_Out_of_Inventory_Out_of_Inventory_work_orders_are_not_allowed_),
                alertMessage(true));

        pickReason(form, "PAINT");
        // A start of yesterday must be refused as before the hotel date.
        pickDate(form, R.id.tvWOStartDateVal, -1);
        form.findViewById(R.id.tvWOSubmitButton).performClick();
        assertEquals(form.getString(R.string.str_Start_Date_must_be_on_or_after_Hotel_Date_), alertMessage(true));

        // Start two days ahead with planned end still tomorrow: the end comes one day before the
        // start.
        pickDate(form, R.id.tvWOStartDateVal, 2);
        form.findViewById(R.id.tvWOSubmitButton).performClick();
        assertEquals(form.getString(R.string.str_Planned_End_Date_must_be_on_or_after_Start_Date), alertMessage(true));
        // the device's language changed since the app started: the dates the form shows are still checked
        Locale locale = Locale.getDefault();
        // The default locale is switched to Germany only around this one submit and restored in
        // finally, so later tests keep the previous default.
        Locale.setDefault(Locale.GERMANY);
        try {
            form.findViewById(R.id.tvWOSubmitButton).performClick();
            assertEquals(form.getString(R.string.str_Planned_End_Date_must_be_on_or_after_Start_Date), alertMessage(true));
        } finally {
            Locale.setDefault(locale);
        }
        // None of the refused submits reached the server: room 101 still has the two orders it
        // started with.
        assertEquals(2, AppHost.server.rows("workorders", "roomCode", "101").size());
    }

    /** The add form the Add button opened, once the property's defaults are in. */
    private static Activity addForm() {
        Activity form = AppHost.next(10000);
        // An empty start date means the defaults have not arrived yet.
        AppHost.waitFor(20000, () -> !AppHost.text(form, R.id.tvWOStartDateVal).isEmpty());
        return form;
    }

    /**
     * Opens the add form from the room and fills what a valid order needs here: reason BULB, the
     * description, and a planned end of today (offset 0).
     */
    private static Activity filledAddForm(Activity details, String description) {
        details.findViewById(R.id.btnAddWorkOrder).performClick();
        Activity form = addForm();
        pickReason(form, "BULB");
        AppHost.type(form, R.id.etWODesc, description);
        pickDate(form, R.id.tvWOPlannedEndDateVal, 0);
        return form;
    }

    /**
     * Clicks the list position that row() finds for the code, with a null view, and returns the
     * opened form once its code field can be found.
     */
    private static Activity editForm(Activity details, ListView orders, String code) {
        orders.performItemClick(null, row(orders, code), 0);
        Activity form = AppHost.next(10000);
        AppHost.waitFor(20000, () -> form.findViewById(R.id.tvWOCodeVal) != null);
        return form;
    }

    private static void pickReason(Activity form, String reason) {
        form.findViewById(R.id.ivShowReasonLOV).performClick();
        AppHost.pick(form, reason);
        // Asserting the shown code makes a failed pick stop the test here rather than at submit.
        assertEquals(reason, AppHost.text(form, R.id.tvWOReasonVal));
    }

    /** Picks today plus the days in the date field's picker. */
    private static void pickDate(Activity form, int field, int days) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries over month ends: 30 January plus 2 days gives 1 February.
        day.add(Calendar.DATE, days);
        // Calendar months are zero-based, as updateDate expects, so MONTH passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's callback update the field before the caller reads or submits
        // it.
        AppHost.idle();
    }

    /** The alert showing now (not a progress dialog), or null. */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scanning newest first returns the latest alert still showing; ProgressDialog is excluded
        // because it is itself an AlertDialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Waits for an alert and reads it; with dismiss, taps it away. */
    private static String alertMessage(boolean dismiss) {
        AppHost.waitFor(20000, () -> alert() != null);
        // The alert is fetched again because the wait's condition only yields a boolean.
        AlertDialog alert = alert();
        // A missing message becomes the text null rather than an exception.
        String message = String.valueOf(shadowOf(alert).getMessage());
        if (dismiss) {
            // Only the positive button is pressed here; callers that need another button pass
            // false and press it themselves.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.idle();
        }
        return message;
    }

    /** The position of the work order's row in the room's list, or -1. */
    private static int row(ListView orders, String code) {
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            // Each row's view is built from the adapter and its work-order number compared, so a
            // position holds only until the list reloads.
            if (code.equals(AppHost.text(orders.getAdapter().getView(i, null, orders), R.id.tvWorkOrderNumber))) {
                return i;
            }
        }
        return -1;
    }

    /** The server's work order with that description among those the column matches. */
    private static Map<String, String> workOrder(String column, String value, String description) {
        // Rows are filtered on the server by the column, then matched on workOrderDesc exactly;
        // the first match wins, and no match raises an AssertionError naming the description.
        for (Map<String, String> row : AppHost.server.rows("workorders", column, value)) {
            if (description.equals(row.get("workOrderDesc"))) {
                return row;
            }
        }
        throw new AssertionError("The server has no work order \"" + description + "\"");
    }
}
