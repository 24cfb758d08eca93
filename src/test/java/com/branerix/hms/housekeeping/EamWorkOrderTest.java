/*
 * Exercises the EAM work-order screens of a room through Robolectric against the EAM server that
 * AppHost starts for each test. setUp opens the login screen, fixes the device id, opens an EAM
 * session, runs a full sync and waits until the SYNSTCONN setting reads 1, so every test starts
 * with the local tables filled. The helpers open WOMainActivity for a room and read its list rows.
 * They also drive row menus, options menus, record-view fields and pick lists, and wait for and
 * close the app's alerts. Tests compare what the screens show with rows read back from the server.
 * A few tests call the location and report controllers, SQLParser and CustomField directly.
 */
package com.branerix.hms.housekeeping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.LocationServicesDataController;
import com.branerix.hms.housekeeping.eam.Controller.ReportController;
import com.branerix.hms.housekeeping.eam.Controller.SyncController;
import com.branerix.hms.housekeeping.eam.UIcls.CustomFields;
import com.branerix.hms.housekeeping.eam.activity.UploadPictureActivity;
import com.branerix.hms.housekeeping.eam.activity.WOMainActivity;
import com.branerix.hms.housekeeping.eam.activity.WORecordViewActivity;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.custom.EAMLocationServices;
import com.branerix.hms.housekeeping.eam.custom.HorizontalListView;
import com.branerix.hms.housekeeping.eam.custom.PullToRefreshListView;
import com.branerix.hms.housekeeping.eam.custom.RecordView;
import com.branerix.hms.housekeeping.eam.custom.listview_custom;
import com.branerix.hms.housekeeping.eam.dal.SQLParser;
import com.branerix.hms.housekeeping.eam.fragments.WOMapFrgment;
import com.branerix.hms.housekeeping.eam.model.CustomField;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.MapFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The hospitality edition's work orders of a room (WOMainActivity and the screens it leads to), from behind the
 * device-licence gate: the EAM session a successful login leaves and its first sync, against the replacement EAM
 * server (MARIA, group HSKP; room 101 holds work orders 10001-10003).
 */
@RunWith(RobolectricTestRunner.class)
public class EamWorkOrderTest {
    @Before
    public void setUp() {
        AppHost.startServer("HOTEL");
        AppHost.startEamServer();
        AppHost.loginScreen();
        // the device's id, which Setup keeps for the EAM requests and uploads
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1d7a3c9b20f4e8");
        // DEVICE_ID is read back from the secure settings, so it equals what the app sees as
        // ANDROID_ID; later uploads carry this id.
        Variables.DEVICE_ID = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        AppHost.eamSession("MARIA", "Welcome1");
        // the sync that follows the login fills the local code lists, status rules, permissions and layouts
        new SyncController().syncData(true);
        AppHost.waitFor(30000, () -> "1".equals(value("SELECT AST_VALUE FROM R5APPSETTINGS WHERE AST_NAME = 'SYNSTCONN'")));
        AppHost.settle();
    }

    @After
    public void tearDown() {
        AppHost.settle();
        AppHost.stopEamServer();
        AppHost.stopServer();
    }

