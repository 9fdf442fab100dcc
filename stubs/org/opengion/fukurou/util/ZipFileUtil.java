/*
 * Stand-in for the web framework's zip helpers: java.util.zip, entries named relative to the folder.
 */
package org.opengion.fukurou.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipFileUtil {
	private ZipFileUtil() {}

	/** Zips every file under the folder into the zip file. */
	public static void compress(String folder, String zip) {
		Path dir = Paths.get(folder);
		try(Stream<Path> walk = Files.walk(dir); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(zip)))) {
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			for(Path file : files) {
				out.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, out);
				out.closeEntry();
			}
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Unpacks the zip file into the folder. */
	public static void unCompress(String folder, String zip) {
		Path dir = Paths.get(folder);
		try(ZipFile file = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = file.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				Path to = dir.resolve(entry.getName());
				if(entry.isDirectory()) {
					Files.createDirectories(to);
					continue;
				}
				Files.createDirectories(to.getParent());
				try(InputStream in = file.getInputStream(entry); OutputStream out = Files.newOutputStream(to)) {
					in.transferTo(out);
				}
			}
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
