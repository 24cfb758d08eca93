/*
 * Callback receiving a finished request's URL and its result text, possibly null.
 */
package com.branerix.hms.housekeeping.services;

public interface APIResponseHandler
{
    void handleAPIResponseOnComplete(final String requestURLString, final String JSON);
}
