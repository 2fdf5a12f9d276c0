/*
 * Adds to FileLibrary reader factories that use either strict UTF-8 or the platform charset,
 * strict UTF-8 encoders and decoders, and a download into a file. The UTF-8 provider lets a caller
 * try strict decoding first and retry with the standard provider when a CharacterCodingException
 * comes up. download gives the output stream to HTTPRequest to close, and deletes the target on
 * any failure.
 */
package com.evrenix.common;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.net.HTTPRequest;
import com.calsatro.common.util.net.HTTPResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * The com.evrenix file helpers: those of {@link FileLibrary}, which it inherits, plus strict UTF-8
 * reading and downloading.
 */
public class FileCommon extends FileLibrary {

    /**
     * Protected rather than private so the class can still be extended; it holds only static
     * members.
     */
    protected FileCommon() {}

    /**
     * Opens a file for reading line by line.
     */
    public interface BufferedReaderProvider {
        BufferedReader provide(File file) throws IOException;
    }

    /**
     * Reads UTF-8 strictly: malformed input fails with a CharacterCodingException instead of
     * being replaced, so a caller can fall back to {@link #BuffereReaderProvider_Standard()}.
     */
    public static BufferedReaderProvider BuffereReaderProvider_UTF_8() {
        // Each reader gets its own decoder, because a CharsetDecoder keeps state and can't be
        // shared between readers.
        return file -> new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8_DECODER()));
    }

    /**
     * Reads with the platform's default charset.
     */
    public static BufferedReaderProvider BuffereReaderProvider_Standard() {
        return file -> new BufferedReader(new FileReader(file));
    }

    /**
     * A new UTF-8 encoder that reports unmappable input instead of replacing it.
     */
    public static CharsetEncoder UTF_8_ENCODER() {
        return StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    /**
     * A new UTF-8 decoder that reports malformed input instead of replacing it.
     */
    public static CharsetDecoder UTF_8_DECODER() {
        return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    /**
     * Saves what url answers into target.
     *
     * @throws IOException if the request fails or answers with an unsuccessful status; no
     *             target is left behind then
     */
    public static void download(File target, String url) throws IOException {
        final HTTPResponse response;
        try {
            HTTPRequest request = HTTPRequest.newGetRequest(url);
            // The request closes the file stream when done, so this method never closes it itself;
            // the file already exists before the request runs.
            request.setStreamToWriteTo(new FileOutputStream(target)).setCloseOutputStreamWhenDone(true);
            response = request.invoke();
        } catch (Exception e) {
            target.delete();
            throw new IOException("Failed to download " + url, e);
        }
        // A failed status can still leave a written file behind, so it is deleted here too.
        if (!response.hasSuccessfulCode()) {
            target.delete();
            throw new IOException("Failed to download " + url + ": " + response);
        }
    }
}
