/*
 * Loads build.prop from the Android system root directory once, when newInstance constructs the
 * object, passing any IOException to the caller; getProperty then answers from that snapshot, with
 * the default for absent names.
 */
package com.soldaren.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取系统的build.prop
 */
public class BuildProperties {
	private final Properties properties;

	private BuildProperties() throws IOException {
		properties = new Properties();
		FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public static BuildProperties newInstance() throws IOException {
		return new BuildProperties();
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}
}
