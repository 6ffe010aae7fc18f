/*
 * Shows one recommendation taken from the shared HPRuntimeModel: its name, optional date, text, a
 * tappable lab-test parameter block and a comment button. The parameter block opens a list dialog
 * of the recommendation's items. The comment button starts CommentActivity for a result, and a
 * RESULT_OK answer redraws the comment icon from the recommendation's client comment. Views are
 * looked up in initComponents and then read by setData, the listeners and checkLeaveCommentImage.
 */
package com.quabetro.izdorov.activity.recommendation;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationListItemE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.job.sync.data.SyncRecommendationJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommCommentActivity extends BaseMenuActivity {

    private TextView title;
    private TextView date;
    private TextView recomm_text;
    private LinearLayout labTestParamsLayout;
    private LinearLayout leaveCommentLayout;
    private LinearLayout leaveCommentImage;

    /**
     * Shared with RecommLabTestParamListActivity through HPRuntimeModel; setData does nothing when
     * it is null.
     */
    private RecommendationsE recommendation;

    /**
     * Request code that ties the CommentActivity result back to onActivityResult.
     */
    private static final int R_CODE_COMMENT = 1018;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Layout and recommendation are set before super.onCreate; checkLeaveCommentImage, reached
        // from initComponents, reads both the comment image view and recommendation.
        setContentView(R.layout.recommendation_comment);
        recommendation = HPRuntimeModel.getInstance().getSelectRecommendation();

        super.onCreate(savedInstanceState);

        // When the application reports it has been terminated, the title and data are never filled
        // in.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.comment);

            setData();
        }
    }

    private void setData(){
        if (recommendation != null){
            title.setText(recommendation.getName());

            // Without a date, both the value and its label are hidden rather than left blank.
            if (recommendation.getDate() != null){
                date.setText(DateUtil.formatDate(recommendation.getDate(), R.string.format_date));
            }else{
                date.setVisibility(View.GONE);
                findViewById(R.id.label_date).setVisibility(View.GONE);
            }

            // The parameter block is shown only when there is at least one item, so in normal use
            // its click handler gets a non-empty list.
            if (recommendation.getListItems() != null && recommendation.getListItems().size() > 0){
                labTestParamsLayout.setVisibility(View.VISIBLE);
            }else{
                labTestParamsLayout.setVisibility(View.GONE);
            }

            recomm_text.setText(recommendation.getText());
        }
    }

    @Override
    public void initListeners() {

        labTestParamsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies each RecommendationListItemE, in the recommendation's order, into a list
                // typed as DialogUtils.ListDialogItem.
                List<DialogUtils.ListDialogItem> list = new ArrayList<>();

                for (RecommendationListItemE item : recommendation.getListItems()){
                    list.add(item);
                }

                DialogUtils.createListDialog(RecommCommentActivity.this, list);
            }
        });

        leaveCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent leaveCommentIntent = new Intent(RecommCommentActivity.this, CommentActivity.class);
                // Stores Constants.MODULE_RECOMMENDATION in the shared runtime model before
                // CommentActivity starts.
                HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_RECOMMENDATION);
                startActivityForResult(leaveCommentIntent, R_CODE_COMMENT);
            }
        });

        // Touches on both blocks go to HPController.onViewClick; its boolean tells Android whether
        // the touch was consumed.
        labTestParamsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });

        leaveCommentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK answer to R_CODE_COMMENT refreshes the icon; cancelled or other results
        // leave it unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R_CODE_COMMENT:
                    checkLeaveCommentImage();
                    break;
            }
        }
    }

    @Override
    public void initComponents() {
        title = (TextView) findViewById(R.id.title);
        date = (TextView) findViewById(R.id.date);
        recomm_text = (TextView) findViewById(R.id.recomm_text);
        labTestParamsLayout = (LinearLayout) findViewById(R.id.lab_test_params_layout);
        leaveCommentLayout = (LinearLayout) findViewById(R.id.leave_comment_layout);
        leaveCommentImage = (LinearLayout) findViewById(R.id.leave_comment_image);
        checkLeaveCommentImage();
    }

    @Override
    public int getMenuId() {
        return 200;
    }

    @Override
    public void syncAction() {
        // Queues a low-priority recommendation sync built without a callback holder, unlike
        // RecommendationsActivity.
        SyncManager.getInstance().addJob(new SyncRecommendationJob(), Priority.LOW);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to the caller before closing.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Uses the filled selector when clientComment is non-null and not exactly "". Null or "" gives
     * the empty selector, and " " counts as filled because nothing is trimmed.
     */
    private void checkLeaveCommentImage() {
        if (recommendation.getClientComment() != null && !recommendation.getClientComment().equals("")) {
            leaveCommentImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_filled));
        } else {
            leaveCommentImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_empty));
        }
    }

}
