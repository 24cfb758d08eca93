/*
 * Callback contract receiving an argument array and a server-check flag.
 */
package com.branerix.hms.housekeeping.eam.utils;

public interface ConnectionHandler
{
    void connectionCheck(Object[] arr, Boolean serverCheck);
}
