/*
 * Shows details about one medicament, taken from the shop info and name stored in HPRuntimeModel:
 * a title, a reason panel, and buttons for video, description, composition, additional info and
 * usage. Only sections whose text is non-empty are made visible. Each text button stores a title
 * and its text in the runtime model and opens a text screen; the video button stores the URL and
 * opens the player. The reason panel is sized after layout: a global layout listener works out how
 * many lines fit and whether to show an arrow and let the panel open the full text.
 */
package com.quabetro.izdorov.activity.medicament;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.YouTubePlayerActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.MedicamentAboutButtonEx;
import com.quabetro.izdorov.component.ext.SettingsButtonEx;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;

public class MedicamentShopInfoActivity extends BaseMenuActivity {
    
    private TextView title;
    private SettingsButtonEx videoButton;
    private MedicamentAboutButtonEx descriptionButton;
    private MedicamentAboutButtonEx contentButton;
    private MedicamentAboutButtonEx additionalButton;
    private MedicamentAboutButtonEx howToUseButton;
    private FrameLayout reasonLayout;
    private TextView reason;
    private ImageView reasonArrow;
    /**
     * Read once in initData; click handlers read its fields, and the layout listener checks it for
     * null.
     */
    private MedicamentShopInfoTO info;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate runs.
        setContentView(R.layout.screen_medicament_shop_info);
        super.onCreate(savedInstanceState);
        initTitle(R.string.about_medicament);
        initData();
    }
    
    @SuppressLint("ResourceAsColor")
    private void initData() {
        info = HPRuntimeModel.getInstance().getMedicamentShopInfo();
        // setVisible only ever turns views visible, so with no info, or with empty text, a section
        // keeps the visibility the layout gave it.
        if(info != null) {
            videoButton.setData(R.drawable.ic_play_grey, R.string.med_about_video_btn);
            videoButton.setTitleTextColor(getResources().getColor(R.color.green));
            descriptionButton.setData(R.string.med_about_description);
            contentButton.setData(R.string.med_about_composition);
            additionalButton.setData(R.string.med_about_additional);
            howToUseButton.setData(R.string.med_about_how_to_use);
            
            setVisible(videoButton, info.getVideo());
            setVisible(reasonLayout, info.getReason());
            setVisible(descriptionButton, info.getDescription());
            setVisible(contentButton, info.getContents());
            setVisible(additionalButton, info.getAdditional());
            setVisible(howToUseButton, info.getHow_use());
        }
        // The title is set even when no shop info is present.
        title.setText(HPRuntimeModel.getInstance().getMedicamentName());
    }
    
    private String initReasonText(View view, String text) {
        int height = view.getHeight();
        int width = view.getWidth();
        int countOfRaws = (int) (height / reason.getTextSize());
        int countOfSimbolsInOneRaw = width / 15;
        
        String result = "<font color=\"#dc4919\">" + getResources().getString(R.string.med_about_important_to_know) + "</font>" + "<br /><br />" + text;
        
        reason.setMaxLines(countOfRaws - 3);
        
        if ( (countOfRaws - 3) * countOfSimbolsInOneRaw >= text.length()) {
            reasonLayout.setClickable(false);
            reasonArrow.setVisibility(View.GONE);
        } else {
            reasonLayout.setClickable(true);
            reasonArrow.setVisibility(View.VISIBLE);
        }
        return result;
    }
    
    /**
     * Null or empty text leaves the view unchanged.
     */
    private void setVisible(View view, String text) {
        if(text != null && text.length() > 0) {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void initListeners() {
        // Sizing needs real layout dimensions, which exist only after layout. The listener
        // removes itself once the text is set, since setMaxLines asks for another layout pass.
        reasonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (info != null && info.getReason() != null) {
                    reasonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    reason.setText(Html.fromHtml(initReasonText(reasonLayout, info.getReason())));
                }
            }
        });
        
        reasonLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });
        
        // Whether a tap opens the full reason depends on the clickable state that initReasonText
        // sets according to whether the text fits.
        reasonLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_reason);
                startAboutTextActivity(info.getReason());
            }
        });
        
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The video URL is passed through the runtime model, not as an intent extra.
                HPRuntimeModel.getInstance().setYoutubeVideoUrl(info.getVideo());
                Intent player = new Intent(MedicamentShopInfoActivity.this, YouTubePlayerActivity.class);
                startActivity(player);
            }
        });
        
        descriptionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_description);
                startAboutTextActivity(info.getDescription());
            }
        });
        
        contentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_composition);
                startAboutTextActivity(info.getContents());
            }
        });
        
        additionalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_additional);
                startAboutTextActivity(info.getAdditional());
            }
        });
        
        howToUseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_how_to_use);
                startAboutTextActivity(info.getHow_use());
            }
        });
    }
    
    /**
     * Each caller sets the title in the runtime model first; this stores the text there and opens
     * the text screen, which reads both.
     */
    private void startAboutTextActivity(String text) {
        HPRuntimeModel.getInstance().setMedicamentAboutText(text);
        Intent about = new Intent(this, MedicamentAboutTextActivity.class);
        startActivity(about);
    }

    @Override
    public void initComponents() {
        title  = (TextView) findViewById(R.id.title);
        videoButton = (SettingsButtonEx) findViewById(R.id.video);
        descriptionButton = (MedicamentAboutButtonEx) findViewById(R.id.description);
        contentButton = (MedicamentAboutButtonEx) findViewById(R.id.content);
        additionalButton = (MedicamentAboutButtonEx) findViewById(R.id.additional);
        howToUseButton = (MedicamentAboutButtonEx) findViewById(R.id.how_to_use);
        reason = (TextView) findViewById(R.id.reason);
        reasonLayout = (FrameLayout) findViewById(R.id.reason_layout);
        reasonArrow = (ImageView) findViewById(R.id.reason_arrow);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
}
