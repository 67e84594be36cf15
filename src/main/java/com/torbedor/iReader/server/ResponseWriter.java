/*
 * Static helpers that write raw HTTP/1.0 replies to a stream. writeFile checks the file, writes
 * the header through writeHeader with a type from getMimeType, then copies the bytes.
 */
package com.torbedor.iReader.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The HTTP replies of the local server: header, a file from disk, content types by extension.
 */
public final class ResponseWriter {
    /**
     * Extension and type pairs, read two entries at a time. Extensions are lower case to match the
     * lower-cased lookup.
     */
    private static final String[] TYPES = {
            "html", "text/html", "htm", "text/html", "css", "text/css", "js", "application/javascript",
            "txt", "text/plain", "xml", "text/xml", "png", "image/png", "gif", "image/gif",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "bmp", "image/bmp", "svg", "image/svg+xml",
    };

    private ResponseWriter() {
    }

    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // Lower-cased so "A.HTML" matches. With no dot, or a trailing dot, ext is empty and
        // matches nothing. A dot in a folder name also counts: "/a.b/c" gives "b/c".
        String ext = dot >= 0 ? path.substring(dot + 1).toLowerCase() : "";
        for (int i = 0; i < TYPES.length; i += 2) {
            if (TYPES[i].equals(ext))
                return TYPES[i + 1];
        }
        // The fallback type for any extension not in the table.
        return "application/octet-stream";
    }

    /** The header of a 200 reply of length bytes. */
    public static void writeHeader(OutputStream os, long length, String mimeType) throws IOException {
        os.write(("HTTP/1.0 200 OK\r\nContent-Type: " + mimeType + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
    }

    /** Replies with the file at path on disk, or 404 if there is none. */
    public static void writeFile(OutputStream os, String path) throws IOException {
        File file = new File(path);
        // Directories and missing paths both get the empty 404.
        if (!file.isFile()) {
            os.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            return;
        }
        // Content-Length is taken from file.length() before reading, so the file must not change
        // size while it is being sent.
        writeHeader(os, file.length(), getMimeType(path));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of file.
            while ((n = in.read(buffer)) > 0)
                os.write(buffer, 0, n);
        } finally {
            in.close();
        }
    }
}
