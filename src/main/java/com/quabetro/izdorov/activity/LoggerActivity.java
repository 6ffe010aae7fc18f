/*
 * Displays the text of logText.txt from the file manager's etc directory and scrolls to its end.
 * The loadLogs task reads the file on creation and again whenever ServerConnectorService calls
 * onRefresh. That can only happen between onResume and onPause, because the callback is registered
 * and cleared there. A menu action clears both the view and the log file.
 */
package com.quabetro.izdorov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.LoggerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LoggerActivity extends BaseMenuActivity implements ServerConnectorService.IServiceCallBack {
	
	private ScrollView scroll;
	private TextView tvLogs;
	private File txtLogs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.logs_list);
		super.onCreate(savedInstanceState);
		
		if(HPApplication.getInstance().isHasBeenTerminated())
			return;

        // run is called directly rather than start, so the file is read on the calling thread.
        loadLogs.run();
	}
	
	@Override
	public void initComponents() {
		tvLogs = (TextView) findViewById(R.id.tvLogs);
		scroll = (ScrollView) findViewById(R.id.scrollView1);
	}

	@Override
	public void initListeners() {}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering here and clearing in onPause means refresh callbacks reach this activity
		// only while it is in the foreground.
		ServerConnectorService.setCallBack(this);
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ServerConnectorService.setCallBack(null);
	}
	
	@Override
	public void onRefresh() {
		// Posts loadLogs as a plain Runnable to the application handler, so the read and the
		// TextView update run on that handler's thread.
		HPApplication.getInstance().getHandler().post(loadLogs);
	}
	
	/**
	 * A Thread subclass that is only used as a Runnable and never started. A missing or unreadable
	 * file is printed and leaves the view unchanged.
	 */
	Thread loadLogs = new Thread() {
		@Override
		public void run() {
			txtLogs = new File(FileManagerService.instance.getAbsolutePathToEtc() + "/logText.txt");
			
			StringBuffer text = new StringBuffer();
			BufferedReader reader = null;
			try {				
				reader = new BufferedReader(new FileReader(txtLogs));
				
				String line = null;
				while ((line = reader.readLine()) != null) {
					text.append(line).append(System.getProperty("line.separator"));
				}
				
				tvLogs.setText(text.toString());
				tvLogs.invalidate();
				
				// Posted so the scroll to the bottom runs after the new text has been laid out.
				scroll.post(new Runnable() {
		            @Override
		            public void run() {
		                scroll.fullScroll(View.FOCUS_DOWN);
		            }
		        });
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void menuActionCallback(int menuId) {
		switch (menuId) {
		// Menu item 0 empties the view, flushes the logger file and resets the model's row count
		// to 0.
		case 0:
			HPApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					tvLogs.setText("");
					LoggerUtils.flushLoggerFile();
					HPModel.getInstance().setLoggerRowCount(0L);
				}
			});
			break;
		
		default:
			break;
		}
	}

	@Override
	public int getMenuId() {
		return 1100;
	}
}
