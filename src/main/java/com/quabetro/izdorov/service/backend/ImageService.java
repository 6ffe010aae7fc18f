/*
 * Moves images between the server and a local image directory that has one subdirectory per
 * ImageType. When a Context is given, progress goes out as "imageUpdateProgress" broadcasts.
 * downloadBitmap streams an HTTP response into a "_"-prefixed file and renames it to the final
 * name only after the whole body has been read. uploadImage posts a file through a
 * progress-reporting entity and maps the server's JSON reply. Upload progress uses three fields:
 * totalSize and uploadedFileSize are set by the caller through the setters, while fileSize is set
 * for each upload.
 */
package com.quabetro.izdorov.service.backend;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.othertest.OtherTestAttachedFileTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.OTContentType;
import com.quabetro.izdorov.service.CustomInputStreamEntity;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.sync.job.post.UploadImageJob;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageService extends ServerConnectorService {
    /**
     * Length in bytes of the file being uploaded. uploadImage sets it before sending, and the
     * progress listener reads it.
     */
    private Long fileSize;
    /**
     * Total bytes of all files in an upload batch, used as the divisor for the overall percentage.
     * It must be non-null before uploadImage runs with a Context, because unboxing null in the
     * listener would throw NullPointerException.
     */
    private Long totalSize;
    /**
     * Bytes of the batch's files that have already finished uploading. The listener adds fileSize
     * once the current file's own percentage reaches 100. Like totalSize, it must be non-null when
     * a Context is passed.
     */
    private Long uploadedFileSize;

    /**
     * Reads url in 1024-byte chunks into <images>/<type name>/_fileName and then renames it to
     * fileName. It broadcasts -1 after connecting, a percentage after each chunk, and 100 in
     * finally, which runs on success, cancel and failure alike. MalformedURLException and
     * IOException come out wrapped in ServerConnectionException.
     */
    public void downloadBitmap(final String url, final String fileName, final ImageType imageType, final Context context) throws ServerConnectionException,
            IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        // Both checks run before any connection is opened.
        isOfflineMode();
        checkInternetConnection();

        final int IO_BUFFER_SIZE = 1024;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        OutputStream out = null;
        String dirName = null;
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int total = 0;
        byte[] data = new byte[IO_BUFFER_SIZE];


        try {
            urlConnection = connectToUrl(url);
            if (context != null) {
                Intent intent = new Intent("imageUpdateProgress");
                // -1 is sent before any byte is read, so receivers can tell it apart from a real 0
                // to 100 percentage.
                intent.putExtra("progress", -1);
                context.sendBroadcast(intent);
            }

            // getContentLength returns -1 when the server sends no length. The percentage below
            // then turns negative: 1024 bytes read gives (1024 / -1) * 100 = -102400.
            final int imageSize = urlConnection.getContentLength();
            int count;
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);


            if (in != null) {
                // mkdirs also creates any missing parent directories of the type subdirectory.
                dirName = com.quabetro.izdorov.service.FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + imageType.getName();
                File file = new File(dirName);

                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            File file1 = null;
            if (dirName != null) {
                // Bytes go to a "_"-prefixed name, so a complete image appears under fileName only
                // through the rename after the loop.
                file1 = new File(dirName, "_" + fileName);
                out = new FileOutputStream(file1);
            } else {
                return;
            }

            while ((count = in.read(data)) != -1) {
                // A cancelled download leaves the partial "_" file in place
                if (HPRuntimeModel.getInstance().isDownloadCancel()) {
                    // The flag is reset so the next download is not cancelled at once. The finally
                    // block still closes the streams and broadcasts 100.
                    HPRuntimeModel.getInstance().setDownloadCancel(false);
                    return;
                }

                total += count;
                // The float cast avoids integer division, which would give 0 until the end. For
                // example, 1024 of 4096 bytes gives (1024f / 4096) * 100 = 25.
                int progress = (int) ((float) total / imageSize * 100);
                if (context != null) {
                    Intent intent = new Intent("imageUpdateProgress");
                    intent.putExtra("progress", progress);
                    intent.putExtra("image_size", imageSize);
                    context.sendBroadcast(intent);
                }

                out.write(data, 0, count);
            }
            // Flushing before the rename makes sure every byte written is handed to the file.
            out.flush();

            Log.i("TOTAL", String.valueOf(total));
            File file2 = new File(dirName, fileName);
            file1.renameTo(file2);
        } catch (final MalformedURLException e) {
            Log.e("Image", "Url parsing was failed: " + url);
            throw new ServerConnectionException(e);
        } catch (final IOException e) {
            Log.d("Image", url + " does not exists");
            throw new ServerConnectionException(e);
        } catch (OutOfMemoryError e) {
            Log.w("Image", "Out of memory!!!");
            throw e;
        } finally {
            // Cleanup exceptions are printed and swallowed so they cannot replace an exception
            // already leaving the try block.
            try {
                if (out != null) {
                    out.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (context != null) {
                    Intent intent = new Intent("imageUpdateProgress");
                    intent.putExtra("progress", 100);
                    // The final broadcast pairs progress 100 with image_size 100, whatever the
                    // real size was.
                    intent.putExtra("image_size", 100);
                    context.sendBroadcast(intent);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(getClass().getSimpleName(), "finisned");
    }

    /**
     * Opens the connection with the session token from HPModel under a header named by a string
     * resource, and asks for keep-alive. It connects right away so the caller can read the content
     * length and the input stream.
     */
    private static HttpURLConnection connectToUrl(String url) throws MalformedURLException, IOException {
        Log.v("Image", "Starting loading image by URL: " + url);
        URL ulrn = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) ulrn.openConnection();
        connection.setDoInput(true);
        connection.setRequestProperty(
                ResourceManager.getStringValue(R.string.settinge_header_token),
                HPModel.getInstance().getToken());
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.connect();
        return connection;
    }

    /**
     * Finds <images>/<type name>/<entity name> for newFile's file entity. If that file does not
     * exist, it returns null without sending anything. Otherwise it posts the raw file with token
     * auth, a filename header and a content type chosen from the file name, and maps the reply's
     * "WSOtherTestAttachedFileTO" member.
     */
    public OtherTestAttachedFileTO uploadImage(final UploadImageJob.NewFile newFile, final ImageType imageType, final Context context)
            throws OfflineModeException, InternetMissingConnectionException, ServerConnectionException, HttpResponceException, IllegalStateException, IOException, JSONException {
        isOfflineMode();
        checkInternetConnection();
        // A new DefaultHttpClient is created for each call.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(newFile.getUrl());
        OtherExaminationFileE otherExaminationFileE = newFile.getFile();

        try {
            final File file = new File(com.quabetro.izdorov.service.FileManagerService.getInstance().getAbsolutePathToImages() + File.separator
                    + imageType.getName() + File.separator + otherExaminationFileE.getName());

            if (file.exists()) {
                CustomInputStreamEntity inputStreamEntity = new CustomInputStreamEntity(new FileInputStream(file), file.length(),
                        new CustomInputStreamEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                if (context != null) {
                                    Intent intent = new Intent("imageUpdateProgress");
                                    // Overall percentage over the batch. For example, totalSize
                                    // 2000, uploadedFileSize 500 and num 750 give (1250 / 2000) *
                                    // 100 = 62.
                                    int progress = (int) ((float) (uploadedFileSize + num) / (float) totalSize * 100);
                                    intent.putExtra("progress", progress);
                                    // Percentage of this file alone. With fileSize 500 and num 500
                                    // it is 100, so 500 is added to uploadedFileSize and later
                                    // files count from there. This happens only when a Context is
                                    // present.
                                    int progress2 = (int) ((float) num / (float) fileSize * 100);
                                    if (progress2 == 100)
                                        uploadedFileSize += fileSize;

                                    context.sendBroadcast(intent);
                                }
                            }
                        });
                // addTokenAuth is inherited, and the request it returns is the one that gets sent.
                httpPost = addTokenAuth(httpPost);
                httpPost.addHeader(HPApplication.getInstance().getResources().getString(R.string.settinge_header_disposition),
                        "filename=\"" + otherExaminationFileE.getName() + "\"");

                inputStreamEntity.setContentType(OTContentType.getContentType(otherExaminationFileE.getName()).getValue());
                // fileSize is set here, before execute sends the body that drives the listener.
                fileSize = inputStreamEntity.getContentLength();
                httpPost.setEntity(inputStreamEntity);

                InputStream inputStreamResp = httpClient.execute(httpPost).getEntity().getContent();
                String response = convertStreamToString(inputStreamResp);
                JSONObject jObject = new JSONObject(response);
                // getJSONObject throws JSONException if the wrapper key is missing, and the
                // exception leaves this method since it is declared and not caught.
                jObject = jObject.getJSONObject("WSOtherTestAttachedFileTO");
                return JsonUtil.getBuilder().fromJson(jObject.toString(), OtherTestAttachedFileTO.class);
            }
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is an IOException, so it must be caught first. Here it
            // is only reported, and the method goes on to return null.
            ExceptionManager.processServerException(e);
        } catch (ClientProtocolException e) {
            // ClientProtocolException is also an IOException, caught ahead of the general case. An
            // empty authentication challenge calls interruptSession once if no session interrupt
            // is already flagged, and then null is returned. If one is already flagged, the
            // exception is reported and rethrown.
            if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty")) {
                if (!HPModel.getInstance().getIsInterruptSession())
                    interruptSession();
                else {
                    ExceptionManager.processServerException(e);
                    throw e;
                }
            } else {
                ExceptionManager.processServerException(e);
                throw e;
            }
        } catch (IOException e) {
            // All other IOExceptions are reported and rethrown.
            ExceptionManager.processServerException(e);
            throw e;
        }
        // Reached when the file does not exist, or after the swallowed encoding and authentication
        // cases.
        return null;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    /**
     * Set before an upload batch that reports progress, together with setUploadedFileSize, usually
     * to 0.
     */
    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getUploadedFileSize() {
        return uploadedFileSize;
    }

    public void setUploadedFileSize(Long uploadedFileSize) {
        this.uploadedFileSize = uploadedFileSize;
    }
}
