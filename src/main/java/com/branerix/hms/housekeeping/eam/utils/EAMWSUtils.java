package com.branerix.hms.housekeeping.eam.utils;

import com.branerix.hms.housekeeping.utils.Logger;
import com.branerix.hms.housekeeping.utils.WSUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlSerializer;

/**
 * The web-service helpers of the EAM side.
 */
public class EAMWSUtils
{
    /**
     * The SOAP body that the object makes, as text, written as WebService.getstr_soap writes it
     * but without the housekeeping login header, which an EAM request does not carry (and which
     * needs the housekeeping password of a session that may not exist yet).
     */
    public static String getstr_soap(SoapObject soap)
    {
        try
        {
            KXmlSerializer serializer = new KXmlSerializer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            serializer.setOutput(bos, "UTF-8");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(soap);
            envelope.writeBody(serializer);
            serializer.flush();
            return new String(bos.toByteArray(), "UTF-8");
        }
        catch (IOException e)
        {
            Logger.printStackTrace(e);
            return null;
        }
    }

    public static void getHttpsCertificate(String host) throws Exception
    {
        WSUtils.getHttpsCertificate(host);
    }
}
