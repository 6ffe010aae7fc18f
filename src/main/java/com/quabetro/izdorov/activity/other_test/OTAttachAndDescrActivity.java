/*
 * Shows the files and comment of the other-examination entry held in HPRuntimeModel, one at a
 * time, with a toolbar of icons to pick an item and arrows to step through them. The first global
 * layout pass calls refreshData, which loads the entry and its files on a background task into
 * ZoomData; setData and addToolBar then build the toolbar and select the first item. Selecting a
 * file goes through checkPicture, which either queues a download whose callback refreshes again,
 * or reloads in update mode to decode the bitmap and fit it to the container. Files that exist but
 * do not decode are handed to an external PDF viewer. The isUpdateImages flag chooses the
 * refreshData branch, and the static isNeedUpadate flag limits layout-triggered reloads to one per
 * request.
 */
package com.quabetro.izdorov.activity.other_test;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.OTContentType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.other.othertest.ZoomData;
import com.quabetro.izdorov.model.other.othertest.ZoomImage;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.DownloadImageJob;
import com.quabetro.izdorov.utils.ImageUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Other tests attach files and discription.
 */
public class OTAttachAndDescrActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * View ids of the toolbar icons: image i gets imagePrefix + i and the description icon gets
     * descrPrefix, so id minus imagePrefix gives the index into images, and id below descrPrefix
     * marks an image icon while there are fewer than 1000 images.
     */
    static final int descrPrefix = 3000;
    static final int imagePrefix = 2000;
    private TextView fileName;
    private TextView title;
    private LinearLayout descriptionContainerLayout;

    /**
     * matrix is the live transform applied to zoomImage; savedMatrix is its snapshot at the start
     * of a gesture, and each move event rebuilds matrix from that snapshot instead of adding to
     * the previous move.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * Current touch gesture state, set on finger down and cleared on finger up.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private int mode = NONE;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the pinch started; the zoom factor is the current spacing divided by
     * this.
     */
    private float oldDist = 1f;
    /**
     * Fit-to-container scale from alignPicture, also used as the smallest scale a pinch may reach.
     */
    private float kT;
    /**
     * Container size (c) and decoded bitmap size (p), set in alignPicture and read by the gesture
     * clamping.
     */
    private int cWidth;
    private int cHeight;
    private int pWidth;
    private int pHeight;

    /**
     * Displayed picture size when the pinch began, used to clamp the scale.
     */
    private float oldWidth;
    private float oldHeight;
    private FrameLayout container;
    private LinearLayout toolBar;
    private EditText descriptionContainer;
    private View currentImage;
    private View nextImage;
    private List<ZoomImage> images = new LinkedList<ZoomImage>();
    private ZoomData data;
    private OtherExaminationEntryE otherExaminationEntry;
    private String description;
    private LinkedList<ImageView> imageList = new LinkedList<ImageView>();
    private Bitmap picture;
    private LinearLayout arrowLeft;
    private LinearLayout arrowRight;
    private LinearLayout bottomBar;
    private LinearLayout noAvailableLayout;
    private ProgressDialog progressDialog;
    private SCallback updateImage;
    /**
     * When true, the next refreshData only redecodes the selected image; when false, it reloads
     * everything from the database.
     */
    private boolean isUpdateImages = false;
    private ViewTreeObserver vto;
    private ImageView zoomImage;
    private boolean isDescrChecked;
    private BroadcastReceiver rec;
    /**
     * Static, so it outlives the instance; set in onCreate and onConfigurationChanged and cleared
     * by the first layout pass that acts on it.
     */
    private static volatile boolean isNeedUpadate = true;

    /**
     * PDF
     */
    private static final int R_CODE_PDF = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.section_zoom_image);
        super.onCreate(savedInstanceState);

        // Only when the app was not terminated: request a reload on the next layout, restore
        // whether the description is preselected, and clear the open-viewer flag so a PDF can be
        // launched again.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            isNeedUpadate = true;
            isDescrChecked = HPRuntimeModel.getInstance().isDescrChecked();
            HPRuntimeModel.getInstance().setOpenActivity(false);
        }
    }

    @Override
    public void initComponents() {
        zoomImage = (ImageView) findViewById(R.id.zoom_image);
        title = (TextView) findViewById(R.id.title);
        fileName = (TextView) findViewById(R.id.file_name);
        descriptionContainer = (EditText) findViewById(R.id.container_log);
        descriptionContainerLayout = (LinearLayout) findViewById(R.id.container_log_layout);
        container = (FrameLayout) findViewById(R.id.container);
        toolBar = (LinearLayout) findViewById(R.id.tool_bar);
        arrowLeft = (LinearLayout) findViewById(R.id.arrow_left);
        arrowRight = (LinearLayout) findViewById(R.id.arrow_right);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        noAvailableLayout = (LinearLayout) findViewById(R.id.no_available);

        // Starts indeterminate; the progress broadcast switches it to a determinate bar once real
        // progress arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.horizontal_progress_bar_blue));
        progressDialog.setMessage(this.getResources().getString(R.string.downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        // Kept so initListeners can register the layout listener; initComponents must therefore
        // run before initListeners, which also uses the dialog and arrow views set here.
        vto = container.getViewTreeObserver();
        initBrodcast();
    }

    /**
     * Drives the progress dialog from "imageUpdateProgress" broadcasts carrying "progress" and
     * "image_size".
     */
    private void initBrodcast() {
        rec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent i) {
                int progress = i.getExtras().getInt("progress");
                int max = i.getExtras().getInt("image_size");

                // Any broadcast shows the dialog; a negative progress keeps it indeterminate.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                if (progress > -1) {
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress(progress);
                    // Reaching the size ends the download, e.g. progress 100 with image_size 100
                    // resets the bar, cancels the dialog and sets it back to indeterminate for the
                    // next download.
                    if (progress == max) {
                        progressDialog.setProgress(0);
                        progressDialog.cancel();
                        progressDialog.setIndeterminate(true);
                        OTAttachAndDescrActivity.this.rec.clearAbortBroadcast();
                    }
                }
            }
        };

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(rec, new IntentFilter(new IntentFilter("imageUpdateProgress")));
    }

    /**
     * Expects a ZoomData; any other type fails on the cast. Replaces the image list and
     * description, then rebuilds the toolbar, which also selects and loads the first item.
     */
    public void setData(Object data) {
        images = ((ZoomData) data).getImages();
        description = ((ZoomData) data).getDescription();
        addToolBar();
    }

    /**
     * Handles pan and pinch on zoomImage; the cast requires the view to be an ImageView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // ACTION_MASK strips the pointer index so second-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A pinch starts only when the fingers are more than 10 px apart, which keeps the
                // later ratio newDist / oldDist from swinging wildly on a tiny base distance.
                if (oldDist > 10f) {
                    float values[] = new float[9];
                    matrix.getValues(values);
                    oldWidth = pWidth * values[Matrix.MSCALE_X];
                    oldHeight = pHeight * values[Matrix.MSCALE_Y];
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Rebuilt from the snapshot, so the translation applied is the total offset
                    // since finger down.
                    matrix.set(savedMatrix);

                    int[] currentPosition = new int[2];
                    view.getLocationInWindow(currentPosition);

                    float values[] = new float[9];
                    savedMatrix.getValues(values);

                    // Indexes 2 and 5 are the x and y translation of the matrix, i.e. the
                    // picture's top-left corner in the container.
                    float currentX = values[2];
                    float currentY = values[5];

                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;

                    float newX = dx;
                    float newY = dy;

                    float currentPictureWidth = pWidth * values[Matrix.MSCALE_X];
                    float currentPictureHeight = pHeight * values[Matrix.MSCALE_Y];

                    // Horizontal clamp: a picture no wider than the container does not move;
                    // otherwise the move is cut so no gap opens at either edge. Example: cWidth
                    // 1000, width 1500, currentX -200, dx 300 gives 100 > 0, so newX = 200 and the
                    // left edge lands exactly at 0.
                    if (currentPictureWidth <= cWidth) {
                        newX = 0;
                    } else if (currentX + dx > 0) {
                        newX = -1 * currentX;
                    } else if (currentX + dx + currentPictureWidth < cWidth) {
                        newX = cWidth - (currentX + currentPictureWidth);
                    }

                    // Same clamp vertically against cHeight.
                    if (currentPictureHeight <= cHeight) {
                        newY = 0;
                    } else if (currentY + dy > 0) {
                        newY = -1 * currentY;
                    } else if (currentY + dy + currentPictureHeight < cHeight) {
                        newY = cHeight - (currentY + currentPictureHeight);
                    }
                    matrix.postTranslate(newX, newY);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        float values[] = new float[9];
                        matrix.getValues(values);
                        matrix.set(savedMatrix);

                        // Scale relative to the pinch start. Example: pWidth 2000, kT 0.5,
                        // oldWidth 1200; pinching to half (0.5) would give 600, below the fit
                        // width 1000, so scale becomes 1000 / 1200 and the picture returns to its
                        // fitted width.
                        float scale = newDist / oldDist;

                        if (oldWidth * scale < pWidth * kT) {
                            scale = pWidth * kT / oldWidth;
                        } else if (oldHeight * scale < pHeight * kT) {
                            scale = pHeight * kT / oldHeight;
                        }

                        // The scale pivots on the container centre rather than between the
                        // fingers.
                        matrix.postScale(scale, scale, cWidth / 2, cHeight / 2);

                        matrix.getValues(values);

                        float currentX = values[2];
                        float currentY = values[5];

                        float currentPictureWidth = pWidth * values[Matrix.MSCALE_X];
                        float currentPictureHeight = pHeight * values[Matrix.MSCALE_Y];

                        float newX = 0;
                        float newY = 0;

                        boolean isPostTranslateNeeded = false;

                        // After scaling, a picture wider than the container is pulled back so no
                        // edge gap shows; a narrower one is centred. Example: cWidth 1000, width
                        // 800, currentX 50 gives newX = 100 - 50 = 50, placing the left edge at
                        // 100.
                        if (currentPictureWidth > cWidth) {
                            if (currentX > 0) {
                                newX = -1 * currentX;
                                isPostTranslateNeeded = true;
                            } else if (currentX + currentPictureWidth < cWidth) {
                                newX = cWidth - (currentX + currentPictureWidth);
                                isPostTranslateNeeded = true;
                            }
                        } else {
                            newX = (cWidth - currentPictureWidth) / 2 - currentX;
                            isPostTranslateNeeded = true;
                        }

                        if (currentPictureHeight > cHeight) {
                            if (currentY > 0) {
                                newY = -1 * currentY;
                                isPostTranslateNeeded = true;
                            } else if (currentY + currentPictureHeight < cHeight) {
                                newY = cHeight - (currentY + currentPictureHeight);
                                isPostTranslateNeeded = true;
                            }
                        } else {
                            newY = (cHeight - currentPictureHeight) / 2 - currentY;
                            isPostTranslateNeeded = true;
                        }

                        if (isPostTranslateNeeded) {
                            matrix.postTranslate(newX, newY);
                        }

                    }
                }
                break;
        }
        // The matrix is applied after every event; returning true consumes ACTION_DOWN so the rest
        // of the gesture is delivered here.
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * Distance between the first two pointers; only valid when at least two are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Decodes a file at a reduced size relative to the screen, returning null when its bounds
     * cannot be read.
     */
    public static Bitmap decodeFile(String path) {
        DisplayMetrics metrics = HPApplication.getInstance().getResources().getDisplayMetrics();
        int reqWidth = metrics.widthPixels;
        int reqHeight = metrics.heightPixels;

        Bitmap res = null;

        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);

        if (o.outHeight > 0 && o.outWidth > 0) {
            o.inJustDecodeBounds = false;
            o.inSampleSize = 2;
            // The sample size grows from 2 while both scaled sides stay above the screen, then
            // steps back by one to the last value where both did. Example: 4000x6000 on a
            // 1000x1500 screen stops at 4 (4000 / 4 is not above 1000) and decodes with 3; if 2
            // already fails, it decodes with 1, i.e. full size.
            while (o.outWidth / o.inSampleSize > reqWidth &&
                    o.outHeight / o.inSampleSize > reqHeight) {
                o.inSampleSize++;
            }
            o.inSampleSize--;
            res = BitmapFactory.decodeFile(path, o);
        }
        return res;
    }

    /**
     * Must only run when currentImage is an image icon, since its id is turned into a list index.
     * An available file missing on disk triggers a download and returns; files on disk and
     * unavailable entries go straight to update.
     */
    private void checkPicture() {
        if (images.get(currentImage.getId() - imagePrefix).getIsAvaileble()) {
            File file = new File(images.get(currentImage.getId() - imagePrefix).getPath());
            boolean isExist = false;
            if (file.exists()) {
                isExist = true;
            }
            if (!isExist) {
                startJob(currentImage.getId() - imagePrefix);
                return;
            }
        }
        isUpdateImages = true;
        refreshData();
    }

    /**
     * Rebuilds the toolbar from images and description and decides which view shows first.
     */
    public void addToolBar() {
        toolBar.removeAllViews();
        imageList.clear();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ImageView image = new ImageView(this);
                image.setId(i + imagePrefix);
                image.setImageResource(R.drawable.ic_circle_empty);
                image.setOnClickListener(new InnerListener());
                // Without a preselected description, the first image is selected and loaded right
                // away.
                if (!isDescrChecked && i == 0) {
                    image.setImageResource(R.drawable.ic_circle_selected);
                    descriptionContainerLayout.setVisibility(View.GONE);
                    currentImage = image;
                    checkPicture();
                }
                imageList.add(image);
                toolBar.addView(image);
            }
        }

        ImageView image = new ImageView(this);
        image.setId(descrPrefix);
        descriptionContainer.setText(description != null ? description : "");
        // The description is shown first when it was preselected or when there are no images at
        // all.
        boolean showDescr = isDescrChecked || images == null || images.isEmpty();
        image.setImageResource(showDescr ? R.drawable.ic_comment_filled : R.drawable.ic_comment_other_test);
        zoomImage.setVisibility(showDescr ? View.GONE : View.VISIBLE);
        descriptionContainerLayout.setVisibility(!showDescr ? View.GONE : View.VISIBLE);
        image.setOnClickListener(new InnerListener());
        // The description icon is added only when the description was preselected or exists, and
        // becomes the current icon only when shown.
        if (isDescrChecked || description != null) {
            if (showDescr) {
                currentImage = image;
            }
            imageList.add(image);
            toolBar.addView(image);
        }
        // With a single icon there is nothing to switch to, so the bottom bar is hidden.
        if (toolBar.getChildCount() == 1) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a PDF placeholder, then, if the file exists, asks the user to pick a viewer; the
     * request code lets onActivityResult clear the open flag when the chooser is cancelled.
     */
    private void openPDFFile(int currentImageID) {
        zoomImage.setImageBitmap(null);
        zoomImage.setBackgroundResource(R.drawable.pdf_file);
        zoomImage.setVisibility(View.VISIBLE);
        File file = new File(images.get(currentImageID).getPath());
        if (file.exists()) {
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(path, OTContentType.PDF.getValue());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.check_pdf_viewer)), R_CODE_PDF);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No Application Available to View PDF",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing offline. Online, a file with a server id is queued for low-priority download
     * with updateImage as the callback; a file without an id is marked unavailable and
     * checkPicture runs again, which then takes the update path instead of downloading.
     */
    private void startJob(int idx) {
        ZoomImage image = images.get(idx);
        if (HPModel.getInstance().getIsOnlineMode()) {
            if (image.getFile().getFileId() != null) {
                progressDialog.show();
                SyncManager.getInstance().addJob(new DownloadImageJob(HPController.getServerUrl() + getResources().getString(R.string.url_other_tests_files)
                        + File.separator + image.getFile().getFileId(),
                        image.getName(), ImageType.IMAGE_OTHER_TESTS, updateImage, this), Priority.LOW);
            } else {
                images.get(idx).setIsAvaileble(false);
                checkPicture();
            }
        }
    }

    /**
     * Fits the picture inside the container and centres it. Example: container 1000x1500, picture
     * 500x500 gives kW 2, kH 3, kT 2, so it shows at 1000x1000 shifted down by 250. The container
     * must already be laid out, which is why this runs from the layout-driven refresh.
     */
    private void alignPicture(Bitmap picture) {
        pWidth = picture.getWidth();
        pHeight = picture.getHeight();

        cWidth = container.getWidth();
        cHeight = container.getHeight();

        float kW = (float) cWidth / pWidth;
        float kH = (float) cHeight / pHeight;

        kT = Math.min(kW, kH);

        Matrix alignMatrix = new Matrix();

        alignMatrix.postScale(kT, kT);
        alignMatrix.postTranslate((cWidth - pWidth * kT) / 2, (cHeight - pHeight * kT) / 2);
        zoomImage.setImageMatrix(alignMatrix);
        // Seeds the gesture matrix so the first drag or pinch starts from the fitted state.
        matrix.set(alignMatrix);
    }

    /**
     * Picks the icon drawable: isUp means selected, and ids below descrPrefix are image dots, the
     * rest the description icon.
     */
    private int getDrawableImage(View v, Boolean isUp) {
        return !isUp ?
                v.getId() < descrPrefix ? R.drawable.ic_circle_empty
                        : R.drawable.ic_comment_other_test : v.getId() < descrPrefix ? R.drawable.ic_circle_selected :
                R.drawable.ic_comment_filled;
    }

    /**
     * Moves the selection from the current icon to v and shows the matching content.
     */
    private void setViewData(View v) {
        if (currentImage != null) {
            ((ImageView) currentImage).setImageResource(getDrawableImage(currentImage, false));
        }
        ImageView nextImage = (ImageView) findViewById(v.getId());
        nextImage.setImageResource(getDrawableImage(v, true));
        currentImage = (ImageView) v;
        if (v.getId() < descrPrefix) {

            descriptionContainerLayout.setVisibility(View.GONE);
            // Clears the old bitmap so the previous picture does not linger while the new one
            // loads or downloads.
            zoomImage.setImageBitmap(null);
            checkPicture();
        } else {
            zoomImage.setVisibility(View.GONE);
            descriptionContainer.setText(description);
            descriptionContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs inside the background task, so every view change is posted through handler. Assumes
     * currentImage is an image icon.
     */
    public void update() {
        if (images != null && images.size() > 0 && currentImage != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    descriptionContainerLayout.setVisibility(View.GONE);
                }
            });
            final ZoomImage image = images.get(currentImage.getId() - imagePrefix);
            if (image.getIsAvaileble()) {
                // A null result is taken to mean the file is not a decodable image.
                picture = ImageUtils.decodeSampledBitmapFromFile(image.getPath(), 500, 500);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (picture != null) {
                            noAvailableLayout.setVisibility(View.GONE);
                            zoomImage.setBackgroundDrawable(null);
                            alignPicture(picture);
                            zoomImage.setImageBitmap(picture);
                            zoomImage.setVisibility(View.VISIBLE);
                        } else {
                            File file = new File(image.getPath());
                            if (file.exists()) {
                                // The open flag keeps repeated refreshes from launching the viewer
                                // again; it is cleared on back, on a cancelled viewer result, or
                                // in onCreate.
                                if (!HPRuntimeModel.getInstance().isOpenActivity()) {
                                    HPRuntimeModel.getInstance().setOpenActivity(true);
                                    openPDFFile(currentImage.getId() - imagePrefix);
                                }
                            }
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        zoomImage.setVisibility(View.GONE);
                        fileName.setText(image.getName());
                        noAvailableLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Finds the current icon in imageList and moves one step with wrap-around. Example: with three
     * icons, next from index 2 selects index 0 and previous from index 0 selects index 2.
     */
    public void nextOrPrevPage(boolean isNextPage) {
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).getId() == currentImage.getId()) {
                if (i < imageList.size() - 1 && isNextPage) {
                    nextImage = imageList.get(i + 1);
                } else if (i > 0 && !isNextPage) {
                    nextImage = imageList.get(i - 1);
                } else if (i == 0 && !isNextPage) {
                    nextImage = imageList.get(imageList.size() - 1);
                } else if (i == imageList.size() - 1 && isNextPage) {
                    nextImage = imageList.get(0);
                }
                break;
            }
        }
        setViewData(nextImage);
    }

    @Override
    public void initListeners() {
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is blocked while the download dialog is showing.
                if (!progressDialog.isShowing()) {
                    nextOrPrevPage(false);
                }
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!progressDialog.isShowing()) {
                    nextOrPrevPage(true);
                }
            }
        });
        arrowLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !progressDialog.isShowing() ? HPController.onViewClick(v, event) : false;
            }
        });
        arrowRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !progressDialog.isShowing() ? HPController.onViewClick(v, event) : false;
            }
        });
        // Called by the download job when it finishes; posts through handler, then refreshes in
        // update mode to decode the new file.
        updateImage = new SCallback() {
            @Override
            public void run(Object value) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isUpdateImages = true;
                        refreshData();
                    }
                });
            }
        };

        // Called on every layout pass but acts once per isNeedUpadate request: with an image
        // selected it only redecodes and realigns it to the new container size, otherwise,
        // including the first pass with nothing selected, it reloads all data.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isNeedUpadate) {
                    if (currentImage != null && (currentImage.getId() - descrPrefix) < 0) {
                        System.out.println("update");
                        isUpdateImages = true;
                        refreshData();
                    } else {
                        System.out.println("set Data");
                        isUpdateImages = false;
                        refreshData();
                    }
                    isNeedUpadate = false;
                }
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Back while the dialog shows sets the download-cancel flag and is consumed; other keys
        // pass through.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean isHandle = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    HPRuntimeModel.getInstance().setDownloadCancel(true);
                } else {
                    isHandle = false;
                }
                return isHandle;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the open-viewer flag so the next opening of this screen can launch a PDF viewer
        // again.
        HPRuntimeModel.getInstance().setOpenActivity(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in initBrodcast.
        unregisterReceiver(rec);
        super.onDestroy();
    }

    /**
     * Toolbar icon click handler: ignores clicks on the selected icon, clicks before any icon is
     * selected, and clicks during a download.
     */
    public class InnerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v != null && currentImage != null && v.getId() != currentImage.getId() && !progressDialog.isShowing()) {
                setViewData(v);
            }
        }
    }

    @Override
    public void refreshData() {
        // Full mode loads the database data in the background and builds the toolbar afterwards;
        // update mode only redecodes the selected image.
        if (!isUpdateImages) {
            new HPAsyncTask(this, true) {
                @Override
                protected Object doInBackground(Object... params) {
                    initData();
                    zoomImage.setOnTouchListener(OTAttachAndDescrActivity.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Object response) {
                    super.onPostExecute(response);
                    setData(data);
                }
            }.execute();
        } else {
            new HPAsyncTask(this, true) {
                @Override
                protected Object doInBackground(Object... params) {
                    // Cleared first so the next refresh defaults to a full reload unless set
                    // again.
                    isUpdateImages = false;
                    update();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Background loading of the selected entry. A SQLException is printed and loading continues
     * with the entry as it stands.
     */
    private void initData() {
        otherExaminationEntry = HPRuntimeModel.getInstance().getSelectOtherExEntry();
        try {
            OtherExaminationEntryEDao.refreshWithSubCollections(otherExaminationEntry);
            otherExaminationEntry.setFiles(OtherExaminationFileEDao.refresh(otherExaminationEntry.getFiles()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (otherExaminationEntry.getTitle() != null) {
            // Posted because this runs off the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    title.setText(otherExaminationEntry.getTitle());
                }
            });
        }
        data = new ZoomData();
        initImages();
        setDescription();
    }

    /**
     * Rebuilds the shared images list in place. The cast requires getFiles to return an ArrayList;
     * files with a null name are skipped entirely.
     */
    private void initImages() {
        images.clear();
        List<OtherExaminationFileE> otherFileList = otherExaminationEntry.getFiles() != null ?
                (ArrayList<OtherExaminationFileE>) otherExaminationEntry.getFiles() : null;
        if (otherFileList != null) {
            for (OtherExaminationFileE item : otherFileList) {
                if (item.getName() != null) {
                    String fileName = item.getName().toLowerCase();
                    ZoomImage zoomImage1 = new ZoomImage();
                    // Type is decided by extension substrings in the lowercased name; unrecognized
                    // files get no file or path and are marked unavailable, so checkPicture never
                    // tries to download them.
                    if (!fileName.contains(".png") && !fileName.contains(".jpg")
                            && !fileName.contains(".jpeg")
                            && !fileName.contains(".gif") && !fileName.contains(".pdf") && !fileName.contains(".bmp")) {
                        zoomImage1.setIsAvaileble(false);
                    } else {
                        zoomImage1.setFile(item);
                        // Local path is the images directory, the IMAGE_OTHER_TESTS folder, then
                        // the name in its original case, while the name shown is lowercased.
                        zoomImage1.setPath(FileManagerService.getInstance().getAbsolutePathToImages()
                                + File.separator
                                + ImageType.IMAGE_OTHER_TESTS.getName()
                                + File.separator + item.getName());
                        zoomImage1.setIsAvaileble(true);
                    }
                    zoomImage1.setName(fileName);
                    images.add(zoomImage1);
                }
            }
        }
        data.setImages(images);
    }

    /**
     * Only a non-empty comment is kept; an empty one leaves the description null, so its icon
     * appears only when preselected.
     */
    private void setDescription() {
        if (otherExaminationEntry.getComment() != null
                && otherExaminationEntry.getComment().length() > 0) {
            data.setDescription(otherExaminationEntry.getComment());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the bitmap and requests a reload; the next layout pass refits it to the new
        // container size.
        zoomImage.setImageBitmap(null);
        isNeedUpadate = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled viewer clears the open flag so the same or another PDF can be opened again.
        if (requestCode == R_CODE_PDF && resultCode == android.app.Activity.RESULT_CANCELED) {
            HPRuntimeModel.getInstance().setOpenActivity(false);
        }
    }
}
