/*
 * A CmdContinuation that carries named byte payloads, all grouped under one type string. It is
 * always built with no choices, so the parent treats the user's reply as free text.
 * resolveResponsePayloads writes each payload to a file under a directory named by the type,
 * relative to the working directory, and returns those files.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.common.FileLibrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Not declared Serializable itself, but inherits it from CmdContinuation, so its fields travel
 * with it.
 */
public class CmdContinuationPayload extends CmdContinuation {
	private String _type;
	/**
	 * A LinkedHashMap keeps insertion order, so the files come back in the order the payloads were
	 * added.
	 */
	private Map<String, byte[]> _payloads;

	protected CmdContinuationPayload(int handle, String prompt) {
		super(handle, prompt, null);
		this._payloads=new LinkedHashMap<String, byte[]>();
	}

	public static CmdContinuationPayload buildContinuationWithPayload(int handle, String prompt, String type, String payloadDesc, byte[] payloadData) {
		CmdContinuationPayload pl=new CmdContinuationPayload(handle, prompt);
		// Each payload is stored under its description, and that description later becomes the
		// file name.
		pl._payloads.put(payloadDesc, payloadData);
		pl._type=type;
		return pl;
	}

	public static CmdContinuationPayload buildContinuationWithPayloads(int handle, String prompt, String type, Map<String, byte[]> payloads) {
		CmdContinuationPayload pl=new CmdContinuationPayload(handle, prompt);
		// If the map has a null key or value, putAll copies it as is, since LinkedHashMap accepts
		// nulls.
		pl._payloads.putAll(payloads);
		pl._type=type;
		return pl;
	}

	public Map<String, byte[]> getPayloads() {
		return this._payloads;
	}

	public List<File> resolveResponsePayloads() throws IOException {
		// When there are no payloads it returns null, not an empty list, so callers must check for
		// null.
		if (this._payloads.isEmpty())
			return null;

		ArrayList<File> files=new ArrayList<File>(this._payloads.size());
		File baseDir=new File(this._type + '/');
		for (Map.Entry<String, byte[]> entry : this._payloads.entrySet()) {
			// The file path is the type, then '/', then the payload key. For example, type "a" and
			// key "b.txt" give "a/b.txt".
			File file=new File(this._type + '/' + entry.getKey());
			// The path check runs before the write, so a key that resolves outside the type
			// directory throws before anything is written. For example, key "../x" gives a
			// canonical path outside "a/".
			requireInside(baseDir, file, entry.getKey());
			FileLibrary.writeDataToFile(entry.getValue(), file);
			files.add(file);
		}

		return files;
	}

	private static void requireInside(File baseDir, File file, String name) throws IOException {
		String basePath=baseDir.getCanonicalPath();
		// Adding the separator means a sibling directory such as "ab" cannot pass the check for
		// base "a".
		String prefix=basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix))
			throw new IOException("Payload name resolves outside of " + basePath + ": " + name);
	}

}
