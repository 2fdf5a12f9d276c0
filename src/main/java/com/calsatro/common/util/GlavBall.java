/*
 * Packs a folder tree into one archive file and reads such archives back. A file is read through a
 * ZipFile, whose entries are read only when asked for; bytes are unzipped into memory all at once.
 * Each constructor sets exactly one of _zipFile and _memory, and every reading method branches on
 * which one it is. _fileKeys lists only non-folder entries, in archive order, and drives both
 * getFileKeys and unpackAllToDir; a file-backed instance keeps the zip open until close().
 */
package com.calsatro.common.util;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable.DeathSignaledException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A content archive: a folder tree packed into one file, whose files are addressed by file keys,
 * their paths relative to the packed folder with '/' separators (e.g. "creature/001Orc.d20_ctr").
 * The archive is a zip file whose comment names the GlavBall format version, written after a mark
 * of its own, so that a GlavBall is not taken for a plain (legacy) zip file.
 */
public class GlavBall {
	/**
	 * The format version written by {@link #packDirToFile}.
	 */
	public static final int FORMAT_VERSION = 1;

	/**
	 * Start of the zip comment. The number after it is the format version that the file
	 * constructor compares against the caller's version.
	 */
	private static final String COMMENT_PREFIX = "GlavBall:";

	/**
	 * Four bytes that packDirToFile writes ahead of the zip data. The byte-array constructor skips
	 * them when it finds them at the start.
	 */
	private static final byte[] MARK = { 'G', 'L', 'A', 'V' };

	/**
	 * Set when reading a file; null when the archive was handed over as bytes.
	 */
	private final ZipFile _zipFile;
	/**
	 * The contents of an archive handed over as bytes, by file key in archive order.
	 */
	private final Map<String, byte[]> _memory;
	private final List<String> _fileKeys = new ArrayList<String>();

