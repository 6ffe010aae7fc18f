/*
 * Builds the settings tab by inflating its layout, filling a column of SettingsButtonEx rows and
 * wiring each row to open a settings screen or an external review link. onCreateView runs
 * initHeader, initComponents, initListeners and initData in that order. initComponents must come
 * before the last two because they dereference the button fields it assigns. The
 * R.bool.isOnlineApp resource decides which rows get data and are made visible, and also which
 * menu id getMenuId reports. The two rows that open SettingsAboutAndLegalActivity first write a
 * text type into the HPRuntimeModel singleton, which is how that screen learns which page to show.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.settings.SettingsAboutAndLegalActivity;
import com.quabetro.izdorov.activity.settings.SettingsAppSettingsActivity;
import com.quabetro.izdorov.activity.settings.SettingsLanguageActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.activity.settings.SettingsVideoActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.SettingsButtonEx;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MSettingsFragment extends MBaseFragment {

    /**
     * Made visible only when isOnlineApp is false, the case in which the profile and lab test rows
     * are not filled.
     */
    private Space space1;
    private SettingsButtonEx appSettings;
    private SettingsButtonEx profile;
    private SettingsButtonEx language;
    private SettingsButtonEx labTest;
    private SettingsButtonEx video;
    private SettingsButtonEx about;
    private SettingsButtonEx review;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        // If the application reports it has been terminated, no view is inflated and null is
        // returned. None of the init steps run, so the button fields of this instance stay null.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return v;
        }
        v = inflater.inflate(R.layout.fr_m_settings, container, false);

        initHeader();
        initComponents(v);
        initListeners();
        initData();

        return v;
    }
    
    private void initData() {
        // Profile is filled and shown only when isOnlineApp is true. The lab test row also needs
        // the model language to equal "ru" exactly, so any other code such as "en" leaves labTest
        // without data and with whatever visibility the layout gives it.
        if (getResources().getBoolean(R.bool.isOnlineApp)) {
            profile.setData(R.drawable.ic_user, R.string.settings_title_profile, R.string.settings_sub_title_profile);
            profile.setVisibility(View.VISIBLE);
            
        	if(HPModel.getInstance().getLanguage().equals("ru")) {
        		labTest.setData(R.drawable.ic_send_data, R.string.settings_title_lab_tests);
        		// Replaces the title set on the line above with one that prefixes the localized
        		// string with an HTML font tag holding a coloured label.
        		labTest.setTitle("<font color=\"#44ac34\">NEW! </font>"+ getResources().getString(R.string.settings_title_lab_tests));
                labTest.setVisibility(View.VISIBLE);
        	}
        } else {
            space1.setVisibility(View.VISIBLE);
        }
        
        // These rows are filled whatever the flag says. review, like labTest, uses the
        // three-argument setData with no subtitle resource.
        appSettings.setData(R.drawable.ic_phone, R.string.settings_title_app_settings, R.string.settings_sub_title_app_settings);
        language.setData(R.drawable.ic_lang, R.string.settings_title_language, R.string.settings_sub_title_language);
        video.setData(R.drawable.ic_video, R.string.settings_title_video, R.string.settings_sub_title_video);
        about.setData(R.drawable.ic_info, R.string.settings_title_about, R.string.settings_sub_title_about);
        review.setData(R.drawable.ic_balloon, R.string.settings_title_review);
        video.setTitleTextColor(getResources().getColor(R.color.orange));
    }

    private void initListeners() {
        // Each listener builds an explicit Intent against getActivity() and starts the target with
        // startActivity, so no result comes back to this fragment.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(getActivity(), SettingsProfileActivity.class);
                startActivity(profileIntent);
            }
        });

        appSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appSettingsIntent = new Intent(getActivity(), SettingsAppSettingsActivity.class);
                startActivity(appSettingsIntent);
            }
        });

        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent languageIntent = new Intent(getActivity(), SettingsLanguageActivity.class);
                startActivity(languageIntent);
            }
        });
        
        labTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// text type 3: lab tests page of the about/legal screen
            	HPRuntimeModel.getInstance().setSettingsTextType(3);
                Intent about = new Intent(getActivity(), SettingsAboutAndLegalActivity.class);
                startActivity(about);
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(getActivity(), SettingsVideoActivity.class);
                startActivity(videoIntent);
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// text type 1: about page of the about/legal screen
            	HPRuntimeModel.getInstance().setSettingsTextType(1);
                Intent aboutIntent = new Intent(getActivity(), SettingsAboutAndLegalActivity.class);
                startActivity(aboutIntent);
            }
        });
        
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review URL resource gets "&hl=" plus the current language appended, so with
                // language "ru" the link ends in "&hl=ru". Because "&" is used rather than "?",
                // the resource string must already contain a query part. ACTION_VIEW lets the
                // system choose which app opens the link.
                Intent reviewIntent = new Intent(Intent.ACTION_VIEW, 
                		Uri.parse(getString(R.string.google_play_review_url)
                				+"&hl="+HPModel.getInstance().getLanguage()));
                startActivity(reviewIntent);
            }
        });
    }

    private void initComponents(View v) {
        space1 = (Space) v.findViewById(R.id.space1);
        profile = (SettingsButtonEx) v.findViewById(R.id.profile);
        appSettings = (SettingsButtonEx) v.findViewById(R.id.app_settings);
        language = (SettingsButtonEx) v.findViewById(R.id.language);
        labTest = (SettingsButtonEx) v.findViewById(R.id.lab_tests);
        video = (SettingsButtonEx) v.findViewById(R.id.video);
        about = (SettingsButtonEx) v.findViewById(R.id.about);
        review = (SettingsButtonEx) v.findViewById(R.id.review);
    }

    @Override
    public void initHeader() {
        super.initHeader();
        // The title comes from the settings module's string id, the same one MTempFragment uses.
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_SETTINGS));
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }

    @Override
    public void refreshData() {
    }
    
    /**
     * Returns 2200 when isOnlineApp is true and 100 otherwise; every other tab fragment in this
     * package returns 100.
     */
    @Override public int getMenuId() {
        return getResources().getBoolean(R.bool.isOnlineApp)?2200:100;
    }
    
    /**
     * Only delegates to the base implementation.
     */
    @Override public void signOutAction() {
		super.signOutAction();
	}
    
    @Override
    public boolean checkCallback(CallbackEnum ce) {
    	return false;
    }
}
