/*
 * Stores CLI settings as key/value pairs in cli.properties, inside the directory that
 * PathTools.getKeysDirectoryPath returns, through one shared instance. The first getProperty or
 * setProperty call creates the directory and an empty file if they are missing, then reads the
 * file into memory. Later reads use that in-memory copy, and each changed value rewrites the whole
 * file. I/O failures are printed through CommonUtils.printError and reported as null or false.
 */
package com.welvitro.virtservercli.common.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyTools {

	private static final String LOAD_FILE_ERROR_MESSAGE = "Cannot load properties file.";
	private static final String SAVE_FILE_ERROR_MESSAGE = "Cannot save properties file.";
	private static final String CREATE_PROPERTY_FILE_ERROR_MESSAGE = "Cannot create properties file.";
	private static final String CREATE_PROPERTY_DIR_ERROR_MESSAGE = "Cannot create properties directory.";

	private static final String PROPERTIES_FILE_NAME = "cli.properties";

	private static PropertyTools instance = null;

	/**
	 * Stays null until a load succeeds; initialize treats null as not yet read.
	 */
	private Properties properties = null;

	private PropertyTools() {
	}

	public static PropertyTools getInstance() {
		if (instance == null) {
			instance = new PropertyTools();
		}
		return instance;
	}

	private String getPropertiesFileNamePath() {
		String directory = PathTools.getKeysDirectoryPath();
		return directory + File.separator + PROPERTIES_FILE_NAME;
	}

	/**
	 * If the file already exists it is left as it is; otherwise missing parent directories and
	 * then an empty file are created, and an exception in either step prints a message and returns
	 * false.
	 */
	private boolean createFileIfNeeded(String path) {
		File propertyFile = new File(path);
		if (propertyFile.exists()) {
			return true;
		}

		try {
			File propertyFileDirectory = propertyFile.getParentFile();
			if (! propertyFileDirectory.exists()) {
				propertyFileDirectory.mkdirs();
			}
		}
		catch (Exception exception) {
			CommonUtils.printError(CREATE_PROPERTY_DIR_ERROR_MESSAGE);
			return false; 
		}

		try {
			propertyFile.createNewFile();
		}
		catch (Exception exception) {
			CommonUtils.printError(CREATE_PROPERTY_FILE_ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Properties is assigned only once the file has been read, so after a failed load the next
	 * call tries again instead of saving an empty set over the file.
	 */
	private boolean load() {
		Properties loadedProperties = new Properties();
		String targetFilePath = getPropertiesFileNamePath();
		if(!createFileIfNeeded(targetFilePath)) {
			return false;
		}

		try (InputStream input = new FileInputStream(targetFilePath)) {
			loadedProperties.load(input);
		} catch (IOException ex) {
			CommonUtils.printError(LOAD_FILE_ERROR_MESSAGE);
			return false;
		}
		properties = loadedProperties;
		return true;
	}

	private boolean initialize() {
		if (properties == null) {
			return load();
		}
		return true;
	}

	private void save() {
		if (!initialize()) {
			return;
		}
		try (OutputStream output = new FileOutputStream(getPropertiesFileNamePath())) {
			properties.store(output, null);
		} catch (IOException io) {
			CommonUtils.printError(SAVE_FILE_ERROR_MESSAGE);
		}
	}

	/**
	 * Returns null both when the file cannot be created or read and when the key is absent.
	 */
	public String getProperty(String key) {
		if (!initialize()) {
			return null;
		}
		return properties.getProperty(key);
	}

	public boolean setProperty(String key, String value) {
		if (!initialize()) {
			return false;
		}
		String existingValue = getProperty(key);
		// The value must not be null, since equals is called on it. Setting "1" over a stored "1"
		// leaves the file untouched, while "2" rewrites it; a failed save is only printed, so true
		// is still returned.
		if (!value.equals(existingValue)) {
			properties.setProperty(key, value);
			save();
		}
		return true;
	}
}
