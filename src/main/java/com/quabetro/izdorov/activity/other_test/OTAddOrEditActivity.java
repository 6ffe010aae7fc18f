/*
 * Provides the screen for creating or editing an "other examination" entry with a title, comment,
 * category, date and attached files. onCreate reads edit mode from the runtime model; refreshData
 * then loads the categories and, in edit mode, the entry's files on a background task, queues
 * downloads for image files missing on disk and rebuilds the section container. Attachments come
 * from the camera or a picker through onActivityResult and are kept in the images list the gallery
 * adapter also receives. Saving writes the entry and, when online, queues delete, post and upload
 * sync jobs whose finishing callback closes the screen, while a broadcast receiver drives the
 * upload progress dialog.
 */
package com.quabetro.izdorov.activity.other_test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.WheelDialogOTActivity;
import com.quabetro.izdorov.activity.other.AddOrEditTestActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.OTImageAdapter;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationBitmap;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherEaminationDataJob;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherExaminationFilesJob;
import com.quabetro.izdorov.sync.job.post.DownloadImageJob;
import com.quabetro.izdorov.sync.job.post.UploadImageJob;
import com.quabetro.izdorov.sync.job.post.other.PostCreateOrUpdateUnsyncOtherExaminationDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ImageUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * isEditMode, selectDate, typeSection, dateSection, their callbacks and sc are inherited from
 * AddOrEditTestActivity and are read and assigned here.
 */
public class OTAddOrEditActivity extends AddOrEditTestActivity {

    private TextView pictureText;
    private EditText testName;
    private EditText comment;
    private ImageView picture;
    private LinearLayout deleteButton;
    private LinearLayout container;
    private LinearLayout deleteLayout;
    private Gallery gallery;
    private List<OtherExaminationCategoryLocE> locCategoryList;
    private OtherExaminationCategoryLocE selectOTCategoryLoc;
    private OtherExaminationEntryE selectOTEntry;
    /**
     * Index 0 is always a placeholder with a null path that opens the add dialog when tapped;
     * after it come the edited entry's files and any new attachments. Deleting one sets it
     * inactive rather than taking it out of this list.
     */
    private ArrayList<OtherExaminationBitmap> images = new ArrayList<>();
    /**
     * Filled by initData with the edited entry's image files that have a server file id but no
     * local copy; updateFiles queues one download per element.
     */
    private ArrayList<OtherExaminationFileE> filesForUpdate = new ArrayList<>();
    private OTImageAdapter imgAdapter;
    /**
     * Path shown in the preview, so a second tap on the same gallery item does not decode the
     * image again.
     */
    private String lastViewedImagePath = null;

    /**
     * Request codes for the camera and the picker; code 1 is used for the category wheel dialog.
     */
    private static final int TAKE_PHOTO = 123;
    private static final int IMAGE_PICKER = 124;
    /**
     * Holds the camera's target file, or the picked file's path, between launching the activity
     * and handling its result; being static, it is shared by every instance of this screen.
     */
    private static String imagePath;
    /**
     * Size requested from ImageManager.loadBitmap when a gallery item is previewed.
     */
    private static final int targetW = 300;
    private static final int targetH = 300;
    private ProgressDialog progressDialog;
    private BroadcastReceiver rec;
    /**
     * Set once a download completes; after that initData stops collecting files and refreshData
     * stops calling updateFiles.
     */
    private boolean isUpdateFiles = false;
    /**
     * Set as soon as a save starts and cleared only when validation fails; while it is true, back
     * presses are ignored and further save presses skip straight to hiding the keyboard.
     */
    private boolean isSave = false;

    private SCallback deleteCallback;
    private SCallback finishJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and isEditMode are set before super.onCreate. gallery and deleteCallback are
        // assigned only in initComponents and initListeners, so the adapter setup below relies on
        // super.onCreate having called both.
        setContentView(R.layout.screen_ot_add_or_edit);

        isEditMode = HPRuntimeModel.getInstance().getTestIsEditMode();
        setTitle(isEditMode ? R.string.edit_other_test : R.string.add_other_test);
        super.onCreate(savedInstanceState);

        // Nothing is loaded when the application reports that it has been terminated, so the
        // gallery has no adapter in that case.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            // The adapter is built over the same images list that initData later clears and
            // refills.
            imgAdapter = new OTImageAdapter(this, images, deleteCallback);
            gallery.setAdapter(imgAdapter);

