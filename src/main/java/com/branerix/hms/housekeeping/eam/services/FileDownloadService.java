/*
 * Downloads a file on a background AsyncTask and reports the saved path, or an error message, to a
 * FileDownloadEventHandler. The static starters getFile and getDocument fill a fresh instance's
 * fields and call execute. doInBackground then picks HTTP(S) or FTP(S) by the url prefix, or, with
 * no url, asks the server for a document through an EAMQuery in chunks. fileNameWithPath and
 * errorMessage carry the outcome to onPostExecute. The delegate is only called once
 * fileDownloadComplete is true, so it is not told while more document chunks are still pending.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.content.Context;
import android.os.AsyncTask;

import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloadService extends AsyncTask<String, Void, String> implements EAMQueryEventHandler {

    /**
     * Callback for the result: the path of the saved file, or a fault message when the download
     * failed.
     */
    public interface FileDownloadEventHandler
    {
        public void fileDownloadOnComplete(String fileNameWithPath, String faultMessage);
    }

    public FileDownloadEventHandler delegate = null;

    /**
     * The execute argument is ignored; all input comes from the fields set by the static starters.
     * The prefix test is case-insensitive, and "https" and "ftps" urls also match "http" and
     * "ftp". With a url, the download counts as complete whether or not it succeeded, and any
     * failure travels in errorMessage. A url with neither prefix ends with both path and error
     * null.
     */
    @Override
    protected String doInBackground(String... params)
    {
        errorMessage = null;
        fileNameWithPath = null;
        if (url != null) {
            if (url.toLowerCase(Locale.US).startsWith("http")) {
                downloadFileFromHttp(url, payload);
            } else if (url.toLowerCase(Locale.US).startsWith("ftp")) {
                downloadFileFromFTP(url, fileName);
            }

            fileDownloadComplete = true;
        }
        else
        {
            //get document
            getDocument(fileName, mDocCode, offset);
        }
        return null;
    }

    //http part
    public static void getFile(Context cx, String aUrl, List<NameValuePair> aPayload, String aFileName, FileDownloadEventHandler delegate)
    {
        FileDownloadService service = new FileDownloadService();
        service.delegate = delegate;
        service.context = cx;
        service.url = aUrl;
        service.payload = aPayload;
        service.fileName = aFileName;
        service.execute("");
    }

    /**
     * A non-null payload selects a form-encoded UTF-8 POST; otherwise a plain GET is sent. The
     * whole body is buffered in memory in 8 KB reads, then handed to saveFileToAppCache under the
     * fileName field, not a name taken from the url. Each failure path sets errorMessage and
     * returns early, so nothing is saved.
     */
    private boolean downloadFileFromHttp(String aUrl, List<NameValuePair> aPayload)
    {
        Boolean bUseHttpPost = (aPayload != null);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpRequestBase httpRequestBase = null;
        if(bUseHttpPost)
        {
            httpRequestBase = new HttpPost(aUrl);
        }
        else
        {
            httpRequestBase = new HttpGet(aUrl);
        }

        HttpResponse response = null;
        try
        {
            if(bUseHttpPost)
                ((HttpPost) httpRequestBase).setEntity(new UrlEncodedFormEntity(aPayload, "UTF-8"));
            response = httpClient.execute(httpRequestBase);
        }
        catch (ClientProtocolException e)
        {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }
        catch(UnsupportedEncodingException e)
        {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }
        catch (java.io.IOException e)
        {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }

        // An error status carries an error page, not the file.
        if (response.getStatusLine().getStatusCode() >= 300)
        {
            errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
            return false;
        }

        HttpEntity entity = response.getEntity();
        InputStream in = null;
        try
        {
            in = entity.getContent();
        }
        catch (IllegalStateException e)
        {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }
        catch (java.io.IOException e)
        {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }

        byte[] buffer = new byte[8192];
        int len = 0;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try
        {
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }

        byte[] data = bos.toByteArray();
        if(data != null) {
            fileNameWithPath = EAMGenericUtility.saveFileToAppCache(fileName, data);
        }

        return true;
    }

    //Ftp part
    public Context context;

    private boolean downloadFileFromFTP(String url, String aFileName) {
        // Analyze URL and fill in server, folder and filename
        String ftpUrl = url;
        ftpUrl = ftpUrl.replace("ftp://", "");
        ftpUrl = ftpUrl.replace("ftps://", "");

        int iSep = ftpUrl.indexOf("/");
        // No slash, or a slash at the start, means there is no server name before the path.
        if (iSep <= 0) {
            // log without any credentials that may precede '@'
            Logger.log("FTP File ", "FTP file name is not found in the url" + ftpUrl.substring(ftpUrl.lastIndexOf("@") + 1));
            errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
            return false; // no server or filename
        }

        String ftpFile = ftpUrl.substring(iSep + 1);
        String ftpServer = ftpUrl.substring(0, iSep);
        int iPort = 0;
        String ftpPort = null;
        String ftpUser = null;
        String ftpPass = null;
        // Only the first '@' splits credentials from the host, and only the first ':' in the
        // credentials splits user from password.
        iSep = ftpServer.indexOf("@");
        if (iSep > 0) {
            ftpUser = ftpServer.substring(0, iSep);
            ftpServer = ftpServer.substring(iSep + 1);
            iSep = ftpUser.indexOf(":");
            if (iSep > 0) {
                ftpPass = ftpUser.substring(iSep + 1);
                ftpUser = ftpUser.substring(0, iSep);
            }
        }
        iSep = ftpServer.indexOf(":");
        if (iSep > 0) {
            ftpPort = ftpServer.substring(iSep + 1);
            ftpServer = ftpServer.substring(0, iSep);
        }

        // Connect to FTP server. An ftps url is FTP over TLS from the connect on (port 990 by
        // default), with the server's certificate checked against the platform's trusted ones and
        // the host name.
        FTPClient ftp;
        if (url.toLowerCase(Locale.US).startsWith("ftps")) {
            FTPSClient ftps = new FTPSClient(true);
            // A null trust manager leaves certificate checks to the platform default, and endpoint
            // checking also compares the certificate against the host name.
            ftps.setTrustManager(null);
            ftps.setEndpointCheckingEnabled(true);
            ftp = ftps;
        } else {
            ftp = new FTPClient();
        }
        try {
            File cacheDir = EAMGenericUtility.getApplicationContext().getCacheDir();
            File fileToSave = new File(cacheDir, aFileName);
            // Comparing canonical paths rejects names such as "../x" or absolute paths that would
            // resolve outside the cache directory.
            if (!fileToSave.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                Logger.log("FTP File ", "Invalid file name " + aFileName);
                errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
                return false;
            }

            // With no port in the url the client's default port is used; a non-numeric port throws
            // NumberFormatException, which the general catch turns into errorMessage.
            if (EAMGenericUtility.isStringBlank(ftpPort)) {
                ftp.connect(ftpServer);
            } else {
                iPort = Integer.parseInt(ftpPort);
                ftp.connect(ftpServer, iPort);
            }

            // After connection attempt, you should check the reply code to verify
            int reply = ftp.getReplyCode();

            // connect can succeed at socket level while the server refuses with a non-2xx
            // greeting, so the reply code decides.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                Logger.log("FTP File ", "Failed to connect to server" + ftpServer);
                errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
                return false;
            }

            // Passive mode makes the client open the data connection, which works behind NAT on a
            // device.
            ftp.enterLocalPassiveMode();

            // With no user in the url, an anonymous login with an empty password is attempted.
            if (EAMGenericUtility.isStringBlank(ftpUser)) {
                ftp.login("anonymous", "");
            } else {
                ftp.login(ftpUser, ftpPass);
            }

            // The file itself travels encrypted too.
            if (ftp instanceof FTPSClient) {
                ((FTPSClient) ftp).execPBSZ(0);
                ((FTPSClient) ftp).execPROT("P");
            }

            // Binary mode keeps the bytes as they are on the server; ASCII mode would rewrite line
            // endings.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.setAutodetectUTF8(true);

            // A null stream means the server would not send the file; the error is recorded, but
            // the method still goes on to logout and returns true.
            InputStream in = ftp.retrieveFileStream(ftpFile);
            if (in != null) {
                // Copy downloaded file to destination handle
                FileOutputStream os = new FileOutputStream(fileToSave, false);

                byte[] buffer = new byte[8192];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                // The saved file is made readable by everyone (ownerOnly false), not only by this
                // app.
                fileToSave.setReadable(true, false);
                fileNameWithPath = fileToSave.getAbsolutePath();
            }else
            {
                Logger.log("FTP File ", "Failed to retrieve file stream " + ftpServer + "/" + ftpFile);
                errorMessage = DEFAULT_FILEDOWNLOAD_ERROR;
            }

            ftp.logout();
        }
        catch(Exception e)
        {
            errorMessage = e.getMessage();
            Logger.printStackTrace(e);
            return false;
        }
        finally {

            // Disconnect runs on every exit path, including the early returns inside try; a
            // failure to disconnect is ignored.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ex) {
                }
            }
        }

        return true;
    }

    /**
     * Starts a document download at offset 1, the first chunk.
     */
    public static void getDocument(String fileName, String documentCode, FileDownloadEventHandler delegate)
    {
        FileDownloadService service = new FileDownloadService();
        service.delegate = delegate;
        service.mDocCode = documentCode;
        service.fileName = fileName;
        service.offset = 1;
        service.execute("");
    }

    /**
     * Starts a document download at a given byte offset; QueryOnComplete uses this to fetch each
     * next chunk on a new instance.
     */
    public static void getDocument(String fileName, String documentCode, int offset, FileDownloadEventHandler delegate)
    {
        FileDownloadService service = new FileDownloadService();
        service.delegate = delegate;
        service.mDocCode = documentCode;
        service.fileName = fileName;
        service.offset = offset;
        service.execute("");
    }

    /**
     * A file already found locally is reused only for the first chunk (offset 1 or less); later
     * chunks always go to the server.
     */
    private void getDocument(String fileName, String documentCode, int offset)
    {
        String fileAbsolutePath = EAMGenericUtility.getFileAbsolutePath(fileName);
        if(fileAbsolutePath != null && offset <= 1) {
            fileNameWithPath = fileAbsolutePath;
            fileDownloadComplete = true;
        }
        else {

            String productModelId = EAMGenericUtility.getInstallParameterValue("IDMSRVR");
            String blobStorageType = EAMGenericUtility.getInstallParameterValue("S3STOR");

            this.offset = offset;
            EAMQuery request = new EAMQuery();
            request.connectionMode = ConnectionMode.ConnectedMode;
            QueryParameters parameters = new QueryParameters();
            parameters.addField("FILE", fileName);

            // DOCUMENTCODE is sent only when IDMSRVR is non-empty or S3STOR is "ON" in any letter
            // case.
            if(!EAMGenericUtility.isEmptyString(productModelId) || EAMGenericUtility.isStringEqual("ON", blobStorageType.toUpperCase(Locale.US))) {
                parameters.addField("DOCUMENTCODE", documentCode);
            }
            // Offsets step by the chunk size, so successive requests start at 1, 100001, 200001
            // and so on.
            parameters.addField("STARTOFFSET", String.valueOf(this.offset));
            parameters.addField("CHUNKSIZE", "100000");
            parameters.addField("UPLOADTYPE", "MOBILE");
            // The reply comes back through QueryOnComplete on this instance.
            request.delegate = this;
            request.runRequest("DownloadAttachment", parameters);
        }
    }

    /**
     * The delegate is called only when a delegate exists and the download is marked complete.
     * QueryOnComplete calls this method directly, so the delegate may be notified from there
     * rather than from the AsyncTask.
     */
    @Override
    protected void onPostExecute(String result)
    {
        if(delegate != null && fileDownloadComplete) {
            delegate.fileDownloadOnComplete(fileNameWithPath, errorMessage);
        }
    }

    /**
     * Reads ENDOFFILE from the first row of the reply. Each chunk's bytes are passed to
     * saveFileToAppCache under the same file name. A value of "false" chains the next chunk 100000
     * bytes further on a new instance with the same delegate. This instance is marked incomplete,
     * so it does not notify.
     */
    @Override
    public void QueryOnComplete(EAMQueryResponse response) {
        if(response.data != null && EAMGenericUtility.isStringBlank(response.fault)) {

            HashMap map = (HashMap) response.data.get(0);
            String endOfFileValue = (String)map.get("ENDOFFILE");

            fileNameWithPath = EAMGenericUtility.saveFileToAppCache(fileName, response.fileBytes);

            if(endOfFileValue.equals("false")) {
                fileDownloadComplete = false;
                getDocument(fileName, mDocCode, offset + 100000, this.delegate);
            }else
            {
                fileDownloadComplete = true;
                onPostExecute(null);
            }
        }else {
            errorMessage = response.fault;
            fileDownloadComplete = true;
            onPostExecute(null);
        }
    }

    /**
     * mDocCode, fileName, url and payload are public so the static starters can fill them before
     * execute.
     */
    public String mDocCode;
    public String fileName;
    public String url;
    public List<NameValuePair> payload;
    /**
     * Start offset of the current chunk, counted from 1.
     */
    private int offset;
    /**
     * Gate for onPostExecute: it stays false until the final chunk, a fault or a url download has
     * finished.
     */
    private boolean fileDownloadComplete = false;
    private String fileNameWithPath = null;
    private String errorMessage = null;
    /**
     * Fixed error code reported when a download fails without an exception message.
     */
    private String DEFAULT_FILEDOWNLOAD_ERROR = "FILEDOWNLOADERROR";
}
