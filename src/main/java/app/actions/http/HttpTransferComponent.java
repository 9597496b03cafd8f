/*
 * Downloads a remote path over HTTP into either a Storage Access Framework folder or a plain local
 * folder, and uploads a document or local file as one multipart field, using Retrofit 1 over
 * OkHttp 2. Each public transfer override validates its arguments, checks the host for an
 * HttpService entry and then delegates to a matching worker method (downloadUri, downloadPath,
 * uploadDocument, uploadFile). Every worker reads the port and credentials from that entry, builds
 * a fresh client through createService and logs progress to the same column. Exceptions thrown by
 * a worker become an error line and a FAILED status in its caller, while the two removal methods
 * are unsupported and throw.
 */
package app.actions.http;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.documents.Action;
import app.documents.Action.Status;
import app.components.telnet.auth.DigestAuthenticator;
import app.billing2.ProgressFileSource;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.model.service.HttpService;
import app.transfer.listener.DocumentProvider;

import com.alsarex.adminhands.actions.components.MethodNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import me.syvavik.common.logger.Logger;

import org.apache.http.auth.UsernamePasswordCredentials;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

/**
 * Carries out HTTP downloads and uploads for one action column. Each public entry point first
 * checks its inputs, then checks that the host has an HttpService service. It reports the outcome
 * only through setStatus and reportError for that column and does not throw.
 */
public class HttpTransferComponent extends BaseTransferComponent {

    public HttpTransferComponent(Action actionItem) {
        super(actionItem);
    }

    @Override
    public void downloadToDocument(Host host, final int column,
                                   String remoteFile, DocumentProvider documentProvider, Uri destinationTreeUri) {
        // A null tree Uri fails at once; otherwise the HttpService lookup decides whether
        // downloadUri runs at all.
        if (destinationTreeUri == null) {
            setStatus(column, Status.FAILED);
            reportError(column, "Please, select destination folder");
        } else if (host.findService(HttpService.class) != null) {
            try {
                downloadUri(host, remoteFile, documentProvider, destinationTreeUri, column);

                // Reached only when downloadUri returns normally; any exception it throws,
                // including unchecked Retrofit errors, skips this line and lands in the catch.
                setStatus(column, Status.SUCCEED);
            } catch (Exception e) {
                reportError(column, e.getMessage());
                setStatus(column, Status.FAILED);
            }
        } else {
            setStatus(column, Status.FAILED);
            reportError(column, "Connection failed: No HTTP credentials");
        }
    }

    @Override
    public void downloadToFile(Host host, final int column,
                               String remoteFile, String localFolder) {
        if (localFolder != null && !localFolder.isEmpty()) {
            if (host.findService(HttpService.class) != null) {
                try {
                    downloadPath(host, remoteFile, localFolder, column);

                    setStatus(column, Status.SUCCEED);
                } catch (Exception e) {
                    reportError(column, e.getMessage());
                    setStatus(column, Status.FAILED);
                }
            } else {
                setStatus(column, Status.FAILED);
                reportError(column, "Connection failed: No HTTP credentials");
            }
        } else {
            setStatus(column, Status.FAILED);
            reportError(column, "Please, select destination folder");
        }
    }

