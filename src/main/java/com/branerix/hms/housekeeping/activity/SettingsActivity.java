package com.branerix.hms.housekeeping.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;

import java.util.Calendar;

public class SettingsActivity extends HMSBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        GenericUtility.setActionBarProp(this, true);
        setupControls();
        showData();
        // Hide Soft Keyboard.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                response = true;
                break;
            default:
                response = false;
        }
        return response;
    }

    /**
     * The server version comes from the session, while the user, property, connection and address
     * come from GlobalInfo's encoded properties through the getters below.
     */
    private void showData() {
        TextView tvServerVersionLabel = (TextView) findViewById(R.id.tvServerVersionLabel);
        tvServerVersionLabel.setText("HMS " + Utility.getString(R.string.str_version));

        EditText tvServerVersion = (EditText) findViewById(R.id.tvServerVersion);
        tvServerVersion.setText(Utility.getSession().getServerVersion());

        EditText tvVersion = (EditText) findViewById(R.id.tvVersion);
        tvVersion.setText("2025.05.00");

        EditText tvUserID = (EditText) findViewById(R.id.tvUserID);
        tvUserID.setText(getUserName());

        EditText tvProperty = (EditText) findViewById(R.id.tvProperty);
        tvProperty.setText(getOrg());

        EditText tvConnID = (EditText) findViewById(R.id.tvConnID);
        tvConnID.setText(getConnectionID());

        EditText tvServerAddr = (EditText) findViewById(R.id.tvServerAddr);
        tvServerAddr.setText(getServerAddress());
    }

    private void setupControls() {
        TextView inclCopyright = (TextView) findViewById(R.id.inclCopyright);

        // The year is read from the device clock each time the screen opens.
        String sCopyRight = "\u00a9 Infor " + Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        inclCopyright.setText(sCopyRight);
    }

    /**
     * Returns GlobalInfo's encoded "propertyCode" value as is, without checking it.
     */
    private String getOrg() {
        return GlobalInfo.getEncGlobalInfoProperty("propertyCode");
    }

    private String getUserName() {
        return GlobalInfo.getEncGlobalInfoProperty("userName");
    }

    private String getConnectionID() {
        return GlobalInfo.getEncGlobalInfoProperty("connectionID");
    }

    private String getServerAddress() {
        return GlobalInfo.getEncGlobalInfoProperty("serverAddress");
    }
}
