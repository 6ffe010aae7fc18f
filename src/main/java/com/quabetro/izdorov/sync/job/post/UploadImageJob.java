/*
 * Uploads locally stored attachment images of other examinations that are not yet synced, then
 * records the ids the server assigns. execute first builds a list of NewFile entries, each pairing
 * a local path, an upload URL and the file entity, for files that exist on disk. It sums their
 * sizes and gives the total to the shared image service before uploading the files one at a time.
 * Each successful upload writes the returned ids into the entity and marks it synced. A progress
 * broadcast of 100 is sent whether the job succeeds or fails, and notifyUI runs the optional
 * finish callback.
 */
package com.quabetro.izdorov.sync.job.post;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.TransactionTokenTO;
import com.quabetro.izdorov.model.dto.othertest.OtherTestAttachedFileTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.sync.job.Job;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UploadImageJob extends Job {
    private ImageType type;
    private SCallback finishJob;
    private TransactionTokenTO transactionToken;
    private OtherExaminationEntryE entry;
    private Context context;

    /**
     * Leaves context, entry and the callback null, so execute collects unsynced files across all
     * entries, sends no progress broadcast, and notifyUI does nothing.
     */
    public UploadImageJob(ImageType _type) {
        this.type = _type;
    }

    public UploadImageJob(ImageType _type, Context _context, OtherExaminationEntryE _entry, SCallback _finish) {
        this.type = _type;
        this.entry = _entry;
        this.context = _context;
        this.finishJob = _finish;
    }

    /**
     * Byte total of the files queued for upload. execute never resets it, so running the same
     * instance twice adds the second batch to the first.
     */
    private Long totalSize = 0L;

    @Override
    public int execute() {
        int result = 0;

        try {
            List<NewFile> files = new ArrayList<NewFile>();
            // Only IMAGE_OTHER_TESTS collects files. For any other type the list stays empty, the
            // image service gets a total of zero, and execute returns 0.
            if (this.type.equals(ImageType.IMAGE_OTHER_TESTS)) {

                List<OtherExaminationFileE> OTfiles = null;
                // With an entry, the entry is refreshed first and the query is limited to its
                // unsynced files. Without one, unsynced files of every entry are taken.
                if (entry != null) {
                    OtherExaminationEntryEDao.refreshWithoutSubCollections(entry);
                    OTfiles = OtherExaminationFileEDao.getAllUnsyncOEFilesByEntry(entry, true);
                } else {
                    OTfiles = OtherExaminationFileEDao.getAllUnsyncOEFiles(true);
                }
                if (OTfiles != null && OTfiles.size() > 0) {
                    for (OtherExaminationFileE file : OTfiles) {
                        // A new transaction token is fetched for every file, and each URL embeds
                        // its own token. For entry id 42 the URL is the server URL, the
                        // other-tests path, then /42/files?, the token parameter name, = and the
                        // token.
                        this.transactionToken = ServerServiceManager.getInstance().getTransactionTokenService().getTransactionToken();
                        String url = HPController.getServerUrl() + HPApplication.getInstance().getString(R.string.url_other_tests_items) + File.separator + file.getEntry().getEntryId() + File.separator + "files" + "?"
                                + HPApplication.getInstance().getString(R.string.transaction_token) + "=" + transactionToken.getTransactionToken();
                        NewFile newFile = new NewFile(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + this.type.getName() + File.separator + file.getName(), url, file);
                        File _file = new File(newFile.getFilePath());
                        // A file whose image is missing on disk is skipped: it adds nothing to
                        // totalSize and stays unsynced.
                        if (_file.exists()) {
                            this.totalSize += _file.length();
                            files.add(newFile);
                        }
                    }
                }
            }

            ServerServiceManager.getInstance().getImageService().setTotalSize(totalSize);
            ServerServiceManager.getInstance().getImageService().setUploadedFileSize(0L);
            for (NewFile file : files) {
                if (this.type.equals(ImageType.IMAGE_OTHER_TESTS)) {
                    // Uploads run in list order and stop at the first exception. Files already
                    // uploaded keep their new ids and synced mark, and the rest stay unsynced.
                    OtherTestAttachedFileTO fileTO = ServerServiceManager.getInstance().getImageService().uploadImage(file, this.type, this.context);
                    file.getFile().setFileId(fileTO.getId());
                    file.getFile().setGeneratedId(fileTO.getGeneratedId());

                    OtherExaminationFileEDao.update(file.getFile());
                    OtherExaminationFileEDao.markAsSync(file.getFile());
                }
            }

            return result;
        } catch (SocketTimeoutException e) {
            return 1001;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            return 200;
        } catch (SQLException e) {
            e.printStackTrace();
            return 400;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 202;
        } catch (JSONException e) {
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
        } finally {
            // The finally block runs after every return, including the catch returns, so listeners
            // of imageUpdateProgress see 100 once the job ends. Without a context nothing is sent.
            if (this.context != null) {
                Intent brIntent = new Intent("imageUpdateProgress");
                brIntent.putExtra("progress", 100);
                this.context.sendBroadcast(brIntent);
            }
        }
    }

    @Override
    public void notifyUI() {
        if (this.finishJob != null) {
            this.finishJob.run(null);
        }
    }

    /**
     * This is an inner class, so each instance is tied to the job that created it. getFile returns
     * the entity that receives the server ids after upload.
     */
    public class NewFile {
        private String filePath;
        private String url;
        private OtherExaminationFileE file;

        public NewFile(String _filePath, String _url, OtherExaminationFileE _file) {
            this.filePath = _filePath;
            this.url = _url;
            this.file = _file;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public OtherExaminationFileE getFile() {
            return file;
        }

        public void setFile(OtherExaminationFileE file) {
            this.file = file;
        }
    }
}