    @Override
    public void removeDocument(Host host, int column, String fileId, DocumentProvider documentProvider, Uri uri) throws MethodNotSupportedException {
        // Deletion over HTTP is not offered; both removal methods throw instead of reporting
        // through the column.
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void removeFile(Host host, int column, String fileId, String localPath) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void uploadFromDocument(Host host,
                                   final int column,
                                   String httpFieldName,
                                   DocumentProvider documentProvider,
                                   Uri sourceDocumentUri) {
        // The field name must be non-empty because it becomes the name of the multipart part the
        // server reads.
        if (sourceDocumentUri != null && httpFieldName != null && !httpFieldName.isEmpty()) {
            if (host.findService(HttpService.class) != null) {
                try {
                    uploadDocument(host, documentProvider, sourceDocumentUri, httpFieldName, column);

                    setStatus(column, Status.SUCCEED);
                } catch (Exception e) {
                    reportError(column, e.getMessage());
                    setStatus(column, Status.FAILED);
                }
            } else {
                setStatus(column, Status.FAILED);
                reportError(column, "Connection failed: No HTTP credentials");
            }
        } else {
            setStatus(column, Status.FAILED);
            reportError(column, "Please, select HTTP field name and file to download");
        }
    }


    @Override
    public void uploadFromFile(Host host,
                               final int column,
                               String httpFieldName,
                               String localFile) {
        // The local path is only checked for being non-empty here; whether the file exists is not
        // checked before the upload.
        if (localFile != null && !localFile.isEmpty() &&
                httpFieldName != null && !httpFieldName.isEmpty()) {
            if (host.findService(HttpService.class) != null) {
                try {
                    uploadFile(host, localFile, httpFieldName, column);

                    setStatus(column, Status.SUCCEED);
                } catch (Exception e) {
                    reportError(column, e.getMessage());
                    setStatus(column, Status.FAILED);
                }
            } else {
                setStatus(column, Status.FAILED);
                reportError(column, "Connection failed: No HTTP credentials");
            }
        } else {
            setStatus(column, Status.FAILED);
            reportError(column, "Please, select HTTP field name and file to download");
        }
    }

    public final void downloadUri(Host host,
                                  String remoteFile,
                                  DocumentProvider documentProvider,
                                  Uri destinationTreeUri,
                                  final int column) throws IOException {
        // The caller has already confirmed the HttpService entry exists, so this lookup is taken
        // as non-null and its settings are cast to HttpService.
        ServiceEntry serviceEntry = host.findService(HttpService.class);
        HttpService serviceSettings = (HttpService) serviceEntry.settings;

        DocumentFile destFolderDocument = documentProvider.getDocumentFileTree(destinationTreeUri);
        if (destFolderDocument == null) {
            throw new IOException("Couldn't open dir " +
                    fileNameFromUri(destinationTreeUri));
        }

        String initialFileName = (remoteFile == null || remoteFile.isEmpty()
                ? host.address + "_UnknownFile"
                : remoteFile.replaceAll("/", "_"));
        String fileName = host.address + "_" + initialFileName;

        // Port falls back to 80 when the stored text is null or not a number, e.g. "8080" gives
        // 8080 and "abc" gives 80.
        int port = 80;
        try {
            port = Integer.parseInt(serviceEntry.port);
        } catch (NumberFormatException ignored) {}

        // reportError serves as the column's log channel in this class, carrying progress lines as
        // well as errors.
        reportError(column, "Downloading http://" + host.address + ":" + port +
                        "/" + remoteFile + " to " + destFolderDocument.getName() + "/" + fileName + "...");
        setStatus(column, Status.DOWNLOADING);

        if (serviceSettings.isPost) {
            this.reportError(column, "USING POST METHOD TO DOWNLOAD");
        }

        UsernamePasswordCredentials creds = null;
        if (serviceSettings.isAuth) {
            this.reportError(column ,"Adding password identity...");
            creds = new UsernamePasswordCredentials(serviceSettings.login, serviceSettings.password);
        }

        // The endpoint is host:port only; the remote path is appended by the HttpApi method.
        HttpApi service = createService(column, host.address + ":" + port, creds);
        Response response;
        if (serviceSettings.isPost) {
            response = service.postFile(remoteFile, EMPTY_BODY);
        } else {
            response = service.getFile(remoteFile);
        }
        // The cast expects Retrofit to have buffered the whole reply into a TypedByteArray, so the
        // downloaded content is held in memory before it is written.
        byte[] content = ((TypedByteArray) response.getBody()).getBytes();

        // open or create file (overwrite if need)
        DocumentFile file = destFolderDocument.findFile(fileName);
        // A null result means no file with that name exists yet; an existing one is reused, so the
        // stream below writes into it.
        if (file == null) {
            file = destFolderDocument.createFile("*/*", fileName);
            if (file == null) {
                throw new IOException("Couldn't create file with name " + fileName);
            }
        }
        try (OutputStream outputStream = documentProvider.openOutputStream(file.getUri())) {
            // With a null byte array the file is opened but nothing is written.
            if (content != null) {
                outputStream.write(content);
            }
        }

        this.reportError(column, "Downloaded!");
    }

    public final void downloadPath(Host host,
                                   String remoteFile,
                                   String localFolder,
                                   final int column) throws IOException {
        ServiceEntry serviceEntry = host.findService(HttpService.class);
        HttpService serviceSettings = (HttpService) serviceEntry.settings;

        String initialFileName = (remoteFile == null || remoteFile.isEmpty()
                ? host.address + "_UnknownFile"
                : remoteFile.replaceAll("/", "_"));
        String fileName = localFolder + File.separator + host.address + "_" + initialFileName;
        File file = new File(fileName);

        int port = 80;
        try {
            // Same port fallback as downloadUri; Integer.valueOf throws the same
            // NumberFormatException on bad or null text.
            port = Integer.valueOf(serviceEntry.port);
        } catch (NumberFormatException ignored) {}

        this.reportError(column, "Downloading http://" + host.address + ":" + port +
                        "/" + remoteFile + " to " + file.getAbsolutePath() + "...");
        setStatus(column, Status.DOWNLOADING);

        if (serviceSettings.isPost) {
            this.reportError(column, "USING POST METHOD TO DOWNLOAD");
        }

        UsernamePasswordCredentials creds = null;
        if (serviceSettings.isAuth) {
            this.reportError(column ,"Adding password identity...");
            creds = new UsernamePasswordCredentials(serviceSettings.login, serviceSettings.password);
        }

        HttpApi service = createService(column, host.address + ":" + port, creds);
        Response response;
        if (serviceSettings.isPost) {
            response = service.postFile(remoteFile, EMPTY_BODY);
        } else {
            response = service.getFile(remoteFile);
        }
        byte[] content = ((TypedByteArray) response.getBody()).getBytes();
        // FileOutputStream creates or truncates the target, so an earlier download with the same
        // name is replaced; a missing local folder makes it throw FileNotFoundException.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            if (content != null) {
                outputStream.write(content);
            }
        }

