/*
 * Shows a set of pictures and an optional text description in one section, with a toolbar of small
 * icons that picks which one is visible. setData stores the ZoomData images and description and
 * calls addToolBar, which rebuilds the icons and imageList and picks the first selection. Icon
 * clicks and the arrow buttons all end in setViewData, which decodes the chosen file into
 * zoomImage and fits it with alignPicture. Icons are told apart by id: pictures use imagePrefix
 * plus their list index and the description uses descrPrefix. Pan and pinch zoom through onTouch
 * work only while the toolbar is hidden, and download progress arrives as broadcasts shown in a
 * dialog.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.other.othertest.ZoomData;
import com.quabetro.izdorov.model.other.othertest.ZoomImage;

import java.util.ArrayList;
import java.util.List;

public class ZoomImageSection extends Section implements View.OnTouchListener {
    private ProgressDialog progressDialog;
    private FrameLayout container;
    private EditText descriptionContainer;
    private LinearLayout descriptionContainerLayout;
    private LinearLayout toolBar;
    private ImageView zoomImage;
    private ProgressBar progress;
    /**
     * matrix is the transform shown on zoomImage; savedMatrix is its copy taken when a gesture
     * starts, and every move rebuilds matrix from that copy.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    private View currentImage;
    private View nextImage;
    private LinearLayout arrowLeft;
    private LinearLayout arrowRight;
    // We can be in one of these 3 states
    int mode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int SCALE = 2;
    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; the pinch scale is the current spacing
     * divided by this value.
     */
    float oldDist = 1f;
    /**
     * Set on each pinch move from the horizontal scale the view had after the previous move; once
     * that scale is above 2, further scaling is skipped.
     */
    boolean isMaxZoom = false;

    private boolean isToolBarShow = true;
    /**
     * A picture icon's id minus imagePrefix is its index in images, so the icon with id 2002 shows
     * images.get(2); any id below descrPrefix counts as a picture.
     */
    static final int imagePrefix = 2000;
    static final int descrPrefix = 3000;

    private BroadcastReceiver rec;
    private String description;
    /**
     * Toolbar icons in display order, used by nextOrPrevPage to find neighbours.
     */
    private List<ImageView> imageList = new ArrayList<ImageView>();
    private List<ZoomImage> images;
    private Context context;
    private boolean isDescrChecked;
    private SCallback headerClickAction;
    private Activity activity;

    public ZoomImageSection(Activity activity,
                            boolean isDescrChecked,
                            SCallback clickAction,
                            SCallback headerClickAction,
                            SCallback longClickAction,
                            SCallback dataUpdated) {
        super(activity);
        // The application context builds the views made in code, while the activity is kept for
        // the dialog and for registering the receiver.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.headerClickAction = headerClickAction;
        this.isDescrChecked = isDescrChecked;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_zoom_image);

        zoomImage = (ImageView) findViewById(R.id.zoom_image);
        descriptionContainer = (EditText) findViewById(R.id.container_log);
        descriptionContainerLayout = (LinearLayout) findViewById(R.id.container_log_layout);
        container = (FrameLayout)findViewById(R.id.container);
        toolBar = (LinearLayout)findViewById(R.id.tool_bar);
        arrowLeft = (LinearLayout)findViewById(R.id.arrow_left);
        arrowRight = (LinearLayout)findViewById(R.id.arrow_right);
        progress = new ProgressBar(context);
        progress = (ProgressBar) findViewById(R.id.progress);
        // A dialog needs the activity as its context, not the application context.
        progressDialog = new ProgressDialog(activity);

        progressDialog.setMessage("Downloading ...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        initBrodcast();
        initListeners();
    }

    private void initBrodcast() {
        rec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Bundle.getInt returns 0 for a missing key; the dialog opens on the first
                // broadcast and closes when progress equals image_size, for example 100 of 100.
                int progressItem = intent.getExtras().getInt("progress");
                int imageSizeItem = intent.getExtras().getInt("image_size");
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                progressDialog.setProgress(progressItem);
                if(progressItem == imageSizeItem){
                    progressDialog.cancel();
                    rec.clearAbortBroadcast();
                }
            }
        };
    }

    // The receiver is registered on the activity while the section is shown, so that it is
    // unregistered before the activity is destroyed.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only broadcasts whose action is this exact string reach the receiver.
        activity.registerReceiver(rec, new IntentFilter("imageUpdateProgress"));
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.unregisterReceiver(rec);
        super.onDetachedFromWindow();
    }

    @Override
    public Object getData() {
        // Returns the section itself rather than the ZoomData passed to setData.
        return this;
    }

    @Override
    public void setData(Object data) {
        // The data must be a ZoomData, or the cast throws ClassCastException.
        images = ((ZoomData)data).getImages();
        description = ((ZoomData)data).getDescription();
        addToolBar();
    }

    // Implement On Touch
    public boolean onTouch(View v, MotionEvent rawEvent) {
        ImageView view = (ImageView) v;

        // ACTION_MASK strips the pointer index bits, so a second finger going down or up matches
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(rawEvent.getX(), rawEvent.getY());

                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(rawEvent);
                // Fingers 10 px apart or closer are ignored and the gesture stays a drag.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, rawEvent);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Resetting to the snapshot makes the translation the total offset since the
                    // finger went down; without it each move would add the whole offset again.
                    // Finger down at (100,100) and now at (130,90) gives a shift of (30,-10) from
                    // the saved matrix.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(rawEvent.getX() - start.x, rawEvent.getY()
                            - start.y); // create the transformation in the matrix
                    // of points
                } else if (mode == ZOOM) { // pinch zooming
                    float newDist = spacing(rawEvent);
                    if (newDist > 10f) {
                        float scale;
                        float[] values = new float[9];
                        // values is read before the reset, so it holds the scale from the previous
                        // move. With oldDist 100 and newDist 150 the scale is 1.5 around the
                        // midpoint of the fingers.
                        matrix.getValues(values);
                        matrix.set(savedMatrix);
                        scale = newDist / oldDist; // setting the scaling of the
                        // matrix...if scale > 1 means
                        // zoom in...if scale < 1 means
                        // zoom out
                        isMaxZoom = (values[Matrix.MSCALE_X] > 2) ? true : false;
                        if(!isMaxZoom)
                            matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            default:
                break;
        }

        // The matrix is applied after every event, including down and up, which leave it
        // unchanged.
        view.setImageMatrix(matrix); // display the transformation on screen

        // Returning true consumes the down event, so the view keeps receiving the move events that
        // follow.
        return true;
    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Straight-line distance between the first two pointers, for example offsets 30 and 40
        // give 50.
        return FloatMath.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void addToolBar() {
        int id = 0;
        // Clearing first keeps a repeated setData from duplicating icons.
        toolBar.removeAllViews();
        imageList.clear();

        if(images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ImageView view = new ImageView(context);

                view.setId(i + imagePrefix);
                view.setImageResource(R.drawable.ic_circle_empty);

                view.setOnClickListener(new InnerListener());

                // When the description is not preselected, the last picture is selected and shown;
                // if its file cannot be decoded, startJob runs instead.
                if (isDescrChecked == false && i == images.size() - 1) {
                    view.setImageResource(R.drawable.ic_circle_selected);
                    descriptionContainerLayout.setVisibility(View.GONE);

                    currentImage = view;

                    Bitmap picture = BitmapFactory.decodeFile(images.get(currentImage.getId() - imagePrefix).getPath());
                    if (picture != null) {
                        zoomImage.setImageBitmap(picture);
                        zoomImage.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        alignPicture(picture);
                    } else {
                        startJob(images.size() - 1);
                    }
                }

                imageList.add(view);
                toolBar.addView(view);
            }
        }

        // id stays 0, so the description icon always has id descrPrefix.
        ImageView view = new ImageView(context);

        view.setId(id + descrPrefix);

        if (description != null)
            descriptionContainer.setText(description);
        else
            descriptionContainer.setText("");
        int res = isDescrChecked? R.drawable.ic_comment_filled : R.drawable.ic_comment_other_test;
        view.setImageResource(res);

        // These visibility settings run after the loop and override what it set for zoomImage and
        // the description panel.
        zoomImage.setVisibility(isDescrChecked ? View.GONE : View.VISIBLE);
        descriptionContainerLayout.setVisibility(isDescrChecked ? View.VISIBLE : View.GONE);
        progress.setVisibility(View.GONE);

        view.setOnClickListener(new InnerListener());

        // The description icon is created every time but only added when it is preselected or
        // there is a description to show.
        if(isDescrChecked || description != null) {
            if (isDescrChecked)
                currentImage = view;

            imageList.add(view);
            toolBar.addView(view);
        }

        // With a single icon the toolbar is hidden; isHavePaggingMode likewise reports false.
        if(toolBar.getChildCount() == 1)
            toolBar.setVisibility(View.GONE);
    }

    private void startJob(int id) {
        // In online mode the dialog is shown and then driven by the progress broadcasts; otherwise
        // only the progress bar is hidden.
        if(HPModel.getInstance().getIsOnlineMode())
            progressDialog.show();
        else
            progress.setVisibility(View.GONE);
    }

    // Scales the picture to fit the container and centres it
    private void alignPicture(Bitmap picture) {
        int pWidth = picture.getWidth();
        int pHeight = picture.getHeight();

        int cWidth = container.getWidth();
        int cHeight = container.getHeight();

        // The larger ratio decides the fit. A 2000x1000 picture in a 1000x1000 container gives
        // ratios 2 and 1, max 2.1 after the margin, a drawn size of about 952x476 and a shift of
        // about (24, 262) to centre it.
        float widthRatio = ((float) pWidth) / cWidth;
        float heightRatio = ((float) pHeight) / cHeight;
        float max = (widthRatio > heightRatio) ? widthRatio : heightRatio;
        // The 1.05 factor leaves a small border around the fitted picture.
        max = max*1.05f;

        Matrix m = new Matrix();
        m.postScale(1f / max, 1f / max, 0f, 0f);

        // A picture smaller than the container (max below 1) is centred on its scaled size, as
        // one that is shrunk to fit is.
        if (max < 1f)
            m.postTranslate((cWidth - pWidth / max) / 2f, (cHeight - pHeight / max) / 2f);
        else
            m.postTranslate((cWidth - pWidth / max) / 2f, (cHeight - pHeight / max) / 2f);

        zoomImage.setImageMatrix(m);
        // Copying into matrix makes the next drag or pinch start from the fitted position.
        matrix.set(m);
    }

    private int getDrawableImage(View v, Boolean isUp) {
        // The id range picks circle or comment icon, and isUp picks the selected or the empty
        // form.
        if(!isUp)
            return v.getId() < descrPrefix ? R.drawable.ic_circle_empty :
                    R.drawable.ic_comment_other_test;
        else
            return v.getId() < descrPrefix ? R.drawable.ic_circle_selected :
                    R.drawable.ic_comment_filled;


    }

    public class InnerListener implements View.OnClickListener {
        public void onClick(android.view.View v) {
            setViewData(v);
        }
    }

    private void setViewData(View v) {
        // The previous selection goes back to its unselected icon before the new one is shown.
        if(currentImage != null)
            ((ImageView)currentImage).setImageResource(getDrawableImage(currentImage, false));

        // An id below descrPrefix is a picture; for example id 2001 loads images.get(1).
        if (v.getId() < descrPrefix) {

            descriptionContainerLayout.setVisibility(View.GONE);

            Bitmap picture = BitmapFactory.decodeFile(images.get(v.getId() - imagePrefix).getPath());

            if (picture != null) {
                zoomImage.setImageBitmap(picture);
                zoomImage.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                alignPicture(picture);
            } else {
                zoomImage.setImageBitmap(null);
                startJob(v.getId() - imagePrefix);
            }
        } else {
            zoomImage.setVisibility(View.GONE);
            descriptionContainer.setText(description);
            descriptionContainerLayout.setVisibility(View.VISIBLE);
        }

        // The clicked view is looked up again by id within this section to set its selected icon.
        ImageView selectedView = (ImageView) findViewById(v.getId());
        selectedView.setImageResource(getDrawableImage(v, true));

        // The cast assumes every toolbar entry is an ImageView, which holds for all views built in
        // addToolBar.
        currentImage = (ImageView) v;
    }

    public boolean update() {
        boolean isSuccess = false;
        // The description panel is hidden even when decoding fails and false is returned.
        descriptionContainerLayout.setVisibility(View.GONE);

        Bitmap picture = BitmapFactory.decodeFile(images.get(currentImage.getId() - imagePrefix).getPath());

        if (picture != null) {
            zoomImage.setImageBitmap(picture);
            zoomImage.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            alignPicture(picture);

            isSuccess = true;
        }

        return isSuccess;
    }

    public void setToolbarShow(boolean isToolBarShow) {
        this.isToolBarShow = isToolBarShow;
        // The touch listener is attached only when the toolbar is hidden, so pan and zoom are off
        // while the icons can be used, and the selected icon is enabled only while it is visible.
        toolBar.setVisibility(isToolBarShow ? View.VISIBLE  : View.GONE);

        if (currentImage != null)
            currentImage.setEnabled(isToolBarShow);
        zoomImage.setOnTouchListener(isToolBarShow ? null : this);
    }

    public void nextOrPrevPage(boolean isNext) {
        for(int i=0;i<imageList.size();i++) {
            // Neighbours are found by id, and the list wraps around at both ends. imageList is
            // rebuilt on every addToolBar call.
            if(imageList.get(i).getId() == currentImage.getId()) {
                // Middle entries take the first two branches; the ends wrap, so with three icons
                // next from index 2 goes to 0 and previous from index 0 goes to 2.
                if(i < imageList.size() - 1 && isNext) {
                    nextImage = imageList.get(i + 1);
                    break;
                }
                else if(i > 0 && isNext == false) {
                    nextImage = imageList.get(i - 1);
                    break;
                }
                else if(i == 0 && isNext == false) {
                    nextImage = imageList.get(imageList.size() - 1);
                    break;
                }
                else if(i == imageList.size() - 1 && isNext) {
                    nextImage = imageList.get(0);
                    break;
                }
            }
        }

        // If no icon id matches currentImage, nextImage keeps its earlier value.
        setViewData(nextImage);
    }

    public Boolean isHavePaggingMode() {
        if(toolBar.getChildCount() > 1)
            return true;
        else
            return false;
    }

    private void initListeners() {
        // Arrow clicks page through imageList; the left arrow passes true and the right arrow
        // false.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextOrPrevPage(true);
            }
        });

        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextOrPrevPage(false);
            }
        });

        // Touches are also forwarded to HPController.onViewClick; if it returns true the event is
        // consumed and the click listener above is not reached.
        arrowLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return HPController.onViewClick(view, motionEvent);
            }
        });

        arrowRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return HPController.onViewClick(view, motionEvent);
            }
        });
    }
}