    /**
     * Opens the local database read-only on each call and returns the first column of the first
     * row, or null when there is no row.
     */
    private static String value(String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("EAMMobile1.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The room's work orders, as the room details' "Add / View" opens them. */
    private static Activity open(String room) {
        // These static values are set before each start, so values left by an earlier test do not
        // reach the screen.
        Flags.WR = false;
        Variables.REC_POS_WO_EQUIP = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WOMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_ROOMSELECTED", room);
        // Starts the screen and settles, so the list has loaded before the caller reads it.
        Activity main = AppHost.start(intent);
        AppHost.settle();
        return main;
    }

    private static listview_custom list(Activity main) {
        // The list sits inside a pull-to-refresh container; headers, footers and rows belong to
        // the inner list returned here.
        return ((PullToRefreshListView) main.findViewById(R.id.lvWOList)).getRefreshableView();
    }

    /** The work order numbers the list shows, top down. */
    private static List<String> codes(Activity main) {
        listview_custom list = list(main);
        ListAdapter adapter = list.getAdapter();
        List<String> codes = new ArrayList<>();
        // Skips the header rows at the start and the footer rows at the end of the adapter's
        // count; a null adapter gives an empty list. Each row view is built anew from the adapter
        // to read its number.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            codes.add(AppHost.text(adapter.getView(i, null, list), R.id.tvWONum));
        }
        return codes;
    }

    /** Taps the work order's row and picks the item of the row menu that opens; returns the screen it starts. */
    private static Activity rowMenu(Activity main, String code, int item) {
        listview_custom list = list(main);
        // Adapter positions include the header rows, so the code's index among the work orders is
        // shifted by the header count.
        int position = list.getHeaderViewsCount() + codes(main).indexOf(code);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The row click opens an alert whose items form the row menu. In these tests item 0 opens
        // the record view and item 1 opens the picture upload.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        Activity next = AppHost.next(10000);
        AppHost.settle();
        return next;
    }

    /** The value the record view shows for the field. */
    private static String field(Activity screen, String id) {
        View control = control(screen, id);
        // Text fields hold their value in etTxt and pick-list fields in tvLOV; the helper reads
        // whichever the control has.
        TextView text = control.findViewById(R.id.etTxt) != null ? control.findViewById(R.id.etTxt) : control.findViewById(R.id.tvLOV);
        return text.getText().toString();
    }

    /** Back from the screen to the one that started it: the result, then the caller comes to the front again, as on a device. */
    private static void back(Activity screen, Activity caller) {
        screen.onBackPressed();
        // The result is handed to the caller before it is resumed, the order a device follows, so
        // the caller sees the result by the time it comes back to the front.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        AppHost.settle();
    }

    /** Waits for the app's message (an alert, whatever progress dialog came after it), closes it with its OK button and returns its text. */
    private static String alert() {
        // Waits up to 10 seconds for an alert to show.
        AppHost.waitFor(10000, () -> shownAlert() != null);
        AlertDialog alert = shownAlert();
        String message = String.valueOf(shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        return message;
    }

    private static AlertDialog shownAlert() {
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. Of the
            // showing alerts, the loop keeps the last one in the shown list.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                shown = (AlertDialog) dialog;
            }
        }
        return shown;
    }

    /** The item of the screen's options menu, as the screen prepares it. */
    private static MenuItem menuItem(Activity screen, String title) {
        // A fresh RoboMenu goes through onCreateOptionsMenu and then onPrepareOptionsMenu, so
        // visibility and the enabled state are the ones the screen sets at this moment. A title
        // that is not found raises an AssertionError.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Picks the item of the screen's options menu, which must be offered. */
    private static void menu(Activity screen, String title) {
        MenuItem item = menuItem(screen, title);
        // A user could not pick a hidden or disabled item, so the helper fails instead of
        // selecting it.
        assertTrue(item.isVisible() && item.isEnabled());
        screen.onOptionsItemSelected(item);
        AppHost.settle();
    }

    /** The list's row of the work order. */
    private static View row(Activity main, String code) {
        listview_custom list = list(main);
        return list.getAdapter().getView(list.getHeaderViewsCount() + codes(main).indexOf(code), null, list);
    }

    private static View control(Activity screen, String id) {
        return ((RecordView) screen.findViewById(R.id.llWORecordView)).GetControl(id);
    }

    /** Types into the record view's text field. */
    private static void type(Activity screen, String id, String text) {
        ((TextView) control(screen, id).findViewById(R.id.etTxt)).setText(text);
    }

    /** Clicks the view that opens a pick list and picks the row whose first column is the value; returns the first column of each row. */
    private static List<String> pickIn(View opener, String value) {
        opener.performClick();
        // The pick list opens in a popup window, found as the application's latest popup.
        listview_custom list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lvLovPopupList);
        // The rows may arrive later, so it waits up to 10 seconds for a non-empty list before
        // collecting the first column of each row.
        AppHost.waitFor(10000, () -> list.getList() != null && !list.getList().isEmpty());
        List<String> offered = new ArrayList<>();
        for (String[] row : list.getList()) {
            offered.add(row[0]);
        }
        int position = offered.indexOf(value);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.idle();
        return offered;
    }

    /** Picks the value on the record view field's pick list; returns the first column of each row offered. */
    private static List<String> pick(Activity screen, String id, String value) {
        return pickIn(control(screen, id).findViewById(R.id.btnImageButton), value);
    }