	/**
	 * Reads an archive held in memory.
	 */
	public GlavBall(byte[] data) throws IOException {
		_zipFile = null;
		_memory = new LinkedHashMap<String, byte[]>();
		// Skips the mark when the data begins with it, so that the zip stream starts at the first
		// zip header. Data shorter than the mark, or not beginning with it, is read from offset 0.
		int start = data.length >= MARK.length && new String(data, 0, MARK.length).equals(new String(MARK)) ? MARK.length : 0;
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data, start, data.length - start));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Folder entries carry no content and are never listed as file keys.
				if (entry.isDirectory())
					continue;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ObjectLibrary.pipeStreams(in, out, 8192, false);
				_memory.put(entry.getName(), out.toByteArray());
				_fileKeys.add(entry.getName());
			}
		} finally {
			in.close();
		}
		// ZipInputStream gives no entries, rather than failing, for bytes that are not a zip, so
		// the empty result is checked here. Without the mark, non-empty data that does not start
		// with the zip signature is refused, while empty data or an empty zip yields an archive
		// without files.
		if (_fileKeys.isEmpty() && start == 0 && data.length > 0 && !isZip(data))
			throw new ZipException("Not a GlavBall archive");
	}

	/**
	 * Opens an archive file, reading entries only when they are unpacked; {@link #close()} it
	 * afterwards.
	 *
	 * @param version the newest format version the caller reads
	 * @throws IOException if the file is no archive or was written in a newer format than version
	 */
	public GlavBall(File file, int version) throws IOException {
		_memory = null;
		_zipFile = new ZipFile(file);
		String comment = _zipFile.getComment();
		if (comment != null && comment.startsWith(COMMENT_PREFIX)) {
			// For example, the comment "GlavBall:1" gives version 1. A zip without such a comment
			// is read with no version check.
			int fileVersion = Integer.parseInt(comment.substring(COMMENT_PREFIX.length()).trim());
			if (fileVersion > version) {
				// Closes the file before throwing, because the caller never gets an instance it
				// could close.
				_zipFile.close();
				throw new IOException("GlavBall format " + fileVersion + " is newer than the supported " + version + ": " + file.getAbsolutePath());
			}
		}
		for (ZipEntry entry : Collections.list(_zipFile.entries())) {
			if (!entry.isDirectory())
				_fileKeys.add(entry.getName());
		}
	}

	private static boolean isZip(byte[] data) {
		// Looks only at the first two bytes, the start of the zip local header signature.
		return data.length >= 4 && data[0] == 'P' && data[1] == 'K';
	}

	/**
	 * @return the file keys in archive order
	 */
	public List<String> getFileKeys() {
		return Collections.unmodifiableList(_fileKeys);
	}

	/**
	 * @throws ZipException if the archive holds no file under fileKey
	 */
	public byte[] unpackToMemory(String fileKey) throws IOException {
		if (_memory != null) {
			byte[] data = _memory.get(fileKey);
			if (data == null)
				throw new ZipException("No file in the archive for: " + fileKey);
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectLibrary.pipeStreams(openEntry(fileKey), out, 8192, true);
		return out.toByteArray();
	}

	private InputStream openEntry(String fileKey) throws IOException {
		ZipEntry entry = _zipFile.getEntry(fileKey);
		if (entry == null)
			throw new ZipException("No file in the archive for: " + fileKey);
		return _zipFile.getInputStream(entry);
	}

	/**
	 * Writes every file of the archive below dir, creating folders as needed.
	 */
	public void unpackAllToDir(File dir, Stoppable stopper, ProgressListener listener) throws IOException, DeathSignaledException {
		int count = _fileKeys.size();
		for (int i = 0; i < count; i++) {
			stopper.throwIfDead();
			String fileKey = _fileKeys.get(i);
			File target = FileLibrary.within(dir, fileKey);
			FileLibrary.ensurePathExists(target);
			InputStream in = (_memory != null) ? new ByteArrayInputStream(_memory.get(fileKey)) : openEntry(fileKey);
			ObjectLibrary.pipeStreams(in, new FileOutputStream(target), 8192, true);
			// Reports after each file, so with 4 files the listener hears 25, 50, 75 and 100.
			if (listener != null)
				listener.updateProgress(100f * (i + 1) / count);
		}
	}

	public void close() throws IOException {
		if (_zipFile != null)
			_zipFile.close();
	}

	/**
	 * Packs every file below dir into the archive file target.
	 *
	 * @param listener hears the percentage of files packed; may be null
	 */
	public static void packDirToFile(File dir, File target, Stoppable stopper, ProgressListener listener) throws IOException, DeathSignaledException {
		FileLibrary.validateDirectory(dir);
		// The URI path of an existing folder ends with '/'. Cutting its length off a file's URI
		// path therefore leaves a key such as "creature/001Orc.d20_ctr", with '/' separators on
		// every platform.
		String root = dir.getAbsoluteFile().toURI().getPath();
		List<File> files = FileLibrary.getDirectoryContent(dir, true, null);
		FileOutputStream packed = new FileOutputStream(target);
		// The mark goes out raw, before the ZipOutputStream wraps the same stream, so it precedes
		// the first zip entry.
		packed.write(MARK);
		ZipOutputStream out = new ZipOutputStream(packed);
		try {
			out.setComment(COMMENT_PREFIX + FORMAT_VERSION);
			int count = files.size();
			for (int i = 0; i < count; i++) {
				// Checked before each file, so a signaled stop throws between entries and never
				// inside one; the finally block still closes the partial archive.
				stopper.throwIfDead();
				File file = files.get(i);
				String fileKey = file.getAbsoluteFile().toURI().getPath().substring(root.length());
				out.putNextEntry(new ZipEntry(fileKey));
				InputStream in = new FileInputStream(file);
				try {
					ObjectLibrary.pipeStreams(in, out, 8192, false);
				} finally {
					in.close();
				}
				out.closeEntry();
				if (listener != null)
					listener.updateProgress(100f * (i + 1) / count);
			}
		} finally {
			out.close();
		}
	}
}
