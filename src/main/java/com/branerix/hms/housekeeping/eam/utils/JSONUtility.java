package com.branerix.hms.housekeeping.eam.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JSON files bundled with the app (model and XML mappings, screen layouts).
 */
public class JSONUtility
{
    /**
     * Reads a bundled resource such as "/XMLMappings/<name>.json" as UTF-8. An IOException
     * gives null.
     */
    public static String readJSONFromFile(String path)
    {
        try
        {
            InputStream is = JSONUtility.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            is.close();
            return new String(out.toByteArray(), "UTF-8");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
