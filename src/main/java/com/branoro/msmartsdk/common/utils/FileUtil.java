/*
 * Reads plugin text files as UTF-8, either whole or as a single entry of a folder's
 * config.properties. I/O errors are logged, not thrown.
 */
package com.branoro.msmartsdk.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads plugin files: a whole text file, or one "key:value" entry of a plugin folder's
 * config.properties. Both give "" when the file or entry is missing.
 */
public final class FileUtil {
	/**
	 * Every plugin folder looks up this one fixed file name.
	 */
	static final String PROPERTIES_FILE = "config.properties";

	private FileUtil() {
	}

	/**
	 * If reading fails partway, the lines read so far are returned, not "".
	 */
	public static String ReadPropertiesFile(String path) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = open(path)) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Puts '\n' between lines only, so a trailing newline in the file is dropped:
				// "a\nb\n" returns "a\nb".
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} catch (IOException e) {
			LogUtils.e("FileUtil", "read " + path + " failed : " + e.getMessage());
		}
		return sb.toString();
	}

	/** The value after key (which includes its ":") in folder/config.properties. */
	public static String ReadPropertiesFile(String folder, String key) {
		String path = folder + File.separator + PROPERTIES_FILE;
		try (BufferedReader reader = open(path)) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed before the prefix test, so indented entries still match.
				line = line.trim();
				if (line.startsWith(key)) {
					// The first line that starts with key wins; for key "name:" the line "  name:
					// demo " returns "demo".
					return line.substring(key.length()).trim();
				}
			}
		} catch (IOException e) {
			LogUtils.e("FileUtil", "read " + path + " failed : " + e.getMessage());
		}
		return "";
	}

	/**
	 * The file is always decoded as UTF-8, whatever the platform's default charset.
	 */
	private static BufferedReader open(String path) throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
	}
}