        this.reportError(column, "Downloaded!");
    }

    /**
     * Reads the reply line by line and joins the lines with their line breaks dropped, e.g.
     * "ok\nsaved" becomes "oksaved". Read failures are logged rather than thrown, and the text
     * read so far is returned.
     */
    public static String readResponseBody(Response response) {
        StringBuilder buffer = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            Logger.error(e);
        }
        return buffer.toString();
    }

    public interface HttpApi {
        @POST("/")
        Response postMultipart(@Body MultipartTypedOutput postBody);

        @GET("/{path}")
        Response getFile(@EncodedPath("path") String remoteFile);

        // OkHttp 2 refuses a POST without a body, so the download POST sends an empty one.
        @POST("/{path}")
        Response postFile(@EncodedPath("path") String remoteFile, @Body TypedByteArray empty);
    }

    /**
     * Shared zero-length body passed to postFile; it holds no per-request state, so one instance
     * serves every download.
     */
    static final TypedByteArray EMPTY_BODY = new TypedByteArray("application/octet-stream", new byte[0]);

    /**
     * Builds a new OkHttp client and Retrofit proxy for each transfer. When credentials are given,
     * server challenges are answered through DigestAuthenticator; without them no authenticator is
     * set. Retrofit's HEADERS-level log is routed to the column, so request and response headers
     * appear in that column's log.
     */
    public HttpApi createService(final int column, String uri, UsernamePasswordCredentials creds) {
        OkHttpClient client = new OkHttpClient();
        if (creds != null) {
            client.setAuthenticator(new DigestAuthenticator(creds));
        }

        String endpoint = "http://" + uri;
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new OkClient(client))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        // The anonymous logger captures column, tying every log line of this
                        // client to the column that started the transfer.
                        HttpTransferComponent.this.reportError(column, msg);
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .build();

        // create the service proxy
        return restAdapter.create(HttpApi.class);
    }

    /**
     * Unlike the download workers, this checks its source first and throws before any status
     * change if the document is missing or does not exist.
     */
    public final void uploadDocument(Host host,
                                     DocumentProvider documentProvider,
                                     Uri sourceDocumentUri,
                                     String httpFieldName,
                                     final int column) throws IOException {
        DocumentFile document = documentProvider.getDocumentFile(sourceDocumentUri);
        if (document == null || !document.exists()) {
            throw new IOException("Couldn't find file to upload.");
        }

        ServiceEntry serviceEntry = host.findService(HttpService.class);
        HttpService serviceSettings = (HttpService) serviceEntry.settings;

        int port = 80;
        try {
            port = Integer.parseInt(serviceEntry.port);
        } catch (NumberFormatException ignored) {}

        this.reportError(column, "POST to " + host.address + ":" + port);
        setStatus(column, Status.UPLOADING);

        this.reportError(column, "Uploading " + document.getName() +
                        " as field '" + httpFieldName + "'...");
        this.reportError(column, "File size: " + document.length() + " bytes");
        // reportPercent receives the size in thousands of bytes here, e.g. 250000 bytes gives 250.
        this.reportPercent(column, (int) (document.length() / 1000L));

        TransferProgressListener progressListener = new TransferProgressListener(this, column);
        MultipartTypedOutput body = new MultipartTypedOutput();
        // The part is typed "binary" and its data comes from UriDataSource over the provider,
        // which is handed this column's progress listener.
        body.addPart(httpFieldName, "binary", new UriDataSource(documentProvider, sourceDocumentUri, progressListener));

        UsernamePasswordCredentials creds = null;
        if (serviceSettings.isAuth) {
            this.reportError(column ,"Adding password identity...");
            creds = new UsernamePasswordCredentials(serviceSettings.login, serviceSettings.password);
        }

        HttpApi service = createService(column, host.address + ":" + port, creds);

        // A synchronous call; with Retrofit 1 a network failure or non-2xx status throws the
        // unchecked RetrofitError, which reaches the caller's catch.
        Response response = service.postMultipart(body);
        String result = readResponseBody(response);

        this.reportError(column, result);
        // SUCCEED is set here and again by uploadFromDocument after this method returns.
        setStatus(column, Status.SUCCEED);

        this.reportError(column, "Done!");
        // Byte and percent counters are reset to zero once the reply has been logged.
        this.reportBytes(column, 0L, false);
        this.reportPercent(column, 0);
    }

    /**
     * The file is not checked for existence; java.io.File.length() gives 0 for a missing file, so
     * the size lines report 0.
     */
    public final void uploadFile(Host host,
                                 String localFile,
                                 String httpFieldName,
                                 final int column) {
        ServiceEntry serviceEntry = host.findService(HttpService.class);
        HttpService serviceSettings = (HttpService) serviceEntry.settings;

        File file = new File(localFile);

        int port = 80;
        try {
            port = Integer.valueOf(serviceEntry.port);
        } catch (NumberFormatException ignored) {}

        this.reportError(column, "POST to " + host.address + ":" + port);
        setStatus(column, Status.UPLOADING);

        this.reportError(column, "Uploading " + file.getAbsolutePath() +
                " as field '" + httpFieldName + "'...");
        this.reportError(column, "File size: " + file.length() + " bytes");
        // The long division truncates before Math.ceil runs, so 1500 bytes reports 1.
        this.reportPercent(column, (int) Math.ceil(file.length() / 1000L));

        TransferProgressCallback progressCallback = new TransferProgressCallback(this, column);
        MultipartTypedOutput body = new MultipartTypedOutput();
        // ProgressFileSource wraps the file with an explicit octet-stream type and this column's
        // progress callback.
        body.addPart(httpFieldName, "binary", new ProgressFileSource("application/octet-stream", file, progressCallback));

        UsernamePasswordCredentials creds = null;
        if (serviceSettings.isAuth) {
            this.reportError(column ,"Adding password identity...");
            creds = new UsernamePasswordCredentials(serviceSettings.login, serviceSettings.password);
        }

        HttpApi service = createService(column, host.address + ":" + port, creds);

        // Same synchronous post as uploadDocument; the reply text is logged to the column before
        // the counters reset.
        Response response = service.postMultipart(body);
        String result = readResponseBody(response);

        this.reportError(column, result);
        setStatus(column, Status.SUCCEED);

        this.reportError(column, "Done!");
        this.reportBytes(column, 0L, false);
        this.reportPercent(column, 0);
    }

}
