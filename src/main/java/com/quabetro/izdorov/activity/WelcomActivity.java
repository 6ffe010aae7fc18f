package com.quabetro.izdorov.activity;

import android.os.Bundle;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;

public class WelcomActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, as in the other screens built on BaseActivity.
    setContentView(R.layout.welcome_screen_layout);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initListeners() {
  }

  @Override
  public void initComponents() {
  }

  @Override
  public void onBackPressed() {
    // for close app after at press on button back from WelcomActivity call method finish();
    finish();
  }

}
