/*
 * Downloads one image for a sync job and reports the result as an integer code. A constructor
 * stores the URL, target file name, image type and context through initData, and at most one of
 * two optional callbacks. execute passes these values to the image service of the inherited
 * serverManager and maps each failure to a numeric code. notifyUI then either runs the SCallback
 * directly or queues the CallbackEnum with CallbackManager.
 */
package com.quabetro.izdorov.sync.job.post;

import android.content.Context;
import android.util.Log;

import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class DownloadImageJob extends Job {

    private ImageType type;
    private SCallback sCallback;
    private CallbackEnum callback;
    private Context context;

    private String url;
    private String fileName;

    public DownloadImageJob(String _url, String _fileName, ImageType _type, SCallback _callback, Context _context) {
        initData(_url, _fileName, _type, _context);
        this.sCallback = _callback;
    }

    public DownloadImageJob(String _url, String _fileName, ImageType _type, CallbackEnum _callback, Context _context) {
        initData(_url, _fileName, _type, _context);
        this.callback = _callback;
    }

    public DownloadImageJob(String _url, String _fileName, ImageType _type, Context _context) {
        initData(_url, _fileName, _type, _context);
    }

    private void initData(String _url, String _fileName, ImageType _type, Context _context) {
        this.url = _url;
        this.fileName = _fileName;
        this.type = _type;
        this.context = _context;
    }

    @Override
    public int execute() {
        try {
            // Zero is the success code, returned only when downloadBitmap finishes without
            // throwing.
            int result = 0;

            Log.d("Download Image Job", "start");

            serverManager.getImageService().downloadBitmap(this.url, this.fileName, this.type, context);

            Log.d("Download Image Job", "finish");

            return result;
        } catch (SocketTimeoutException e) {
            return 1001;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            return 200;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 202;
        } catch (IOException e) {
            e.printStackTrace();
            return 201;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            return 202;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return 101;
        } catch (OfflineModeException e) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return 100;
        }
    }

    /**
     * execute reads url and fileName when it runs, so these setters only take effect if they are
     * called before the job executes.
     */
    public void setImageUrl(String _url) {
        this.url = _url;
    }
    public void setFileName(String _fileName) {
        this.fileName = _fileName;
    }

    @Override
    public void notifyUI() {
        // Each constructor sets at most one callback. If neither is set, as with the four-argument
        // constructor, nothing is notified.
        if (this.sCallback != null) {
            this.sCallback.run(null);
        } else if (callback != null) {
            CallbackManager.getInstance().addCallback(callback);
        }
    }
}
