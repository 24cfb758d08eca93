/*
 * Fetches a file in the background and hands its local path, or an error text, to a
 * FileDownloadEventHandler. getFile starts a run with a URL. http(s) URLs are fetched with a GET,
 * or with a form POST when a payload is given. ftp and ftps URLs go through an FTP client, and
 * both routes save the bytes in the app cache. getDocument starts a run without a URL, which
 * either reuses a local copy of the named file or requests it from the server through a Query in
 * chunks that arrive in QueryOnComplete. The path and error fields are filled during the run and
 * read by onPostExecute, which calls the delegate only once fileDownloadComplete is set.
 */
package com.branerix.hms.housekeeping.services;

import android.content.Context;
import android.os.AsyncTask;

import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each instance serves one download: the static starters build it, set the public fields and call
 * execute, and as an AsyncTask it can be executed only once.
 */
public class FileDownloadService extends AsyncTask<String, Void, String> implements  QueryEventHandler{

    /**
     * fileDownloadOnComplete receives the path set by the run (null if none was) and the error
     * text (null if none was set); handleSessionTimeout receives a timeout forwarded from the
     * Query.
     */
    public interface FileDownloadEventHandler {
        void fileDownloadOnComplete(final String fileName, final String errorMessage);
        void handleSessionTimeout(String error);
    }

    /**
     * When null, onPostExecute skips the notification.
     */
    public FileDownloadEventHandler delegate;

    /**
     * Null selects the server document path in doInBackground; otherwise its scheme prefix selects
     * HTTP or FTP.
     */
    public String url;
    /**
     * Form fields for HTTP; non-null turns the request into a url-encoded POST, null makes it a
     * GET.
     */
    public List<NameValuePair> payload;
    /**
     * Name under which the file is stored in the app cache, and on the server path also the
     * document that is requested.
     */
    public String fileName;
    public Context context;
    /**
     * Base64 text of the most recent chunk returned by the GetDocument query.
     */
    String downloadedFileData = "";
    /**
     * Gate for onPostExecute; it stays false while server chunks are still pending so the delegate
     * is not told too early.
     */
    private boolean fileDownloadComplete = false ;
    private String fileNameWithPath = null;
    private String errorMessage = null;

    /**
     * Start offset of the chunk currently requested; QueryOnComplete adds the chunk size to it for
     * the next request.
     */
    private int offset;

    /**
     * Error text used when a failure has no exception message, such as an HTTP status of 300 or
     * more or a refused FTP connection.
     */
    private String DEFAULT_FILEDOWNLOAD_ERROR = "FILEDOWNLOADERROR";

    /**
     * Starts a server document download: no url is set, so doInBackground takes the GetDocument
     * path with offset 1.
     */
    public static void getDocument(String fileName, FileDownloadEventHandler delegate) {
        FileDownloadService service = new FileDownloadService();
        service.delegate = delegate;
        service.fileName = fileName;
        service.execute("");
    }

    /**
     * Starts a URL download; the empty string given to execute is not read by doInBackground.
     */
    public static void getFile(Context context, String url, List<NameValuePair> payload, String fileName, FileDownloadEventHandler delegate) {
        FileDownloadService service = new FileDownloadService();
        service.delegate = delegate;
        service.context = context;
        service.url = url;
        service.payload = payload;
        service.fileName = fileName;
        service.execute("");
    }

    @Override
    protected String doInBackground(String... params) {

        // Clears the results so the delegate sees only this run's path and error.
        errorMessage = null;
        fileNameWithPath = null;
        if (url != null) {
            // The prefix test ignores case, so https matches here and ftps matches the FTP branch;
            // any other scheme downloads nothing yet still reports completion with a null path and
            // a null error.
            if (url.toLowerCase().startsWith("http")) {
                downloadFileFromHttp(url, payload);
            } else if (url.toLowerCase().startsWith("ftp")) {
                downloadFileFromFTP(url, fileName);
            }
            // Set whatever the outcome; the boolean returned by the download methods is not used,
            // and errorMessage carries any failure instead.
            fileDownloadComplete = true;
        } else{
            // Offset 1 marks the first request, the only one allowed to use a local copy.
            getDocument(fileName,1);
        }
        return null;
    }

