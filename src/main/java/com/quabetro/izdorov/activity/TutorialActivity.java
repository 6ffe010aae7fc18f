/*
 * Shows a paged tutorial with arrow buttons, a dot indicator and, depending on the
 * isContainsLoginForUser resource flag, either login and register buttons or a skip button. The
 * view fields and both callbacks are assigned in initComponents and initListeners, and onCreate
 * uses them after super.onCreate, so both must have run by then. Page changes reported by the
 * indicator drive arrow visibility through changePage. A video started through playCallback
 * returns to onActivityResult, which in offline builds leads into skipTutorial; skipping logs in,
 * creates the user and forwards to MainActivity from a background task.
 */
package com.quabetro.izdorov.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.other.VideoPlayerActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.CirclePageIndicator;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.adapter.TutorialPagerAdapter;
import com.quabetro.izdorov.sync.HPAsyncTask;

public class TutorialActivity extends BaseActivity {
    private ViewPager pager;
    private CirclePageIndicator pageIndicatior;
    private Button rightButton;
    private Button leftButton;
    private Button login;
    private Button register;
    private TutorialPagerAdapter pagerAdapter;
    /**
     * Receives the indicator's new page index; assigned in initListeners and handed to the
     * indicator in onCreate.
     */
    private SCallback changePage;
    /**
     * Passed to the pager adapter in onCreate; the adapter decides when to call it, and each call
     * opens the video player.
     */
    private SCallback playCallback;
    /**
     * Request code for the video player; onActivityResult does not compare against it.
     */
    private static final int R_CODE = 1;
    /**
     * Only looked up when login is disabled, so it stays null in login builds.
     */
    private Button skipTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tutorial_screen_layout);
        super.onCreate(savedInstanceState);
        // When the application is flagged as terminated, none of the pager or indicator setup
        // runs.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            pagerAdapter = new TutorialPagerAdapter(this, playCallback);
            pager.setAdapter(pagerAdapter);
            pageIndicatior.setViewPager(pager);
            pageIndicatior.setChangePageCallback(changePage);
            // The first page is shown initially, so there is nothing to go back to.
            leftButton.setVisibility(View.INVISIBLE);
            if (getResources().getBoolean(R.bool.isContainsLoginForUser)) {
                //checks to redirect to login screen directly from tutorial or not according to its previous setting
                if (((boolean) HPController.getPreferenceBoolean(0,Constants.KEY_AUTOLOGIN,false))  || (getIntent().getExtras() != null && getIntent().getExtras()
                        .containsKey("AUTO_LOGIN_MEDICAMENT_NOTIFICATION"))) {
                    // LoginActivity is started on top of the tutorial without finishing it, so
                    // leaving login returns here. This happens when auto-login is stored in
                    // preferences or the intent carries the medicament notification extra.
                    Intent login = new Intent(TutorialActivity.this,LoginActivity.class);
                    startActivity(login);
                }
            }
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void initListeners() {
        // Both arrows move one page relative to the indicator's current page via setPage.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(-1);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(1);
            }
        });
        changePage = new SCallback() {
            @Override
            public void run(Object value) {
                // Null values are ignored; any other non-Integer value would fail the cast. Both
                // arrows are shown first and then hidden at the ends: position 0 hides only the
                // left arrow, and position TUTORIAL_MAX_PAGES - 1 hides only the right one.
                if (value != null) {
                    int position = (Integer) value;
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        leftButton.setVisibility(View.INVISIBLE);
                    }
                    if (position == (Constants.TUTORIAL_MAX_PAGES - 1)) {
                        rightButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        //help to check to add listener or not according to resource
        if (getResources().getBoolean(R.bool.isContainsLoginForUser)) {
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent login = new Intent(TutorialActivity.this, LoginActivity.class);
                    startActivity(login);
                }
            });
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent registration = new Intent(TutorialActivity.this,
                            RegisterActivity.class);
                    startActivity(registration);
                }
            });
        } else {
            // Only reached when login is disabled, matching initComponents, which looks up the
            // skip button only in that case.
            skipTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipTutorial();
                }
            });

        }
        playCallback = new SCallback() {
            @Override
            public void run(Object value) {
                // The video player's result comes back to onActivityResult.
                Intent player = new Intent(TutorialActivity.this,VideoPlayerActivity.class);
                startActivityForResult(player,R_CODE);
            }
        };
    }

    /**
     * help to make logic to skip tutorial and redirect to main activity
     * <p/>
     *
     * @see HPAsyncTask
     */
    private void skipTutorial() {
        // Runs login, user creation and the forward to MainActivity in that order, off the main
        // thread. If any step throws, the remaining steps are skipped, the exception is only
        // printed and the tutorial stays visible.
        new HPAsyncTask(this) {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    HPApplication.getInstance().login();
                    HPController.createUser();
                    ScreenManager.getInstance().forward(TutorialActivity.this,MainActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

    }

    private void setPage(int count) {
        // There is no bounds check here. For example, from page 2 the left arrow asks for page 1.
        // The arrow visibility set by changePage is what stops stepping past the first or last
        // page.
        pageIndicatior.setCurrentItem(pageIndicatior.getCurrentPage() + count);
    }

    @Override
    public void initComponents() {
        pager = (ViewPager) findViewById(R.id.pager);
        pageIndicatior = (CirclePageIndicator) findViewById(R.id.indicator);
        leftButton = (Button) findViewById(R.id.left);
        rightButton = (Button) findViewById(R.id.right);
        login = (Button) findViewById(R.id.login);
        register = (Button) findViewById(R.id.registration);
        //help to add to view the skip button according to needs
        if (!getResources().getBoolean(R.bool.isContainsLoginForUser)) {
            skipTutorial = (Button) findViewById(R.id.skip_tour);
            skipTutorial.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            register.setVisibility(View.GONE);
        }
        // With a single tutorial page, the arrows and the indicator are hidden.
        if (getResources().getInteger(R.integer.maxTutorialPageCount) == 1) {
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
            pageIndicatior.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish this screen: it asks the application to close, marks it as
        // closing and then calls restartPrepareActivity.
        HPApplication.getInstance().closeApplication();
        HPApplication.getInstance().setIsCloseApp(true);
        restartPrepareActivity();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In non-online builds, any result, including a cancelled video, leads straight into
        // skipTutorial. Online builds stay on the tutorial.
        if (!getResources().getBoolean(R.bool.isOnlineApp)) {
            skipTutorial();
        }
    }

}
