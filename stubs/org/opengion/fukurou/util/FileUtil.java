/*
 * Stand-in for the web framework's file helpers that package an calls.
 */
package org.opengion.fukurou.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class FileUtil {
	private FileUtil() {}

	public static void copy(String from, String to) {
		try {
			Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes the file, or the folder with all that it holds. */
	public static void deleteFiles(File file) {
		File[] files = file.listFiles();
		if(files != null) {
			for(File child : files) {
				deleteFiles(child);
			}
		}
		file.delete();
	}
}