    private boolean downloadFileFromHttp(String url, List<NameValuePair> payload) {

        Boolean postRequest = (payload != null);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpRequestBase httpRequest;
        if(postRequest) {
            httpRequest = new HttpPost(url);
        } else {
            httpRequest = new HttpGet(url);
        }

        HttpResponse httpResponse;
        try {
            if (postRequest) {
                ((HttpPost) httpRequest).setEntity((new UrlEncodedFormEntity(payload, "UTF-8")));
            }
            // Any protocol, encoding or I/O failure while sending ends the download with the
            // exception's message as the error.
            httpResponse = httpClient.execute(httpRequest);
        } catch (ClientProtocolException e) {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        } catch (UnsupportedEncodingException e) {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        } catch (IOException e) {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }

        // An error status carries an error page, not the file.
        if (httpResponse.getStatusLine().getStatusCode() >= 300) {
            errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
            return false;
        }

        HttpEntity httpEntity = httpResponse.getEntity();

        InputStream httpInputStream;
        try {
            httpInputStream = httpEntity.getContent();
        } catch (IllegalStateException e) {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        } catch (IOException e) {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }

        // Reads the whole body into memory in 8 KB pieces, so the file is saved only after the
        // stream ends without error.
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int bytesRead;
            while ((bytesRead = httpInputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }

        byte[] response = baos.toByteArray();

        if (response != null) {
            // The cache path returned here is what the delegate receives.
            fileNameWithPath = GenericUtility.saveFileToAppCache(fileName, response);
        }

        return true;
    }

    private boolean downloadFileFromFTP(String url, String fileName) {

        int ind;
        String ftpUrl = url.replace("ftp://", "").replace("ftps://", "");
        ind = ftpUrl.indexOf("/");
        // No slash, or a slash at position 0 (empty host), means there is no file to fetch.
        if (ind <= 0) {
            Logger.log("FTP File ", "FTP file name is not found in the url" + url);
            errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
            return false;
        }

        String ftpFileName = ftpUrl.substring(ind + 1);
        String ftpServer = ftpUrl.substring(0, ind);
        String userName = null;
        String password = null;
        String ftpPort = null;

        // Optional "user[:password]@" prefix before the host
        ind = ftpServer.indexOf("@");
        // In the example, splitting the credentials at the first colon gives user and pw and
        // leaves host:2121; without a colon the whole prefix is the user name and the password
        // stays null.
        if (ind > 0) {
            String userNamePwd = ftpServer.substring(0, ind);
            ftpServer = ftpServer.substring(ind + 1);
            ind = userNamePwd.indexOf(":");
            if (ind > 0) {
                password = userNamePwd.substring(ind + 1);
                userName = userNamePwd.substring(0, ind);
            } else {
                userName = userNamePwd;
            }
        }

        // A colon left in the server part separates the port, so host:2121 connects to port 2121;
        // a non-numeric port makes parseInt throw, and the catch below turns that into the error
        // message.
        ind = ftpServer.indexOf(":");
        if (ind > 0) {
            String ftpServerTmp = ftpServer.substring(0, ind);
            ftpPort = ftpServer.substring(ind + 1);
            ftpServer = ftpServerTmp;
        }

        // An ftps url is FTP over TLS from the connect on (port 990 by default), with the server's
        // certificate checked against the platform's trusted ones and the host name.
        FTPClient ftpClient;
        if (url.toLowerCase().startsWith("ftps")) {
            FTPSClient ftpsClient = new FTPSClient(true);
            ftpsClient.setTrustManager(null);
            ftpsClient.setEndpointCheckingEnabled(true);
            ftpClient = ftpsClient;
        } else {
            ftpClient = new FTPClient();
        }

        try {
            if (GenericUtility.isStringBlank(ftpPort)) {
                ftpClient.connect(ftpServer);
            } else {
                ftpClient.connect(ftpServer, Integer.parseInt(ftpPort));
            }

            int replyCode = ftpClient.getReplyCode();

            // connect leaves the reply code of the server's greeting; anything but a 2xx reply
            // disconnects and fails before logging in.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                ftpClient.disconnect();
                errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
                Logger.log("FTP File ", "Failed to connect to server" + url);
                return false;
            }

            // Passive mode makes the client open the data connection to the server; it is set
            // before any transfer.
            ftpClient.enterLocalPassiveMode();

            // A missing user name falls back to an anonymous login with an empty password.
            if (GenericUtility.isStringBlank(userName)) {
                ftpClient.login("anonymous", "");
            } else {
                ftpClient.login(userName, password);
            }

            // The file itself travels encrypted too.
            if (ftpClient instanceof FTPSClient) {
                ((FTPSClient) ftpClient).execPBSZ(0);
                ((FTPSClient) ftpClient).execPROT("P");
            }

            // Binary type keeps the bytes unchanged in transit.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setAutodetectUTF8(true);
            String filePath = null;

            // Opens the data stream for the remote path; a null stream leaves fileNameWithPath
            // null and sets the error.
            InputStream ftpInputStream = ftpClient.retrieveFileStream(ftpFileName);
            if (ftpInputStream != null) {
                File receviedFile = new File(GenericUtility.getApplicationContext().getCacheDir(), fileName);
                // The file is written into the app cache dir under the local fileName, replacing
                // any earlier file of that name.
                FileOutputStream fos = new FileOutputStream(receviedFile, false);
                byte[] buffer = new byte[8192];
                while (true) {
                    int nRead = ftpInputStream.read(buffer);
                    if (nRead != -1) {
                        fos.write(buffer, 0, nRead);
                        continue;
                    }
                    break;
                }

                fos.close();
                // Made readable by all users, not just the owner.
                receviedFile.setReadable(true,false);
                filePath = receviedFile.getAbsolutePath();
                fileNameWithPath = filePath;

            } else {
                errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
                Logger.log("FTP File ", "Failed to retrieve file stream " + url);
            }

            ftpClient.logout();

        } catch (Exception e) {
            // Any failure from connect to transfer, including a bad port number, lands here with
            // the exception's message.
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        } finally {
            try {
                // Disconnect runs on every exit path once connected; an error while disconnecting
                // is ignored.
                if (ftpClient.isConnected())
                    ftpClient.disconnect();
            } catch (IOException e1) {
            }
        }

        return true;
    }

