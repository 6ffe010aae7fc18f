package com.quabetro.izdorov.service;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.AbstractManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.utils.file.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lazily created singleton that builds the absolute paths under the app's external files
 * directory.
 */
public class FileManagerService extends AbstractManager{

	public static FileManagerService instance;
	
	/**
	 * Not synchronised, so concurrent first calls can create more than one instance.
	 */
	public static FileManagerService getInstance(){
		if(instance == null)
			instance = new FileManagerService();
		return instance;
	}
	
	
	/**
	 * @return path to the application root of the current environment
	 */
	private String getAbsolutePathToApplication() {
		// The %env placeholder in the resource string is replaced with the current environment
		// name.
		String currentEnv = ResourceManager.getStringValue(R.string.path_root).replace("%env", HPModel.getInstance().getEnv());
		
		StringBuilder builder = new StringBuilder();
    	builder.append(getExternalPath()).append(currentEnv);
    	
    	return builder.toString();
	}
	
	/**
	 * @return path to the current environment
	 */
	public String getAbsolutePathToEvn() {
		String currentEnvPrefix = ResourceManager.getStringValue(R.string.path_env).replace("%env", HPModel.getInstance().getEnv());
		
		StringBuilder builder = new StringBuilder();
    	builder.append(getAbsolutePathToApplication()).append(currentEnvPrefix);
    	
    	return builder.toString();
	}

	/**
	 * @return absolute path to localized folder of current environment
	 */
	public String getAbsolutePathToEvnLocalized() {
		StringBuilder builder = new StringBuilder();
    	// Appends the current language as a subfolder; the result ends without a trailing
    	// separator.
    	builder.append(getAbsolutePathToEvn()).append("/").append(HPModel.getInstance().getLanguage());
    	return builder.toString();
	}

	/**
	 * @return absolute path to DB directory of current environment
	 */
	public String getAbsolutePathToDB() {
		String path = ResourceManager.getStringValue(R.string.path_db);
		
		StringBuilder builder = new StringBuilder();
    	builder.append(getAbsolutePathToEvn()).append(path);
    	
    	return builder.toString();
	}
	
	/**
	 * @return absolute path to images directory of current environment
	 */
	public String getAbsolutePathToImages() {
		String path = ResourceManager.getStringValue(R.string.path_images);
		
		StringBuilder builder = new StringBuilder();
    	builder.append(getAbsolutePathToEvn()).append(path);
    	
    	return builder.toString();
	}

	/**
	 * @return absolute path to etc directory of current environment
	 */
	public String getAbsolutePathToEtc() {
		String path = ResourceManager.getStringValue(R.string.path_etc);
		
		StringBuilder builder = new StringBuilder();
    	builder.append(getAbsolutePathToEvn()).append(path);
    	
    	return builder.toString();
	
	}
	
	
	/**
	 * @return absolute path to config directory of current environment
	 */
	public String getAbsolutePathToConfigs() {
		String path = ResourceManager.getStringValue(R.string.path_conf);
		
		StringBuilder builder = new StringBuilder();
    	builder.append(getAbsolutePathToEvn()).append(path);
    	
    	return builder.toString();
	}

	public String getExternalPath(){
    	// getExternalFilesDir can return null when external storage is unavailable, and that case
    	// throws here.
    	return HPApplication.getContext().getExternalFilesDir(null).getAbsolutePath();
	}
	
	/**
	 * Update/create all necessary directory in external storage of application
	 * @throws IOException
	 */
	public void updateApplicationDirStructure() throws IOException {
		
		//config dir
		FileUtils.mkDirStructure(getAbsolutePathToConfigs());
		
		//db dir
    	FileUtils.mkDirStructure(getAbsolutePathToDB());
    	
    	//etc dir
    	FileUtils.mkDirStructure(getAbsolutePathToEtc());
    	
    	//images dir
    	FileUtils.mkDirStructure(getAbsolutePathToImages());
	}
	
	/**
	 * @return path to database location (the external files directory)
	 */
	public String getDatabaseLocPath(){
		// The database location is the external files root, not the path returned by
		// getAbsolutePathToDB().
		return getExternalPath();
	}
	

	@Override
	public void onCreationComplete() {
		try {
			// Directory creation errors are only printed, so startup continues even if some
			// directories are missing.
			updateApplicationDirStructure();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRefresh() {
		try {
			updateApplicationDirStructure();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	}
	
	 /**
     * Check if Asset with corresponding assetName is present in the asset manager
     */
    public boolean assetExists (String assetName) {
        // Returns false on any IO failure, so a missing asset and an unreadable one look the same.
        boolean bAssetOk = false;

        try {
            InputStream ims = HPApplication.getContext().getAssets().open(assetName);
            ims.close();
            bAssetOk = true;
        }
        catch(FileNotFoundException fnfe) {
            Log.w("IOUtilities", "assetExists failed: " + fnfe.toString());
        }
        catch(IOException ioe) {
            Log.w("IOUtilities", "assetExists failed: " + ioe.toString());
        }

        return bAssetOk;
    }
}
