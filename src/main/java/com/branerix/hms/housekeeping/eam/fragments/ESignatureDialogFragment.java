/*
 * Shows a dialog that asks for a user ID, password and signature type, plus a certification number
 * and type when isEnableCert is true, and returns the entries through OkPressedHandler.
 * onCreateView inflates the layout and wires labels and click listeners, and onStart then binds
 * the EditText fields, fills in the session user and loads a default signature type from the local
 * database. Each picker field opens a LovPopup built by getLOVDataSource, and the chosen value
 * comes back through notifyValueChange. OK first runs validateInput, then validateUserIDPassword,
 * and only when both pass does it call the handler and close the dialog.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.custom.LovPopup;
import com.branerix.hms.housekeeping.eam.custom.RecordViewInputHandler;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;

import java.util.HashMap;

/**
 * Dialog that collects electronic-signature credentials and hands them to the OkPressedHandler.
 * isEnableCert must be set before onStart runs, since it is unboxed there and a null value throws;
 * a re-created dialog takes it back from its saved state.
 */
public class ESignatureDialogFragment extends DialogFragment implements RecordViewInputHandler {

    /**
     * Callback for a confirmed signature; the map holds the keys filled in by sendOkNotification.
     */
    public interface OkPressedHandler {
        public void eSigOkPressed(HashMap<String, Object> inputArgs);
    }

    /**
     * These five fields are bound in onStart, so validation, LOV building and notification all
     * need onStart to have run first.
     */
    private EditText etUser;
    private EditText etPassword;
    private EditText etCerNum;
    private EditText etCertType;
    private EditText etSigType;
    public Boolean isEnableCert;
    /**
     * Parent code that narrows the signature-type queries; when it is blank, the queries use codes
     * whose parent is '*'.
     */
    public String sigRType;
    /**
     * Each of these names serves as both the LovPopup name and the event name that
     * notifyValueChange matches.
     */
    private static final String EVT_ESTYPE = "EVT_ESTYPE";
    private static final String EVT_ESCERTNUM = "EVT_ESCERTNUM";
    private static final String EVT_ESCERTTYPE = "EVT_ESCERTTYPE";
    private LovPopup mPopup = null;
    private OkPressedHandler mdelegate;

    /** For the framework, which re-creates the dialog after a rotation or a process restore. */
    public ESignatureDialogFragment() {
    }