    @Test
    public void aRoomsWorkOrdersByTheSegmentsThePullAndTheSearch() {
        Activity main = open("101");
        // With no segment chosen, all three work orders of room 101 are listed in this order.
        assertEquals(List.of("10002", "10001", "10003"), codes(main));
        // The Assigned segment lists 10002 and 10001, and the Unassigned segment lists 10003.
        main.findViewById(R.id.WOHospitalityAssignedList).performClick();
        AppHost.settle();
        assertEquals(List.of("10002", "10001"), codes(main));
        main.findViewById(R.id.WOHospitalityUnAssignedList).performClick();
        AppHost.settle();
        assertEquals(List.of("10003"), codes(main));
        // Assigned is chosen again, so the pull below refreshes that segment.
        main.findViewById(R.id.WOHospitalityAssignedList).performClick();
        AppHost.settle();
        // a work order assigned on the server meanwhile shows once the list is pulled down
        AppHost.eamServer.query("SELECT EVT_CODE FROM FINAL TABLE (INSERT INTO workorders (EVT_CODE, EVT_DESC, EVT_ORG, EVT_OBJECT,"
                + " EVT_STATUS, EVT_PERSON, EVT_TARGET) VALUES ('10020', 'Mirror is cracked', 'HOTEL', '101', 'R', 'EMP01', CURRENT_DATE))");
        View pulled = main.findViewById(R.id.lvWOList);
        long now = SystemClock.uptimeMillis();
        // Sends a down at y 10, moves to y 300 and then 600, and an up at 600, all at x 100 and
        // with one timestamp; this drag is enough to trigger the refresh.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) {
            pulled.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, move[1], 0));
        }
        AppHost.settle();
        // After the pull, 10020 is listed between 10002 and 10001.
        assertEquals(List.of("10002", "10020", "10001"), codes(main));
        ((SearchView) main.findViewById(R.id.svSearch)).setQuery("lamp", true);
        AppHost.settle();
        assertEquals(List.of("10002"), codes(main));
    }

    @Test
    public void viewAndEditAWorkOrderFromTheRowMenu() {
        Activity main = open("101");
        // Row menu item 0 opens the record view of 10001.
        Activity record = rowMenu(main, "10001", 0);
        assertEquals(WORecordViewActivity.class, record.getClass());
        assertEquals("Dripping tap in the bathroom", field(record, "EVT_DESC"));
        assertEquals("101", field(record, "EVT_OBJECT"));
        assertEquals("Anna, Berg", field(record, "EVT_GUEST_NAME"));
        // the priorities come from the local code list, the problem codes from the server's grid
        assertEquals(List.of("1", "2"), pick(record, "EVT_PRIORITY", "1"));
        assertEquals("High", field(record, "EVT_PRIORITY"));
        assertEquals(List.of("ELEC", "FURN", "HVAC", "PLMB"), pick(record, "EVT_SERVICE_PROBLEM_CODE", "HVAC"));
        assertEquals("HVAC", field(record, "EVT_SERVICE_PROBLEM_CODE"));
        type(record, "EVT_DESC", "Dripping tap, washer worn");
        // The save sends all three edits, and each is then checked on the server's row.
        record.findViewById(R.id.ibSave).performClick();
        assertEquals("Work Order 10001 was saved successfully.", alert());
        Map<String, String> stored = AppHost.eamServer.query("SELECT * FROM workorders WHERE EVT_CODE = '10001'").get(0);
        assertEquals("Dripping tap, washer worn", stored.get("EVT_DESC"));
        assertEquals("1", stored.get("EVT_PRIORITY"));
        assertEquals("HVAC", stored.get("EVT_SERVICE_PROBLEM_CODE"));
        // back on the list, which reloads
        back(record, main);
        assertEquals("Dripping tap, washer worn", AppHost.text(row(main, "10001"), R.id.tvWODesc));
    }

    @Test
    public void createAWorkOrderForTheRoomFromTheMenu() {
        Activity main = open("101");
        // New opens the form inside the main screen, already filled with the room and the status
        // Released.
        menu(main, "New");
        assertEquals("101", field(main, "EVT_OBJECT"));
        assertEquals("Released", field(main, "EVT_STATUS"));
        type(main, "EVT_DESC", "Curtain rail came off");
        pick(main, "EVT_MRC", "HSKP");
        pick(main, "EVT_SERVICE_PROBLEM_CODE", "FURN");
        main.findViewById(R.id.ibSave).performClick();
        // The server numbers the new work order, here 10010, and records the session user as its
        // creator.
        assertEquals("Work Order 10010 was saved successfully.", alert());
        Map<String, String> stored = AppHost.eamServer.query("SELECT * FROM workorders WHERE EVT_CODE = '10010'").get(0);
        assertEquals("Curtain rail came off", stored.get("EVT_DESC"));
        assertEquals("101", stored.get("EVT_OBJECT"));
        assertEquals("R", stored.get("EVT_STATUS"));
        assertEquals("HSKP", stored.get("EVT_MRC"));
        assertEquals("MARIA", stored.get("EVT_CREATEDBY"));
        // back on the list, which reloads with the new work order
        // Back pops the form, as the framework's Back does with a fragment on the back stack
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        AppHost.settle();
        assertTrue(codes(main).contains("10010"));
    }

    @Test
    public void completingAWorkOrderAsksForTheElectronicSignature() {
        Activity record = rowMenu(open("101"), "10002", 0);
        // from In Progress the group may only complete the work order
        assertEquals(List.of("C", "IP"), pick(record, "EVT_STATUS", "C"));
        record.findViewById(R.id.ibSave).performClick();
        AppHost.settle();
        // The signature dialog is the latest dialog, filled in with the session user and the
        // signature type APPR.
        Dialog signature = ShadowDialog.getLatestDialog();
        assertEquals("MARIA", ((TextView) signature.findViewById(R.id.etUser)).getText().toString());
        assertEquals("APPR", ((TextView) signature.findViewById(R.id.etSigType)).getText().toString());
        ((TextView) signature.findViewById(R.id.etPassword)).setText("Welcome1");
        // the certificates the server holds for the signer
        assertEquals(List.of("C-100", "C-200"), pickIn(signature.findViewById(R.id.etCerNum), "C-100"));
        assertEquals(List.of("SAFE"), pickIn(signature.findViewById(R.id.etCertType), "SAFE"));
        signature.findViewById(R.id.btnEsOk).performClick();
        // Once the signature is confirmed the save goes through. The server keeps status C
        // together with the signer, the signature type and both certificate values.
        assertEquals("Work Order 10002 was saved successfully.", alert());
        Map<String, String> stored = AppHost.eamServer.query("SELECT * FROM workorders WHERE EVT_CODE = '10002'").get(0);
        assertEquals("C", stored.get("EVT_STATUS"));
        assertEquals("MARIA", stored.get("EVT_ESUSER"));
        assertEquals("APPR", stored.get("EVT_ESTYPE"));
        assertEquals("C-100", stored.get("EVT_ESCERTNUM"));
        assertEquals("SAFE", stored.get("EVT_ESCERTTYPE"));
    }

    @Test
    public void uploadAPictureAndOpenTheWorkOrdersDocuments() throws Exception {
        // Row menu item 1 opens the picture upload screen of 10001.
        Activity upload = rowMenu(open("101"), "10001", 1);
        assertEquals(UploadPictureActivity.class, upload.getClass());
        HorizontalListView documents = upload.findViewById(R.id.lvActivityList);
        // The work order's documents load into a horizontal list, and the seeded document is the
        // only entry.
        AppHost.waitFor(10000, () -> documents.getAdapter() != null);
        assertEquals(1, documents.getAdapter().getCount());
        assertEquals("Photo of the tap", AppHost.text(documents.getAdapter().getView(0, null, documents), R.id.docdesc));
        // opening it brings the file from the server into the preview
        documents.performItemClick(null, 0, 0);
        WebView preview = upload.findViewById(R.id.webView1);
        // The wait ends once the preview's tag holds a file URL.
        AppHost.waitFor(10000, () -> preview.getTag() != null);
        byte[] seeded = HexFormat.of().parseHex(AppHost.eamServer.query("SELECT RAWTOHEX(CONTENT) AS HEX FROM files"
                + " WHERE FILENAME = 'tap-101.png'").get(0).get("HEX"));
        assertArrayEquals(seeded, Files.readAllBytes(Path.of(preview.getTag().toString().substring("file://".length()))));

        // a new picture from the device's gallery, described and saved
        upload.findViewById(R.id.ibReset).performClick();
        upload.findViewById(R.id.buttonLoadPicture).performClick();
        // The load button asks for content with ACTION_GET_CONTENT. The test answers with a small
        // file it writes into the app's files directory.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "curtain.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((TextView) upload.findViewById(R.id.etDocumentDesc)).setText("Curtain rail");
        upload.findViewById(R.id.ibSave).performClick();
        assertEquals("The file has been uploaded successfully.", alert());
        // The new document is linked to work order 10001 under entity EVNT, and the server's
        // stored bytes equal those written.
        Map<String, String> document = AppHost.eamServer.query("SELECT * FROM documents d JOIN docentities e ON e.DAE_DOCUMENT = d.DOC_CODE"
                + " WHERE d.DOC_DESC = 'Curtain rail'").get(0);
        assertEquals("10001", document.get("DAE_CODE"));
        assertEquals("EVNT", document.get("DAE_RENTITY"));
        assertEquals(HexFormat.of().formatHex(bytes), AppHost.eamServer.query("SELECT RAWTOHEX(CONTENT) AS HEX FROM files WHERE FILENAME = ?",
                document.get("DOC_FILENAME")).get(0).get("HEX"));
        // closing the message closes the screen
        assertTrue(upload.isFinishing());
    }

    @Test
    public void theMapOfTheListedWorkOrdersOpensOverTheListOnceOneIsSelected() {
        Activity main = open("101");
        // Map is disabled until a work order is selected.
        assertFalse(menuItem(main, "Map").isEnabled());
        listview_custom list = list(main);
        // Clicking the row selects it, and the row menu that opens is cancelled, so only the
        // selection remains.
        list.performItemClick(row(main, "10002"), list.getHeaderViewsCount(), 0);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        menu(main, "Map");
        // The map replaces the list in flWOContent and nests a MapFragment; popping the back stack
        // brings back the full list.
        Fragment map = main.getFragmentManager().findFragmentById(R.id.flWOContent);
        assertEquals(WOMapFrgment.class, map.getClass());
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.map_wo_map) instanceof MapFragment);
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        assertEquals(List.of("10002", "10001", "10003"), codes(main));
    }

    /** What the map panel hears back from its nearby-users query. */
    public static class NearbyUsers {
        volatile ArrayList<R5LBSDATA> users;

        @SuppressWarnings("unchecked")
        public void GetUsersNearALocation(EAMNotificationData data) {
            // The users come from the DATA entry of the notification's userInfo.
            users = (ArrayList<R5LBSDATA>) data.userInfo.get("DATA");
        }
    }

    @Test
    public void aLocationTheDeviceUploadsComesBackAsAUserNearTheMapsPoint() {
        Activity main = open("101");
        // a location fix, kept in the local R5LBSDATA as EAMLocationServices keeps it; its add starts the upload
        R5LBSDATA fix = new R5LBSDATA();
        fix.LBS_USER = "MARIA";
        fix.LBS_DATE = new Date();
        fix.LBS_DEVICEID = Variables.DEVICE_ID;
        fix.LBS_LATITUDE = 48.856613;
        fix.LBS_LONGITUDE = 2.352222;
        fix.LBS_EVENT_ORG = "HOTEL";
        fix.LBS_OBJECT_ORG = "HOTEL";
        // In disconnected mode the query writes the fix locally, and with EAMLocationServices as
        // delegate the upload follows.
        EAMQuery query = new EAMQuery();
        query.delegate = EAMLocationServices.sharedInstance(main);
        query.connectionMode = ConnectionMode.DisconnectedMode;
        query.addModel(fix);
        // Done once the server holds a DAOMobilelbsdata connector row and the local R5LBSDATA
        // table is empty again, meaning the fix was uploaded and then removed locally.
        AppHost.waitFor(20000, () -> !AppHost.eamServer.query("SELECT ID FROM connector WHERE DAOCLASS = 'DAOMobilelbsdata'").isEmpty()
                && "0".equals(value("SELECT COUNT(*) FROM R5LBSDATA")));

        LocationServicesDataController controller = new LocationServicesDataController();
        NearbyUsers nearby = new NearbyUsers();
        controller.observer = nearby;
        // The query point has four decimals, and the user found near it still carries the
        // six-decimal coordinates of the fix.
        controller.getUsersAndLocationsNearALocation(new LatLng(48.8566, 2.3522));
        AppHost.waitFor(20000, () -> nearby.users != null);
        assertEquals(1, nearby.users.size());
        assertEquals("MARIA", nearby.users.get(0).LBS_USER);
        assertEquals(48.856613, nearby.users.get(0).LBS_LATITUDE, 1e-6);
        assertEquals(2.352222, nearby.users.get(0).LBS_LONGITUDE, 1e-6);
    }

    /** What the report dialog hears back from its download. */
    public static class Download {
        volatile Map<String, Object> result;

        public void downloadFileFromURLDone(EAMNotificationData data) {
            result = data.userInfo;
        }
    }

    @Test
    public void aDocumentAddressTheServerAnswersWithNotFoundIsAFailedDownload() {
        ReportController controller = new ReportController();
        Download download = new Download();
        controller.observer = download;
        controller.downloadFileFromURL(AppHost.eamServer.url() + "/files/manual.pdf");
        AppHost.waitFor(20000, () -> download.result != null);
        // A not-found answer from the server reports FILEDOWNLOADERROR under the ERROR key.
        assertEquals("FILEDOWNLOADERROR", download.result.get("ERROR"));
    }

    @Test
    public void aCustomFieldSetToTheTextItHoldsKeepsIt() {
        CustomField field = new CustomField();
        field.CFD_PROTYPE = CustomFields.CHAR;
        field.CFD_PRVTEXTFIELD = "A";
        // Setting a CHAR field to the very text it already holds must leave that text in place.
        field.setCustomFieldValue("A", false);
        assertEquals("A", field.CFD_PRVTEXTFIELD);
    }

    @Test
    public void theAuditsWhereClauseIsReadWholeAfterAFunctionCall() {
        // The closing parenthesis of upper(...) must not end the parse, so the whole clause after
        // where is expected.
        assertEquals("EVT_CODE = '10'", new SQLParser("update R5EVENTS set EVT_DESC = upper(EVT_DESC) where EVT_CODE = '10'").whereClause);
    }

    @Test
    public void aLocationUploadedUnderACommaDecimalLocaleKeepsItsPoint() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The location test runs again under it
        // and must still return the same coordinates, and finally restores the default locale for
        // later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            aLocationTheDeviceUploadsComesBackAsAUserNearTheMapsPoint();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void requiredFieldsStatusChangesAndTheSignatureRuleGuardTheSave() {
        Activity record = rowMenu(open("101"), "10001", 0);
        // a required field left blank stops the save on the device
        type(record, "EVT_DESC", "");
        record.findViewById(R.id.ibSave).performClick();
        AppHost.settle();
        assertEquals("Please enter data.", ((TextView) control(record, "EVT_DESC").findViewById(R.id.etTxt)).getError().toString());
        assertEquals("0", AppHost.eamServer.query("SELECT UPDATECOUNT FROM workorders WHERE EVT_CODE = '10001'").get(0).get("UPDATECOUNT"));
        type(record, "EVT_DESC", "Dripping tap in the bathroom");
        // from Released the group may start the work but not complete it; no signature rule names this change
        assertEquals(List.of("IP", "R"), pick(record, "EVT_STATUS", "IP"));
        record.findViewById(R.id.ibSave).performClick();
        assertEquals("Work Order 10001 was saved successfully.", alert());
        assertEquals("IP", AppHost.eamServer.query("SELECT EVT_STATUS FROM workorders WHERE EVT_CODE = '10001'").get(0).get("EVT_STATUS"));
        // completing it asks for the signature, whose password is checked on the device, though another entity's
        // rule from any status waives it
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("EAMMobile1.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            // The rule row is for entity OBJ, from any status to C, with signature '-'; completing
            // the work order below still brings up the signature dialog.
            db.execSQL("INSERT INTO R5ELECREC (ELR_RENTITY, ELR_STATUS, ELR_NEWSTATUS, ELR_SIGNATURE) VALUES ('OBJ', '*', 'C', '-')");
        }
        pick(record, "EVT_STATUS", "C");
        record.findViewById(R.id.ibSave).performClick();
        AppHost.settle();
        // the screen is turned while the signature is asked for, and the framework makes the dialog again
        record.recreate();
        AppHost.settle();
        Dialog signature = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            signature = shown.isShowing() && shown.findViewById(R.id.etUser) != null ? shown : signature;
        }
        assertEquals(View.VISIBLE, signature.findViewById(R.id.llCerNum).getVisibility());
        ((TextView) signature.findViewById(R.id.etPassword)).setText("Welcome2");
        pickIn(signature.findViewById(R.id.etCerNum), "C-200");
        pickIn(signature.findViewById(R.id.etCertType), "HYGN");
        signature.findViewById(R.id.btnEsOk).performClick();
        assertEquals("Please check your UserID and Password.", alert());
        assertTrue(signature.isShowing());
        assertEquals("IP", AppHost.eamServer.query("SELECT EVT_STATUS FROM workorders WHERE EVT_CODE = '10001'").get(0).get("EVT_STATUS"));
        // the made-again dialog hands the signature to the work order's form
        ((TextView) signature.findViewById(R.id.etPassword)).setText("Welcome1");
        signature.findViewById(R.id.btnEsOk).performClick();
        assertEquals("Work Order 10001 was saved successfully.", alert());
    }
}
