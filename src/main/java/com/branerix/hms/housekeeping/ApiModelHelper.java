/*
 * Static one-line wrappers that forward to Android calls: they read a fragment's context, start a
 * key generation spec builder, request runtime permissions from a fragment and build an ICU date
 * formatter, while doNothing has an empty body; no method keeps any state.
 */
package com.branerix.hms.housekeeping;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.security.keystore.KeyGenParameterSpec;

import com.branerix.hms.housekeeping.eam.fragments.EAMBaseFragment;

public final class ApiModelHelper {

    static public Context getFragmentContext(EAMBaseFragment fragment){
        return fragment.getContext();
    }

    static public KeyGenParameterSpec.Builder createKeyGenBuilder(String keyAlias, int purposes){
        return new KeyGenParameterSpec.Builder(keyAlias, purposes);
    }

    static public void requestFragmentPermissions(EAMBaseFragment fragment, String[] permissions, int resultCode){
        fragment.requestPermissions(permissions, resultCode);
    }

    static public SimpleDateFormat createDateFormat(String dateFormat){
        return new SimpleDateFormat(dateFormat);
    }

    static public void doNothing(){
    }
}
