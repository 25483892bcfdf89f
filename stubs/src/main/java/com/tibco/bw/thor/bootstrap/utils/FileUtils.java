// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.bw.thor.bootstrap.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Stand-in for the host program's file helpers. Resources are looked up through the thread's
 * context class loader, which sees the plug-in's archive.
 */
public final class FileUtils
{
	private FileUtils() {
	}

	public static void copyResource(String resource, Path target) throws IOException {
		try (InputStream in = open(resource)) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static void copyResourceAndSubstitute(String resource, Path target, Map<String,String> values) throws IOException {
		String text = read(resource);
		for (Map.Entry<String,String> entry : values.entrySet()) {
			text = text.replace("%" + entry.getKey() + "%", entry.getValue());
		}
		Files.writeString(target, text, StandardCharsets.UTF_8);
	}

	public static void copyResourceAndSubstitute(String resource, Path target, String regex, String replacement) throws IOException {
		Files.writeString(target, read(resource).replaceAll(regex, Matcher.quoteReplacement(replacement)), StandardCharsets.UTF_8);
	}

	/**
	 * Deletes everything below folder, and folder itself unless contentsOnly is true.
	 */
	public static void deleteFolder(File folder, boolean contentsOnly) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child, false);
			}
		}
		if (!contentsOnly) {
			folder.delete();
		}
	}

	private static String read(String resource) throws IOException {
		try (InputStream in = open(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static InputStream open(String resource) throws IOException {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("resource not found: " + resource);
		}
		return in;
	}
}