    /**
     * okPressed must also be a Fragment, because the cast throws a ClassCastException otherwise.
     */
    public ESignatureDialogFragment(OkPressedHandler okPressed) {
        mdelegate = okPressed;
        // Kept by the framework, so that a re-created dialog reaches the same handler.
        setTargetFragment((Fragment) okPressed, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first creation, which keeps the constructor's handler; on
        // re-creation the handler comes from the target fragment, and isEnableCert defaults to
        // false if the key is missing.
        if (savedInstanceState != null) {
            mdelegate = (OkPressedHandler) getTargetFragment();
            isEnableCert = savedInstanceState.getBoolean("isEnableCert");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putBoolean unboxes isEnableCert, so a null value throws here as well.
        outState.putBoolean("isEnableCert", isEnableCert);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        View rootView = inflater.inflate(R.layout.esignature, container, false);

        // change Dialog title
        Dialog dialog = getDialog();
        dialog.setTitle(EAMGenericUtility
                .getString("Enterprise Asset Management"));
        // setupControl runs after setupTexts and sets the Cancel button text a second time.
        setupTexts(rootView);
        setupControl(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();


        // With no dialog, for example when the fragment is shown embedded, there are no views to
        // bind, so setup is skipped.
        if (getDialog() == null) {
            return;
        }

        final View dialog = getView();

        etUser = dialog.findViewById(R.id.etUser);
        etPassword = dialog.findViewById(R.id.etPassword);
        etSigType = dialog.findViewById(R.id.etSigType);
        etCerNum = dialog.findViewById(R.id.etCerNum);
        etCertType = dialog.findViewById(R.id.etCertType);

        View llCerNum = getDialog().findViewById(R.id.llCerNum);
        View llCertType = getDialog().findViewById(R.id.llCertType);


        // The user field is prefilled with the session's external user name, the same value
        // validateUserIDPassword later compares against.
        final String username = EAMGenericUtility.getSessionUser().getExternUser();
        etUser.setText(username);

        // Because this runs on every start, the signature type is reset to the database default
        // whenever the dialog starts again, as long as the query returns a row.
        geDefaultSignatureType();

        if(isEnableCert) {
            llCerNum.setVisibility(View.VISIBLE);
            llCertType.setVisibility(View.VISIBLE);
        } else {
            llCerNum.setVisibility(View.GONE);
            llCertType.setVisibility(View.GONE);
        }

        // Only outside touches are blocked; the Cancel button still closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);

    }

    private void setupTexts(View rootView) {
        EAMGenericUtility.setLableText(rootView, R.id.tvPageTitle, "Enter your electronic signature credentials.");
        EAMGenericUtility.setLableText(rootView, R.id.tvUser, "User ID");
        EAMGenericUtility.setLableText(rootView, R.id.tvPassword, "Password");
        EAMGenericUtility.setLableText(rootView, R.id.tvSigType, "Signature Type");
        EAMGenericUtility.setLableText(rootView, R.id.tvCerNum, "Certification Number");
        EAMGenericUtility.setLableText(rootView, R.id.tvCertType, "Certification Type");

        EAMGenericUtility.setButtonText(rootView, R.id.btnEsCancel, "Cancel");
        EAMGenericUtility.setButtonText(rootView, R.id.btnEsOk, "OK");
    }


    public void setupControl(View rootView) {
        EditText et_password = rootView.findViewById(R.id.etPassword);
        et_password.setHint(EAMGenericUtility.getString("Password"));
        // The user ID is prefilled, so focus goes straight to the password.
        et_password.requestFocus();

        Button btnCancel = rootView.findViewById(R.id.btnEsCancel);
        btnCancel.setText(EAMGenericUtility.getString("Cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();

            }

        });

        Button btnOk = rootView.findViewById(R.id.btnEsOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The credential check runs only after every required field is non-blank, and a
                // failure at either step leaves the dialog open for correction.
                Boolean isDataValid = validateInput();
                if(isDataValid) {
                    Boolean isPasswordValid = validateUserIDPassword();
                    if(isPasswordValid) {
                        // The handler is notified before dismiss, while the fields can still be
                        // read.
                        sendOkNotification();
                        dismiss();
                    }
                }
            }

        });

        EditText et_sigType = rootView.findViewById(R.id.etSigType);
        et_sigType.setHint(EAMGenericUtility.getString("Required"));
        et_sigType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh source, so the list reflects the current field values,
                // for example the certification type filter.
                showLOV(getLOVDataSource(EVT_ESTYPE));
            }
        });

        EditText et_cerNum = rootView.findViewById(R.id.etCerNum);
        et_cerNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLOV(getLOVDataSource(EVT_ESCERTNUM));
            }
        });


        EditText et_certType = rootView.findViewById(R.id.etCertType);
        et_certType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLOV(getLOVDataSource(EVT_ESCERTTYPE));
            }
        });

    }

    private void sendOkNotification() {
        HashMap<String, Object> retValue = new HashMap<>();
        // The values are the fields' Editable objects, not Strings, so the receiver must call
        // toString.
        retValue.put("etUser", etUser.getText());
        retValue.put("etPassword", etPassword.getText());
        retValue.put("etSigType", etSigType.getText());
        // The certification keys are added only when certification is enabled; otherwise the map
        // holds three entries plus isEnableCert set to the string false.
        if(isEnableCert) {
            retValue.put("etCerNum", etCerNum.getText());
            retValue.put("etCertType", etCertType.getText());
            retValue.put("isEnableCert", "true");
        }else{
            retValue.put("isEnableCert", "false");
        }

        mdelegate.eSigOkPressed(retValue);


    }

    public void showLOV(EAMLOVData lovSource) {

        Variables.REC_POS_LOV = 1;
        // The popup gets this dialog as its input handler and the LOV name as its name, which
        // matches the names checked in notifyValueChange.
        mPopup = new LovPopup(this.getActivity().getBaseContext(), this, lovSource.lovName, lovSource);
        mPopup.Show(this.getView());
    }

    /**
     * The three name checks are independent; an unknown name returns a bare EAMLOVData, which is
     * still stored in the session. Certification lists use the internal user id, while the rest of
     * the dialog uses the external user name.
     */
    public EAMLOVData getLOVDataSource(String lovName) {

        EAMLOVData info = new EAMLOVData();
        String userId = EAMGenericUtility.getSessionUser().getId();
        DBManager dbManager = null;

        if (lovName.equals(EVT_ESTYPE)) {

            dbManager = new DBManager();
            info.lovName = lovName;
            info.lovTitle = EAMGenericUtility.getString("Signature Type");
            // The UNION lists codes under '*' only when its first condition holds. With a
            // non-blank sigRType, the quoted literal is never NULL, so only codes whose parent is
            // sigRType remain. In the blank branch, "null IS NULL" is true, and "UCO_RCODE = null"
            // matches no row under SQL comparison rules.
            String sql = !EAMGenericUtility.isStringBlank(sigRType) ?
                    "SELECT u.uco_code as SIGNATURETYPE, u.uco_desc as DESCRIPTION FROM (SELECT uco_code,uco_desc FROM R5UCODES u WHERE  "
                            + sqlLiteral(sigRType) + " IS NULL AND UCO_RCODE = '*' AND uco_rentity = 'ESTP' UNION SELECT uco_code,uco_desc FROM R5UCODES u WHERE uco_rentity = 'ESTP' "
                            + "AND UCO_RCODE =  " + sqlLiteral(sigRType) + ")  u WHERE 1=1"
                    :"SELECT u.uco_code as SIGNATURETYPE, u.uco_desc as DESCRIPTION FROM (SELECT uco_code,uco_desc FROM R5UCODES u WHERE  "
                            + "null IS NULL AND UCO_RCODE = '*' AND uco_rentity = 'ESTP' UNION SELECT uco_code,uco_desc FROM R5UCODES u WHERE uco_rentity = 'ESTP' "
                            + "AND UCO_RCODE = null )  u WHERE 1=1";
            info.localLOVData = dbManager.getData(sql);
            // The current text is passed as the default so the list can mark it.
            info.lovDefaultValuesList = new String[] {etSigType.getText().toString()};

        }

        if (lovName.equals(EVT_ESCERTNUM)) {

            info.lovName = lovName;
            info.lovTitle = EAMGenericUtility.getString("Certification Number");
            info.lovGridName = "LVCERTNUM";
            info.lovUserFunction = "LOVPOP";
            // The number list is filtered by the chosen certification type only when that field
            // holds text.
            info.queryParameters.addOptionalParameter("parameter.esignuser", userId, "text");
            if(!EAMGenericUtility.isStringBlank(etCertType.getText().toString())){
                info.queryParameters.addOptionalParameter("param.certtp", etCertType.getText().toString(), "text");
            }

            info.lovFields = EAMGenericUtility.getString("Certification Number") + ";" + EAMGenericUtility.getString("Certification Type");
            info.lovKeyField = "CERTNO;";
            info.lovFieldsID = "CERTNO;CERTTP;QUALIFICATION";
            // One flag per entry of lovFieldsID, in the same order, so the third column is marked
            // differently from the two visible headings.
            info.lovFieldsVisible = "+;+;-";
            info.lovDataSpyID = "575";

        }

        if (lovName.equals(EVT_ESCERTTYPE)) {

            info.lovName = lovName;
            info.lovTitle = EAMGenericUtility.getString("Certification Type");
            info.lovGridName = "LVCERT";
            info.lovUserFunction = "LOVPOP";
            info.queryParameters.addOptionalParameter("parameter.esignuser", userId, "text");
            // This is the mirror of the number list: the type list is narrowed by an already
            // chosen certification number.
            if(!EAMGenericUtility.isStringBlank(etCerNum.getText().toString())){
                info.queryParameters.addOptionalParameter("param.certnum", etCerNum.getText().toString(), "text");
            }

            info.lovFields = EAMGenericUtility.getString("Certification Type") + ";" + EAMGenericUtility.getString("Description");
            info.lovKeyField = "CERTTP;DESCRIPTION";
            info.lovFieldsID = "CERTTP;DESCRIPTION";
            info.lovFieldsVisible = "+;+";
            info.lovDataSpyID = "574";

        }

        // The session keeps the most recently built source, which is replaced on every call.
        EAMUtility.getEamSession().setLovData(info);
        return info;
    }

    private Boolean validateUserIDPassword() {
        // Both checks use exact, case-sensitive String.equals against the session's external user
        // and the stored "eampassword" property.
        String username = EAMGenericUtility.getSessionUser().getExternUser();
        String password = GlobalInfo.getEncGlobalInfoProperty("eampassword");
        if (etUser.getText().toString().equals(username) && etPassword.getText().toString().equals(password)) {
            return true;
        } else {
            String message = EAMGenericUtility.getString("Please check your UserID and Password.");
            // The alert goes through the current activity rather than a field error, since this
            // failure may come from either field.
            EAMUtility.currentActivity.showAlertBox(message);
            return false;

        }
    }


    @Override
    public void notifyValueChange(String eventName, String[] dataValues) {

     if(eventName.equals(EVT_ESTYPE)){
         etSigType.setText(dataValues[0]);
     }
     if(eventName.equals(EVT_ESCERTNUM)){
         etCerNum.setText(dataValues[0]);
     }
     if(eventName.equals(EVT_ESCERTTYPE)) {
         etCertType.setText(dataValues[0]);
     }

    }

    private void geDefaultSignatureType() {
        DBManager dbManager = new DBManager();
        String sql;
        EAMGridData res;
        // Only system codes are read (uco_system '+'); the parent is sigRType when set and '*'
        // otherwise.
        sql =!EAMGenericUtility.isStringBlank(sigRType) ? "SELECT UCO_CODE, uco_desc " +
                "FROM R5UCODES WHERE  uco_rentity = 'ESTP' AND uco_rcode = " + sqlLiteral(sigRType) + " AND uco_system='+'"
                : "SELECT UCO_CODE, uco_desc " +
                "FROM R5UCODES WHERE  uco_rentity = 'ESTP' AND uco_rcode = '*' AND uco_system='+'";
        res = dbManager.getData(sql);
        // With no matching row, the field keeps whatever text it already had.
        if(res.fieldValues.size() != 0) {
            etSigType.setText(res.getFieldAsString("UCO_CODE", 0));
        }
    }

    private static String sqlLiteral(String value) {
        // Doubling embedded quotes keeps the value inside one SQL string, so O'Hara becomes
        // 'O''Hara'. A null value throws, and both callers check for a blank value before calling.
        return "'" + value.replace("'", "''") + "'";
    }

    private Boolean validateInput(){
        // The checks stop at the first blank field and mark only that field, in the order user,
        // password, signature type, then number and type. For example, a blank password with a
        // blank type flags only the password.
        if(EAMGenericUtility.isStringBlank(etUser.getText().toString())){
            String emptyInputMessage = EAMGenericUtility.getString("Please enter data.");
            etUser.setError(emptyInputMessage);
            return false;
        }
        if(EAMGenericUtility.isStringBlank(etPassword.getText().toString())){
            String emptyInputMessage = EAMGenericUtility.getString("Please enter data.");
            etPassword.setError(emptyInputMessage);
            return false;
        }
        if(EAMGenericUtility.isStringBlank(etSigType.getText().toString())){
            String emptyInputMessage = EAMGenericUtility.getString("Please enter data.");
            etSigType.setError(emptyInputMessage);
            return false;
        }

        // The certification fields are required only when their rows are shown, because onStart
        // hides them when isEnableCert is false.
        if(isEnableCert) {
            if (EAMGenericUtility.isStringBlank(etCerNum.getText().toString())) {
                String emptyInputMessage = EAMGenericUtility.getString("Please enter data.");
                etCerNum.setError(emptyInputMessage);
                return false;
            }
            if (EAMGenericUtility.isStringBlank(etCertType.getText().toString())) {
                String emptyInputMessage = EAMGenericUtility.getString("Please enter data.");
                etCertType.setError(emptyInputMessage);
                return false;
            }

        }
        return true;
    }

}
