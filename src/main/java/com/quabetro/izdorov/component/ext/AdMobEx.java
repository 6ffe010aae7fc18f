/*
 * Wraps an AdMob banner from the section_adview layout together with a close button whose
 * visibility follows the ad's state. The three-argument constructor inflates the layout into this
 * view, looks up the two children and then installs the listeners; the other constructors delegate
 * to it.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.quabetro.izdorov.R;

public class AdMobEx extends LinearLayout {

    private AdView adView;
    private ImageView closeButton;

    public AdMobEx(Context context) {
        this(context, null);
    }

    public AdMobEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdMobEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.section_adview, this, true);

        initComponents(rootView);
        // Runs after initComponents because the listeners use both of the looked-up children.
        initListeners();
    }

    private void initComponents(View rootView) {
        adView = (AdView) rootView.findViewById(R.id.adView);
        closeButton = (ImageView) rootView.findViewById(R.id.close_btn);
    }

    private void initListeners() {

        adView.setAdListener(new AdListener() {
            @Override
            public void onPresentScreen(Ad ad) {
            }

            @Override
            public void onLeaveApplication(Ad ad) {
            }

            @Override
            public void onReceiveAd(Ad ad) {
                // The close button is shown only once an ad has loaded, and it is hidden again on
                // failure or when the full-screen ad is dismissed.
                closeButton.setVisibility(VISIBLE);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                closeButton.setVisibility(GONE);
            }

            @Override
            public void onDismissScreen(Ad ad) {
                closeButton.setVisibility(GONE);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides only the AdView, not this container.
                adView.setVisibility(GONE);
            }
        });
    }
}
