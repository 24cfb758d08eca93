/*
 * Selects how APIManager sends a request and reads its reply.
 */
package com.branerix.hms.housekeeping.services;

public enum APIRequestType
{
    APIRequestTypeGET,
    APIRequestTypeGETRedirectURL,
    APIRequestTypeDelete,
    APIRequestTypePOST;
}
