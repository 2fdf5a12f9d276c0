/*
 * Static helpers that work on java.io.File paths and streams, grouped by task. Whole-file reads
 * and digests open a stream, loop until end of file and close the stream in a finally block.
 * Copying and zip extraction hand their streams to ObjectLibrary.pipeStreams, which closes them.
 * Directory listing, copying and tree deletion all go through sortedListing, so they visit entries
 * in name order and treat a missing or unreadable directory as empty. Zip extraction checks every
 * entry with within before writing it, and ensurePathExists creates parent folders before a file
 * is written.
 */
package com.calsatro.common;

import com.calsatro.common.exception.InvalidStateException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * File helpers: reading and writing whole files, copying, deleting trees, listing, digests,
 * properties and file names that must not hold characters the file systems refuse.
 */
public class FileLibrary {

	/**
	 * Characters that Windows, macOS or Linux refuse in a file name; control characters too.
	 */
	private static final String ILLEGAL_FILE_CHARACTERS = "\\/:*?\"<>|";

	/**
	 * Starts an encoded character: '%' and three decimal digits of its code, e.g. "%058" for ':'.
	 */
	private static final char ESCAPE = '%';

	/**
	 * Not instantiated; protected so the com.sengent and com.evrenix twins can extend it.
	 */
	protected FileLibrary() {}

	/* File names */

	private static boolean isIllegalFileCharacter(char c) {
		// Codes below 32 are the control characters, e.g. tab (9) and newline (10); every other
		// character is looked up in the fixed list.
		return c < 32 || ILLEGAL_FILE_CHARACTERS.indexOf(c) >= 0;
	}

	/**
	 * @return the first character of name that a file name must not hold, or '\0' if none
	 */
	public static char hasIllegalFileCharacter(String name) {
		// Scans left to right, so for "a<b:c" the answer is '<', the earliest illegal character in
		// the name, not the earliest in the list.
		for (int i = 0; i < name.length(); i++) {
			if (isIllegalFileCharacter(name.charAt(i)))
				return name.charAt(i);
		}
		return '\0';
	}