            refreshData();
        }
    }

    /**
     * Queues a low-priority download for each edited entry's image that is missing on disk. Each
     * completion sets isUpdateFiles and redraws the gallery, so later reloads do not queue the
     * same files again.
     */
    private void updateFiles() {
        for (OtherExaminationFileE file : filesForUpdate) {
            // The download URL is the server URL, the other-tests files path, a separator and the
            // file id, e.g. id 42 gives "<server><files path>/42"; the file is saved under its own
            // name in the other-tests image type.
            SyncManager.getInstance().addJob(new DownloadImageJob(new StringBuilder(String.valueOf(HPController.getServerUrl()))
                    .append(getResources().getString(R.string.url_other_tests_files)).append(File.separator).append(file.getFileId())
                    .toString(), file.getName(), ImageType.IMAGE_OTHER_TESTS, new SCallback() {
                @Override
                public void run(Object result) {
                    // The download callback may arrive off the main thread; the gallery is a view,
                    // so it is posted to the application handler. Only the gallery is redrawn, so
                    // attachments added or removed meanwhile stay.
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isUpdateFiles = true;
                            imgAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }, null), Priority.LOW);
        }
    }

    @Override
    public void initComponents() {
        container = (LinearLayout)findViewById(R.id.container);
        deleteLayout = (LinearLayout)findViewById(R.id.delete_layout);
        deleteButton = (LinearLayout)findViewById(R.id.delete_button);
        testName = (EditText)findViewById(R.id.name);
        comment = (EditText)findViewById(R.id.comment);
        gallery = (Gallery)findViewById(R.id.gallery);
        picture = (ImageView)findViewById(R.id.picture);
        pictureText = (TextView)findViewById(R.id.picture_text);

        // The dialog starts indeterminate, cannot be cancelled by the user and hides the numeric
        // counter through the null number format; the receiver switches it to a determinate bar
        // once a progress value arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.horizontal_progress_bar_blue));
        progressDialog.setMessage(getResources().getString(R.string.ot_uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);

        initBrodcast();
    }

    private void initBrodcast() {
        // Each "imageUpdateProgress" broadcast shows the dialog if hidden; a negative progress
        // keeps it indeterminate, values from 0 set the bar.
        rec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the "progress" int from the extras; a broadcast without extras would fail
                // on getExtras().
                int progress = intent.getExtras().getInt("progress");
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                int max = 100;
                if (progress > -1) {
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress(progress);
                    // At exactly 100 the bar is reset to 0, the dialog is cancelled and returned
                    // to indeterminate, ready for the next upload.
                    if (progress == max) {

                        progressDialog.setProgress(0);
                        progressDialog.cancel();

                        progressDialog.setIndeterminate(true);
                        rec.clearAbortBroadcast();
                    }
                }
            }
        };
        // Registered once per activity from initComponents and unregistered in onDestroy.
        registerReceiver(rec, new IntentFilter(new IntentFilter("imageUpdateProgress")));
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // The database reads in initData run in doInBackground; all view work happens in
        // onPostExecute on the main thread.
        new HPAsyncTask(this) {
            @Override
            protected Object doInBackground(Object... params) {
                initData();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The missing-file downloads are queued only on the first load; a reload after a
                // finished download skips this step.
                if (!isUpdateFiles) {
                    updateFiles();
                }
                // Hands the reloaded list back to the adapter and redraws before the sections are
                // rebuilt.
                imgAdapter.setImageBitmaps(images);
                imgAdapter.notifyDataSetChanged();

                initSections();

                addAllSections();

                // The container is emptied first so that a repeated refresh replaces the section
                // layout instead of stacking a second copy.
                container.removeAllViews();

                container.addView(sc.getFullLayout(true));

                super.onPostExecute(result);
            }
        }.execute();
    }

    private void initData() {
        try {
            // Emptied first so a reload does not duplicate the placeholder or the entry's files.
            images.clear();
            locCategoryList = (ArrayList<OtherExaminationCategoryLocE>) OtherExaminationCategoryLocEDao.getAllItems(HPModel.getInstance().getLocaleType());
            // Defaults the date to today; edit mode overwrites it with the entry's date below.
            selectDate = DateUtil.initDate(new Date());
            if (locCategoryList != null && locCategoryList.size() > 0) {
                // The TreeSet orders the categories by their natural ordering and drops any that
                // compare equal; the set is stored in the runtime model.
                HPRuntimeModel.getInstance().setOtherTestCategoryTypeLocSet(new TreeSet<>(locCategoryList));
                if (!isEditMode) {
                    // In add mode the first category whose trimmed name equals the localized
                    // default category string is preselected; if none matches, selectOTCategoryLoc
                    // stays unchanged.
                    for (OtherExaminationCategoryLocE locCategory : HPRuntimeModel.getInstance().getOtherTestCategoryTypeLocSet()) {
                        if (locCategory.getName() != null && locCategory.getName().trim().equals(getString(R.string.ot_def_category))) {
                            selectOTCategoryLoc = locCategory;
                            HPRuntimeModel.getInstance().setSelectOTCategoryLocForAddOrEdit(selectOTCategoryLoc);
                            break;
                        }
                    }
                }
            }
            // The placeholder is added before any file so it stays at position 0.
            images.add(new OtherExaminationBitmap(null, false));
            if(isEditMode) {
                selectOTEntry = HPRuntimeModel.getInstance().getSelectOtherExEntry();
                // The localized category is looked up from the entry's category and the current
                // locale, then stored in the runtime model as the screen's selection.
                selectOTCategoryLoc = OtherExaminationCategoryLocEDao.getCategoryByParent(selectOTEntry.getCategory(),
                        HPModel.getInstance().getLocaleType());
                selectDate = selectOTEntry.getDate();
                HPRuntimeModel.getInstance().setSelectOTCategoryLocForAddOrEdit(selectOTCategoryLoc);
                if (selectOTEntry != null && selectOTEntry.getFiles() != null) {
                    for (OtherExaminationFileE file : selectOTEntry.getFiles()) {
                        String fileName = file.getName();
                        String filePath = new StringBuilder(String.valueOf(FileManagerService.getInstance().getAbsolutePathToImages()))
                                .append(File.separator).append(ImageType.IMAGE_OTHER_TESTS.getName())
                                .append(File.separator).append(file.getName()).toString();
                        // A file counts as an image when its name contains one of the listed
                        // extensions, e.g. "scan.jpg" gives true and "report.pdf" gives false.
                        boolean isImage = (fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".jpeg")
                                || fileName.contains(".gif") || fileName.contains(".bmp"));
                        images.add(new OtherExaminationBitmap(filePath, fileName,
                                file.getId(), true, isImage));
                        // A file is queued for download only if no download has finished yet, it
                        // is an image, its expected local path does not exist and it has a server
                        // file id.
                        if (!isUpdateFiles && isImage && !new File(filePath).exists() && file.getFileId() != null) {
                            filesForUpdate.add(file);
                        }
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initSections() {
        // The type section shows the selected category name or an empty string; the date section
        // shows the formatted date or the "not selected" text. Taps go to the callbacks set in
        // initListeners.
        typeSection = new MetadataParamSpinnerTextSection(
                this, getResources().getString(R.string.lab_test_type),
                selectOTCategoryLoc != null && selectOTCategoryLoc.getName() != null ? selectOTCategoryLoc.getName() : "" , typeSectionCallback);
        dateSection = new MetadataParamSpinnerTextSection(
                this, getResources().getString(R.string.lab_test_date),
                selectDate == null ? getResources().getString(R.string.lab_test_not_selected)
                        : DateUtil.formatDate(selectDate, R.string.format_date_type4), dateSectionCallback);
        // Only in edit mode are the text fields filled from the entry and the delete row shown.
        if (isEditMode) {
            testName.setText(selectOTEntry.getTitle());
            comment.setText(selectOTEntry.getComment());
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 1 returns from the category wheel, which leaves its choice in the runtime
            // model; the type section is updated only if that choice has a name.
            if (requestCode == 1) {
                selectOTCategoryLoc = HPRuntimeModel.getInstance().getSelectOTCategoryLocForAddOrEdit();
                if (selectOTCategoryLoc != null && selectOTCategoryLoc.getName() != null) {
                    typeSection.updateData(selectOTCategoryLoc.getName());
                }
            }
            if (requestCode == TAKE_PHOTO) {
                // addPicture is queued on the application handler instead of being called directly
                // in this callback.
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        addPicture();
                    }
                });
            }
            if (requestCode == IMAGE_PICKER) {
                // The picked URI is resolved to a file path through the media DATA column; when
                // the query yields no cursor, the URI's own path is used.
                Uri pickedUri = data.getData();

                String[] medData = { MediaStore.Images.ImageColumns.DATA };
                Cursor picCursor = managedQuery(
                        pickedUri, medData, null, null, null);
                if (picCursor != null) {
                    int index = picCursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    picCursor.moveToFirst();
                    imagePath = picCursor.getString(index);
                }
                else {
                    imagePath = pickedUri.getPath();
                }

                File file = new File(imagePath);
                // Files larger than the configured maximum are rejected before any copy is made.
                if (file.length() > Constants.OTHER_TEST_MAX_FILE_SIZE) {
                    DialogUtils.createErrorDialog(this, R.string.dialog_er_ot_max_size);
                    return;
                }

                new HPAsyncTask(this, false) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // A path without a dot has no extension and is rejected below
                        int extensionIndex = imagePath.lastIndexOf(".");
                        // Example: "/x/scan.pdf" gives ".pdf", which is accepted; "/x/notes.txt"
                        // gives ".txt", so imagePath is cleared and FALSE is returned.
                        String fileExpansion = extensionIndex >= 0 ? imagePath.substring(extensionIndex) : "";
                        if (!fileExpansion.contains(".png") && !fileExpansion.contains(".jpg") && !fileExpansion.contains(".jpeg")
                                && !fileExpansion.contains(".gif") && !fileExpansion.contains(".bmp")
                                && !fileExpansion.contains(".pdf")) {
                            imagePath = null;
                            return Boolean.FALSE;
                        } else {
                            // imagePath is replaced by the result of transferBitmap for a new file
                            // of the same extension in the other-tests image folder.
                            imagePath = ImageUtils.transferBitmap(imagePath, ImageUtils.getNewFile(ImageType.IMAGE_OTHER_TESTS, fileExpansion).getPath());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // A non-null path adds the attachment; a FALSE result shows the
                        // invalid-file error. A null path with a null result shows nothing.
                        if (imagePath != null) {
                            addPicture();
                        } else if (Boolean.FALSE.equals(result)) {
                            DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.dialog_er_ot_invalid_file);
                        }
                    }
                }.execute();
            }
        }else if (requestCode == TAKE_PHOTO){
            // A cancelled or failed camera capture deletes the target file that was created before
            // the camera was launched.
            ImageManager.getInstance().deleteFile(imagePath);
        }
        // Every result except the category wheel undoes the increment made before launching the
        // camera or picker, never going below 1; e.g. 3 becomes 2 and 1 stays 1.
        if(requestCode != 1) {
            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() > 1 ? HPModel.getInstance().getActivitiesCount() - 1 : 1);
        }
    }

    private void addPicture() {
        // The path must have at least one character after its last slash; a path ending in "/"
        // adds nothing.
        if (imagePath.lastIndexOf("/") + 1 < imagePath.length()) {
            String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            boolean isImage = (fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".jpeg")
                    || fileName.contains(".gif") || fileName.contains(".bmp"));
            // New attachments are built without a server file id, using the name after the last
            // slash.
            OtherExaminationBitmap bitmap = new OtherExaminationBitmap(imagePath, fileName, true, isImage);

            // The bitmap goes into images, which the save step passes to HPController, and is
            // handed to the adapter as well.
            images.add(bitmap);

            imgAdapter.addItem(bitmap);
            imgAdapter.notifyDataSetChanged();
            // Moves the gallery selection to position 1, the first item after the placeholder.
            gallery.setSelection(1);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // Opens the category wheel with request code 1; the module constant tells the wheel
        // whether the screen is adding or editing.
        typeSectionCallback = new SCallback() {
            @Override
            public void run(Object result) {
                Intent labAnalysisTypeIntent = new Intent((OTAddOrEditActivity.this), WheelDialogOTActivity.class);
                HPRuntimeModel.getInstance().setSelectModuleForWheel(isEditMode ? Constants.MODULE_OT_EDIT : Constants.MODULE_OT_ADD);
                startActivityForResult(labAnalysisTypeIntent, 1);
            }
        };

        deleteCallback = new SCallback() {
            @Override
            public void run(final Object result) {
                DialogUtils.createAlertDialog(OTAddOrEditActivity.this, R.string.ot_test_image_dialog_title,
                        R.string.ot_delete_image_dialog_text, R.string.ot_delete_dialog_positive_btn,
                        R.string.ot_dialog_negative_btn, new Runnable() {
                            @Override
                            public void run() {
                                // The adapter passes the item's inner id; every bitmap with that
                                // id is set inactive and the adapter drops it. A null result skips
                                // this step but still clears the preview.
                                if(result != null) {
                                    int innerId = (Integer) result;
                                    for (OtherExaminationBitmap bitmap : images) {
                                        if (bitmap.getInnerId() == innerId) {
                                            images.get(images.indexOf(bitmap)).setActive(false);
                                        }
                                    }
                                    imgAdapter.removeItem(innerId);
                                }

                                lastViewedImagePath = null;
                                pictureText.setVisibility(View.VISIBLE);
                                picture.setImageBitmap(null);
                                picture.setVisibility(View.GONE);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
            }
        };

        // Runs when the upload job ends or, offline, right after saving; it is posted to the
        // application handler so the cache clear, result and finish happen on the main thread.
        finishJob = new SCallback() {
            @Override
            public void run(Object result) {
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ImageManager.getInstance().clearCache();
                        // Resets the activity counter to 1 before this screen closes.
                        HPModel.getInstance().setActivitiesCount(1);
                        setResult(Activity.RESULT_OK);
                        OTAddOrEditActivity.this.finish();
                    }
                });
            }
        };

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.createAlertDialog(OTAddOrEditActivity.this,
                        R.string.ot_test_dialog_title, R.string.ot_delete_dialog_text,
                        R.string.ot_delete_dialog_positive_btn, R.string.ot_dialog_negative_btn,
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An entry without a server id is deleted with its children;
                                    // one that has an id is only flagged inactive and updated. The
                                    // delete sync job is queued in both cases.
                                    if (selectOTEntry.getEntryId() == null) {
                                        OtherExaminationEntryEDao.deleteCascade(selectOTEntry);
                                    } else {
                                        selectOTEntry.setIsActive(false);
                                        OtherExaminationEntryEDao.update(selectOTEntry);
                                    }

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                SyncManager.getInstance().addJob(
                                        new DeleteUnsyncOtherEaminationDataJob(), Priority.LOW);
                                HPController.hiddenKeyboard(OTAddOrEditActivity.this);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
                // Only available items react. An item with a path is previewed; the placeholder,
                // whose path is null, clears the preview and opens the add dialog.
                final OtherExaminationBitmap item = imgAdapter.getItem(position);
                if (item.isAvailable()) {
                    if (item.getImagePath() != null) {
                        // The bitmap is loaded only when the tapped path differs from the one
                        // already shown.
                        if (lastViewedImagePath == null || !lastViewedImagePath.equals(item.getImagePath())) {
                            ImageManager.getInstance().loadBitmap(item.getImagePath(), picture, targetW, targetH, false);
                            lastViewedImagePath = item.getImagePath();
                            picture.setVisibility(View.VISIBLE);
                            pictureText.setVisibility(View.GONE);
                            imgAdapter.setSelectItem(item);
                            imgAdapter.notifyDataSetChanged();
                        }
                    } else {
                        pictureText.setVisibility(View.VISIBLE);
                        picture.setImageBitmap(null);
                        lastViewedImagePath = null;
                        picture.setVisibility(View.GONE);
                        imgAdapter.setSelectItem(null);
                        imgAdapter.notifyDataSetChanged();
                        // The add dialog opens only while the adapter holds fewer than six items,
                        // the placeholder included; otherwise the max-files error is shown.
                        if(imgAdapter.getCount() < 6) {
                            DialogUtils.createAddImagePicker(OTAddOrEditActivity.this, getString(R.string.ot_dialog_title), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The counter is raised before the picker starts and
                                            // lowered again in onActivityResult.
                                            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() + 1);
                                            Intent pickIntent = new Intent();
                                            pickIntent.setType("image/*");
                                            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), IMAGE_PICKER);
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() + 1);
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The target file is created first and its path kept
                                            // in imagePath, so onActivityResult can add it or
                                            // delete it.
                                            File imageFile = ImageUtils.getNewFile(ImageType.IMAGE_OTHER_TESTS);

                                            imagePath = imageFile.getPath();
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                            startActivityForResult(intent, TAKE_PHOTO);
                                        }
                                    });
                        }else {
                            DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.dialog_er_ot_max_files);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getMenuId() {
        // Returns 1600 in edit mode and 1700 in add mode.
        return isEditMode ? 1600 : 1700;
    }

    @Override
    public void onBackPressed() {
        // Without a save, attachments whose file name has no file row in the database are deleted
        // from the other-tests folder on a background task while the screen closes.
        if(!isSave) {
            new HPAsyncTask(this, false) {
                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        for (OtherExaminationBitmap bitmap : images) {
                            if(bitmap.getFileName() != null && !OtherExaminationFileEDao.isExistFilesFindByFileName(bitmap.getFileName())) {
                                ImageManager.getInstance().deleteFile(new StringBuilder(String.valueOf(FileManagerService.getInstance().getAbsolutePathToImages()))
                                        .append(File.separator).append(ImageType.IMAGE_OTHER_TESTS.getName())
                                        .append(File.separator).append(bitmap.getFileName()).toString());
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
            // The image cache is cleared and the activity finished right away, without waiting for
            // the deletion task.
            ImageManager.getInstance().clearCache();
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void saveOrUpdateButtonAction() {
        super.saveOrUpdateButtonAction();
        if(!isSave) {
            // isSave is set before validation so repeated presses cannot start a second save; each
            // validation failure sets it back to false.
            isSave = true;
            if(testName.getText() != null && testName.getText().length() > 0) {
                // Besides a title, either a comment or an attachment is required; an adapter count
                // of 1 means only the placeholder is present.
                if ((comment.getText() != null && comment.getText().length() > 0) || imgAdapter.getCount() > 1) {
                    new HPAsyncTask(this, false) {
                        @Override
                        protected Object doInBackground(Object... params) {
                            // Add mode creates a fresh entry and lets HPController create it with
                            // its files; edit mode rebuilds the file list through
                            // createOteherExaminationFiles and updates the entry row.
                            if (!isEditMode) {
                                selectOTEntry = new OtherExaminationEntryE();
                                selectOTEntry = setData(selectOTEntry);
                                HPController.createOteherExamination(selectOTEntry, images);
                                HPRuntimeModel.getInstance().setSelectOtherTestDate(selectDate);
                            } else {
                                selectOTEntry = setData(selectOTEntry);

                                selectOTEntry.setFiles(HPController.createOteherExaminationFiles(selectOTEntry, images, true));
                                // In edit mode the shared selected date is replaced only if one
                                // was already set.
                                if (HPRuntimeModel.getInstance().getSelectOtherTestDate() != null) {
                                    HPRuntimeModel.getInstance().setSelectOtherTestDate(selectDate);
                                }
                                try {
                                    OtherExaminationEntryEDao.update(selectOTEntry);
                                } catch (SQLException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // Online, the file-delete, data-post and image-upload jobs are queued
                            // in that order and the upload job gets finishJob; offline, finishJob
                            // runs at once.
                            if (HPModel.getInstance().getIsOnlineMode()) {
                                SyncManager.getInstance().addJob(new DeleteUnsyncOtherExaminationFilesJob(), Priority.LOW);
                                SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncOtherExaminationDataJob(), Priority.LOW);
                                SyncManager.getInstance().addJob(new UploadImageJob(ImageType.IMAGE_OTHER_TESTS, OTAddOrEditActivity.this, selectOTEntry, finishJob), Priority.LOW);
                            } else {
                                if (finishJob != null) {
                                    finishJob.run(null);
                                }
                            }
                        }
                    }.execute();
                } else {
                    DialogUtils.createErrorDialog(this, R.string.dialog_er_ot_comm_and_att);
                    isSave = false;
                    return;
                }
            } else {
                DialogUtils.createErrorDialog(this, R.string.dialog_er_ot_test_name);
                isSave = false;
                return;
            }
        }
        // Reached after a successful start of saving and also when a save is already running;
        // failed validation returns before it.
        HPController.hiddenKeyboard(this);
    }

    /**
     * Copies the title, comment, selected category and date into the entry; selectOTCategoryLoc
     * must be non-null here.
     */
    private OtherExaminationEntryE setData(OtherExaminationEntryE entry) {
        entry.setTitle(testName.getText().toString());
        entry.setCategory(selectOTCategoryLoc.getOtherExaminationCategory());
        entry.setComment(comment.getText().toString());
        entry.setDate(selectDate);
        return entry;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initBrodcast.
        unregisterReceiver(rec);
        super.onDestroy();
    }
}