    /**
     * Serves a document either from a local file or from the server in chunks; offSet starts at 1
     * and grows by the chunk size.
     */
    private void getDocument(final  String fileName, int offSet){
        String fileAbsolutePath = GenericUtility.getFileAbsolutePath(fileName);
        // Only the first call (offSet 1 or lower) may reuse an existing local file; every later
        // chunk, such as offset 100000001, always goes to the server.
        if( fileAbsolutePath != null && offSet <= 1){
            this.fileNameWithPath = fileAbsolutePath;
            fileDownloadComplete = true;
        } else {

            // Kept so QueryOnComplete can compute the next offset.
            offset = offSet;
            Query query = new Query();
            query.connectionMode = ConnectionMode.ConnectedMode;
            QueryParameters parameters = new QueryParameters();
            parameters.addField("FILE", fileName);
            parameters.addField("STARTOFFSET", String.valueOf(offSet));
            // Chunk size requested per call; QueryOnComplete advances the offset by this same
            // number, so the two must match.
            parameters.addField("CHUNKSIZE", "100000000");
            parameters.addField("UPLOADTYPE", "MOBILE");

            // Results arrive in this instance's QueryOnComplete and session timeouts in its
            // handleSessionTimeout.
            query.delegate = this;
            query.runRequest("GetDocument", parameters);

        }
    }

    @Override
    protected void onPostExecute(String result) {
        // When doInBackground only started a server query, the flag is still false and this call
        // does nothing; QueryOnComplete calls it again once the last chunk or a fault arrives.
        if (delegate != null && fileDownloadComplete) {
            delegate.fileDownloadOnComplete(fileNameWithPath, errorMessage);
        }
    }

    @Override
    public void QueryOnComplete(QueryResponse response) {
        // Success needs data and a blank fault; only the first record is read, for its ENDOFFILE
        // and FILEDATA values.
        if(response.data != null && GenericUtility.isStringBlank(response.fault) ) {
            HashMap record = (HashMap) response.data.get(0);
            String endOfFile = (String)record.get("ENDOFFILE");
            downloadedFileData = (String)record.get("FILEDATA");
            // The literal false means more chunks follow: this chunk is decoded and saved, and the
            // next one is requested while the flag stays false.
            if(endOfFile.equals("false")) {
                fileDownloadComplete = false;
                byte[] data = Base64.decodeBase64(downloadedFileData);
                fileNameWithPath = GenericUtility.saveFileToAppCache(fileName, data);
                // Advances the offset by the CHUNKSIZE sent with each request: 1, 100000001, and so on.
                getDocument(fileName, offset + 100000000);
            } else {
                // A decode or save error on the last chunk is only printed; the delegate is still
                // called with whatever path was last set.
                try {
                    byte[] data = Base64.decodeBase64(downloadedFileData);
                    fileNameWithPath = GenericUtility.saveFileToAppCache(fileName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fileDownloadComplete = true;
                onPostExecute(null);
            }
        } else {
            // A fault or missing data ends the download with the server's fault text as the error.
            errorMessage = response.fault;
            fileDownloadComplete = true;
            onPostExecute(null);
        }
    }

    @Override
    public void handleSessionTimeout(String error) {
        // Forwards a session timeout reported by the Query straight to the delegate.
        delegate.handleSessionTimeout(error);
    }

}
