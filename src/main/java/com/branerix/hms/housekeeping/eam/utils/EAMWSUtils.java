package com.branerix.hms.housekeeping.eam.utils;

import com.branerix.hms.housekeeping.services.WebService;
import com.branerix.hms.housekeeping.utils.WSUtils;

import org.ksoap2.serialization.SoapObject;

/**
 * The web-service helpers of the EAM side; they are the HMS side's own.
 */
public class EAMWSUtils
{
    public static String getstr_soap(SoapObject soap)
    {
        return WebService.getstr_soap(soap);
    }

    public static void getHttpsCertificate(String host) throws Exception
    {
        WSUtils.getHttpsCertificate(host);
    }
}
