/*
 * Runs one HTTP request per call off the main thread and reports its text result back through an
 * APIResponseHandler callback. handleAPIRequest builds an APIAsyncTask with the request type, URL,
 * body and headers, sets its delegate and starts it. doInBackground maps the type to POST, DELETE
 * or GET, sends the headers and any POST body, and interprets the status. onPostExecute then hands
 * the URL and the result, which may be null, to the delegate. For a 200 reply the JSON object is
 * flattened into a Map's toString text, while the redirect-URL type returns the status or the
 * Location header instead.
 */
package com.branerix.hms.housekeeping.services;

import android.os.AsyncTask;
import android.util.JsonReader;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class APIManager
{
    /**
     * Handle API request functionality
     * @param requestType
     * @param requestURLString
     * @param jsonBody
     * @param headers
     * @param apiResponseHandler
     */
    public void handleAPIRequest(final APIRequestType requestType, final String requestURLString, final String jsonBody, final Map<String,String> headers, final APIResponseHandler apiResponseHandler)
    {
        APIAsyncTask apiAsyncTask = new APIAsyncTask(requestType, requestURLString, jsonBody, headers);
        // The delegate has to be set before execute so onPostExecute can reach it; with a null
        // handler the result is simply dropped.
        apiAsyncTask.delegate = apiResponseHandler;
        // An AsyncTask instance can be executed only once, so a new task is built for every
        // request.
        apiAsyncTask.execute();
    }

    /**
     * Async class to perform API request
     */
    protected class APIAsyncTask extends AsyncTask<String,Void,String>
    {
        // response handler delegate
        private APIResponseHandler delegate;

        private APIRequestType requestType;
        private String requestURLString;
        private String requestBody;
        private Map<String,String> requestHeaders;

        protected APIAsyncTask(final APIRequestType requestType, final String requestURLString, final String requestBody, final Map<String,String> requestHeaders)
        {
            this.requestType = requestType;
            this.requestURLString = requestURLString;
            this.requestBody = requestBody;
            this.requestHeaders = requestHeaders;
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            try
            {
                URL requestURL = new URL(requestURLString);
                String httpMethod;
                // Both GET kinds, including APIRequestTypeGETRedirectURL, fall through to the GET
                // method.
                if (requestType == APIRequestType.APIRequestTypePOST)
                    httpMethod = "POST";
                else if (requestType == APIRequestType.APIRequestTypeDelete)
                    httpMethod = "DELETE";
                else
                    httpMethod = "GET";
                urlConnection = (HttpURLConnection) requestURL.openConnection();
                // Two-minute connect and read limits (120000 ms); a timeout throws, is caught
                // below and yields a null result.
                urlConnection.setConnectTimeout(120000);
                urlConnection.setReadTimeout(120000);
                urlConnection.setRequestMethod(httpMethod);

                // put all request headers
                for(Map.Entry<String,String> e : requestHeaders.entrySet())
                {
                    // requestHeaders must be non-null: a null map throws here, and the catch turns
                    // that into a null result.
                    urlConnection.setRequestProperty(e.getKey(), e.getValue());
                }

                // add body if post method
                if (requestType == APIRequestType.APIRequestTypePOST) {
                    urlConnection.setDoOutput(true);
                    try (OutputStream os = urlConnection.getOutputStream()) {
                        // The body is sent as UTF-8; a null requestBody on a POST throws and also
                        // ends in a null result.
                        byte[] input = requestBody.getBytes("utf-8");
                        os.write(input, 0, input.length);
                    }
                } else if (requestType == APIRequestType.APIRequestTypeGETRedirectURL) {
                    // Redirects are not followed, so the 3xx status and its Location header stay
                    // visible to the check below.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setDoOutput(false);
                } else {
                    urlConnection.setDoOutput(false);
                }

                // getResponseCode sends the request and reads the status; for a POST the body
                // stream has already been written and closed by this point.
                if (urlConnection.getResponseCode() == 200) {
                    if (requestType == APIRequestType.APIRequestTypeGETRedirectURL) {
                        // A redirect-URL request that ends in 200 returns the text "200" rather
                        // than the body.
                        return String.valueOf(urlConnection.getResponseCode());
                    }
                    return processResponseJSONData(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                } else if (requestType == APIRequestType.APIRequestTypeGETRedirectURL &&
                        (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || urlConnection.getResponseCode() == 303 || urlConnection.getResponseCode() == 307 || urlConnection.getResponseCode() == 308)) {
                    // Returns the redirect target for 301, 302, 303, 307 or 308; the result is
                    // null if the reply has no Location header.
                    return urlConnection.getHeaderField("Location");
                }
                else
                {
                    return null;
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(urlConnection != null)
                {
                    // Runs after any return above has been evaluated, so the body is already read
                    // into a string before the connection closes.
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        /**
         * Expects a single flat JSON object; a boolean, null, array or nested object value makes
         * nextString throw, and the method returns null.
         */
        private String processResponseJSONData(final InputStreamReader inputStream)
        {
            try {
                try (JsonReader jsonReader = new JsonReader(inputStream)) {
                    jsonReader.beginObject();
                    Map<String, String> map = new HashMap<>();
                    while (jsonReader.hasNext()) {
                        String key = jsonReader.nextName();
                        String value = jsonReader.nextString();
                        map.put(key, value);
                    }

                    jsonReader.close();
                    // Yields text like {a=1, b=x} in HashMap order rather than JSON order; a
                    // repeated key keeps its last value.
                    return map.toString();
                }
            } catch (final Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground; passing the URL back lets a handler
            // shared by several requests tell which one finished.
            if(delegate != null)
                delegate.handleAPIResponseOnComplete(requestURLString, s);
        }
    }
}