	/**
	 * Keeps the length, e.g. "a:b?" with '_' gives "a_b_"; unlike encodeIllegalCharacters this
	 * cannot be undone, since a replaced character and a real replacement character look the same.
	 */
	public static String replaceIllegalCharacters(String name, char replacement) {
		StringBuilder buf = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			buf.append(isIllegalFileCharacter(c) ? replacement : c);
		}
		return buf.toString();
	}

	/**
	 * Makes any text usable as a file name, reversibly: each illegal character, and the escape
	 * character '%' itself, becomes '%' and its three digit decimal code, e.g. "a:b%" gives
	 * "a%058b%037".
	 *
	 * @see #decodeIllegalCharacters(String)
	 */
	public static String encodeIllegalCharacters(String name) {
		StringBuilder buf = new StringBuilder(name.length() + 8);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// '%' is escaped too, so decoding never mistakes literal text for an escape, e.g.
			// "50%" gives "50%037". Every escaped code is below 1000 (the largest, '|', is 124),
			// so "%03d" always writes exactly three digits, padding tab to "%009".
			if (c == ESCAPE || isIllegalFileCharacter(c))
				buf.append(ESCAPE).append(String.format("%03d", (int) c));
			else
				buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Turns every '%' followed by three digits back into the character with that code; any other
	 * text is kept as it is.
	 */
	public static String decodeIllegalCharacters(String encoded) {
		StringBuilder buf = new StringBuilder(encoded.length());
		int i = 0;
		while (i < encoded.length()) {
			char c = encoded.charAt(i);
			// A '%' followed by fewer than three digits, as in "50%" or "%7", is copied as it
			// stands; any three digits decode, so "%065" gives 'A' even when
			// encodeIllegalCharacters did not write it.
			if (c == ESCAPE && isDigits(encoded, i + 1, 3)) {
				buf.append((char) Integer.parseInt(encoded.substring(i + 1, i + 4)));
				// Skips the '%' and its three digits, e.g. in "a%058b" the escape at index 1 is
				// decoded and reading resumes at index 5 with 'b'.
				i += 4;
			} else {
				buf.append(c);
				i++;
			}
		}
		return buf.toString();
	}

	private static boolean isDigits(String str, int from, int count) {
		// Checked first so that a '%' near the end, as in "ab%12", answers false instead of
		// reading past the string.
		if (from + count > str.length())
			return false;
		for (int i = from; i < from + count; i++) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * @return the text after the last '.' of the file name, or null if it has none
	 */
	public static String getExtension(File file) {
		// Uses only the last path element, so a dot in a directory name, as in "v1.2/readme", does
		// not count.
		return getExtension(file.getName());
	}

	/**
	 * @return the text after the last '.', or null if there is none
	 */
	public static String getExtension(String filename) {
		int dot = filename.lastIndexOf('.');
		// E.g. "a.tar.gz" gives "gz", ".profile" gives "profile" and "name." gives an empty
		// string.
		return dot < 0 ? null : filename.substring(dot + 1);
	}

	/**
	 * @return filename without its last '.' and what follows, e.g. "cave.png" gives "cave"
	 */
	public static String snipExtension(String filename) {
		int dot = filename.lastIndexOf('.');
		// Only the last extension goes, e.g. "a.tar.gz" gives "a.tar"; a name without a dot comes
		// back unchanged.
		return dot < 0 ? filename : filename.substring(0, dot);
	}

	/* Reading and writing */

	public static byte[] getBytesFromSmallFile(File file) throws IOException {
		long length = file.length();
		// An array holds at most Integer.MAX_VALUE bytes, so a longer file is refused before the
		// cast to int would wrap.
		if (length > Integer.MAX_VALUE)
			throw new IOException("File too large to read into memory: " + file.getAbsolutePath());
		byte[] data = new byte[(int) length];
		InputStream in = new FileInputStream(file);
		try {
			int offset = 0;
			int read;
			// read may return fewer bytes than asked for, so the loop goes on from offset until
			// the array is full or the stream ends.
			while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1)
				offset += read;
			// A file that shrank after its length was taken ends early and is reported; bytes
			// added after that point are not read.
			if (offset < data.length)
				throw new IOException("Could not read all of: " + file.getAbsolutePath());
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * Writes data as the whole content of file, replacing what was there.
	 */
	public static void writeDataToFile(byte[] data, File file) throws IOException {
		// FileOutputStream truncates an existing file and does not create missing parent
		// directories.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * @return whether the file starts with the zip signature "PK\3\4"
	 */
	public static boolean isFileZipped(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] head = new byte[4];
			int read = 0;
			int r;
			// Loops because one read may deliver fewer than four bytes; a file shorter than four
			// bytes answers false.
			while (read < 4 && (r = in.read(head, read, 4 - read)) != -1)
				read += r;
			return read == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
		} finally {
			in.close();
		}
	}

	/**
	 * Adds the properties stored in file to props; a missing file adds none.
	 *
	 * @throws InvalidStateException if the file cannot be read
	 */
	public static void loadProperties(Properties props, File file) {
		// isFile is false for a missing path and for a directory, so both add nothing instead of
		// failing.
		if (!file.isFile())
			return;
		try {
			InputStream in = new FileInputStream(file);
			try {
				// Keys already in props are overwritten by the file's values; other keys are kept.
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException ioe) {
			// The IOException is wrapped in the unchecked InvalidStateException, so callers need
			// not declare it.
			throw new InvalidStateException("Error loading properties: " + file.getAbsolutePath(), ioe);
		}
	}

	public static void storeProperties(Properties props, File file, String header) throws IOException {
		// Parents are created first because FileOutputStream fails when the directory is missing.
		ensurePathExists(file);
		OutputStream out = new FileOutputStream(file);
		try {
			props.store(out, header);
		} finally {
			out.close();
		}
	}

	/* Digests */

	public static String md5File(File file) throws IOException {
		return digestFile(file, "MD5");
	}

	public static String sha256File(File file) throws IOException {
		return digestFile(file, "SHA-256");
	}

	/**
	 * @return the digest as lower case hex digits, the same form as ObjectLibrary.md5Data
	 */
	private static String digestFile(File file, String algorithm) throws IOException {
		MessageDigest digest;
		try {
			// The NoSuchAlgorithmException for an unknown algorithm becomes an IOException, so
			// callers handle a single checked type.
			digest = MessageDigest.getInstance(algorithm);
		} catch (Exception e) {
			throw new IOException("No " + algorithm + " digest available", e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int read;
			// Reads in 8192-byte chunks, so memory use does not grow with the size of the file.
			while ((read = in.read(buf)) != -1)
				digest.update(buf, 0, read);
		} finally {
			in.close();
		}
		return ObjectLibrary.hexEncodeBytes(digest.digest());
	}

	/* Directories */

	/**
	 * The file for a name inside dir, as an archive entry names it; a name that leads out of dir
	 * is refused.
	 */
	public static File within(File dir, String name) throws IOException {
		final File file = new File(dir, name);
		// Canonical paths resolve "." and "..", so for dir /tmp/x the name "../y" gives /tmp/y and
		// is refused. The separator is appended so that a sibling such as /tmp/x2 does not count
		// as lying inside /tmp/x.
		if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
			throw new ZipException("Entry " + name + " lies outside " + dir.getAbsolutePath());
		return file;
	}

	/**
	 * Creates the missing parent directories of file.
	 */
	public static void ensurePathExists(File file) throws IOException {
		// getAbsoluteFile gives a relative name such as "a.txt" the working directory as its
		// parent; a root has no parent, so nothing is created for it.
		File parent = file.getAbsoluteFile().getParentFile();
		// mkdirs also answers false when another thread created the directory in the meantime, so
		// isDirectory is asked again before failing.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory())
			throw new IOException("Unable to create directory: " + parent.getAbsolutePath());
	}

	/**
	 * @throws IOException if dir is not an existing directory
	 */
	public static void validateDirectory(File dir) throws IOException {
		if (!dir.isDirectory())
			throw new IOException("Not a directory: " + dir.getAbsolutePath());
	}

	/**
	 * The files (not directories) in dir that filter accepts, or all of them for a null filter,
	 * sorted by name; with recursive, those of every subdirectory follow.
	 */
	public static List<File> getDirectoryContent(File dir, boolean recursive, FilenameFilter filter) {
		List<File> content = new ArrayList<File>();
		// A subdirectory's files appear at its place in the name order: for a.txt, b/ holding
		// c.txt, and d.txt, the result is a.txt, c.txt, d.txt.
		for (File file : sortedListing(dir)) {
			if (file.isDirectory()) {
				if (recursive)
					content.addAll(getDirectoryContent(file, true, filter));
			} else if (filter == null || filter.accept(dir, file.getName())) {
				content.add(file);
			}
		}
		return content;
	}

	/**
	 * The directories directly inside dir, sorted by name.
	 */
	public static List<File> getDirectorySubdirectories(File dir) {
		List<File> subdirs = new ArrayList<File>();
		for (File file : sortedListing(dir)) {
			if (file.isDirectory())
				subdirs.add(file);
		}
		return subdirs;
	}

	private static File[] sortedListing(File dir) {
		// listFiles answers null for a path that is not a directory or cannot be read; the empty
		// array lets callers loop without a null check.
		File[] files = dir.listFiles();
		if (files == null)
			return new File[0];
		// File.compareTo orders by path, with case sensitivity as the platform decides.
		Arrays.sort(files);
		return files;
	}

	/* Copying, renaming and deleting */

	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			// pipeStreams closes both streams; the finally also closes in when opening to fails
			// before pipeStreams is reached.
			ObjectLibrary.pipeStreams(in, new FileOutputStream(to), 8192, true);
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the files of from into to, creating it; with recursive, the subdirectories too.
	 */
	public static void copyDirectory(File from, File to, boolean recursive) throws IOException {
		validateDirectory(from);
		// mkdirs creates missing parents too; files already in to under the same names are
		// overwritten.
		if (!to.isDirectory() && !to.mkdirs())
			throw new IOException("Unable to create directory: " + to.getAbsolutePath());
		for (File file : sortedListing(from)) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				// Without recursive, subdirectories are skipped and are not even created in to.
				if (recursive)
					copyDirectory(file, target, true);
			} else {
				copyFile(file, target);
			}
		}
	}

	public static void renameOrThrow(File from, File to) throws IOException {
		// File.renameTo reports failure only by answering false; this turns that into an exception
		// that names both paths.
		if (!from.renameTo(to))
			throw new IOException("Unable to rename " + from.getAbsolutePath() + " to " + to.getAbsolutePath());
	}

	public static void deleteOrThrow(File file) throws IOException {
		// File.delete fails on a non-empty directory, which is why tree deletion empties
		// directories first.
		if (!file.delete())
			throw new IOException("Unable to delete: " + file.getAbsolutePath());
	}

	/**
	 * Deletes file or directory with everything below it.
	 *
	 * @return whether all of it is gone
	 */
	public static boolean deleteEntireTree(File file) {
		try {
			// Stops at the first failure, so part of the tree may remain when this answers false.
			deleteEntireTreeOrThrow(file);
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	public static void deleteEntireTreeOrThrow(File file) throws IOException {
		// Children go first because a directory can only be deleted once it is empty.
		if (file.isDirectory())
			deleteTreeContentsOrThrow(file);
		// The exists check lets a path that was never there count as deleted.
		if (file.exists())
			deleteOrThrow(file);
	}

	/**
	 * Empties dir but keeps it.
	 */
	public static void deleteTreeContentsOrThrow(File dir) throws IOException {
		// Each entry is deleted as a whole tree; the first failure throws and leaves the remaining
		// entries in place.
		for (File file : sortedListing(dir))
			deleteEntireTreeOrThrow(file);
	}

	/**
	 * Reading zip archives.
	 */
	public static class ZipUtil {

		private ZipUtil() {}

		/**
		 * @throws ZipException if the archive has no entry named entryName
		 */
		public static byte[] extractFileBytesFromArchive(File archive, String entryName) throws IOException {
			// The ZipFile is closed in the finally, even when the entry is missing.
			ZipFile zip = new ZipFile(archive);
			try {
				// Entry names use '/' as the separator on every platform, e.g. "img/cave.png".
				ZipEntry entry = zip.getEntry(entryName);
				if (entry == null)
					throw new ZipException("No entry " + entryName + " in " + archive.getAbsolutePath());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole entry is held in memory; pipeStreams closes the entry stream.
				ObjectLibrary.pipeStreams(zip.getInputStream(entry), out, 8192, true);
				return out.toByteArray();
			} finally {
				zip.close();
			}
		}

		/**
		 * Writes every file of the archive below dir, keeping the archive's folders.
		 */
		public static void extractAllFilesFromArchive(File archive, File dir) throws IOException {
			ZipFile zip = new ZipFile(archive);
			try {
				for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					// Every entry passes within before anything is written for it, so a name like
					// "../x" stops extraction with a ZipException, and the entries written before
					// it stay.
					File target = within(dir, entry.getName());
					if (entry.isDirectory()) {
						// A directory entry only creates its folder, which keeps the empty folders
						// an archive holds.
						if (!target.isDirectory() && !target.mkdirs())
							throw new IOException("Unable to create directory: " + target.getAbsolutePath());
						continue;
					}
					// Parents are created for every file, since an archive need not list a
					// directory entry before the files inside it.
					ensurePathExists(target);
					// An existing file at target is overwritten.
					ObjectLibrary.pipeStreams(zip.getInputStream(entry), new FileOutputStream(target), 8192, true);
				}
			} finally {
				zip.close();
			}
		}
	}
}
