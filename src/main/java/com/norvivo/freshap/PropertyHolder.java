/*
 * Keeps string settings in a Properties object that is backed by a file in the app's private files
 * directory, which is reached through the context from SetupWizard. The constructor loads the file
 * once, and getProperty reads only from memory. Each setProperty call updates memory first and
 * then rewrites the whole file.
 */
package com.norvivo.freshap;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.acra.ACRA;

public class PropertyHolder {
	
	private String tag = this.getClass().getName();
	
	public static final String FILESYSTEM_FILE_NAME = "com.norvivo.FreshAp.properties.backup.txt";
	
	private Properties properties = new Properties(); 
	
	public PropertyHolder () {
		// This path is only logged; reload and setProperty each build the same path again.
		String path = SetupWizard.getContext().getFilesDir() + File.separator + FILESYSTEM_FILE_NAME;
		Log.d(tag, path);
		reload();		
	}
	
	public String getProperty (String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
	
	public void reload() {
		String path = SetupWizard.getContext().getFilesDir() + File.separator + FILESYSTEM_FILE_NAME;
		File fout = new File(path);
		byte[] memCopy = new byte[(int) fout.length()];
		// A missing file raises FileNotFoundException, which is an IOException, so it is reported
		// silently and the properties in memory stay unchanged.
		try (InputStream is = new FileInputStream(fout)) {
			// Properties.load adds or overwrites keys but never removes them, so a key that is
			// missing from the file keeps its value in memory.
			properties.load(is);
			is.read(memCopy);
		} catch (IOException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
	}
	
	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
		String path = SetupWizard.getContext().getFilesDir() + File.separator + FILESYSTEM_FILE_NAME;
		File fout = new File (path);
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(fout))) {
			// Writes every property, not only the changed key. If the write fails, the new value
			// stays in memory but the file keeps its old contents.
			properties.store(os, "comment?");
		} catch (IOException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
	}
}
