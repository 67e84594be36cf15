/*
 * Singleton HTTP/1.0 server on the loopback address. The first setBook, or any call after the
 * socket closed, binds a ServerSocket to a system-chosen port and starts an accept thread. Each
 * accepted connection gets its own daemon thread. That thread reads the request line, skips the
 * headers, then either passes the output stream to the book's writeResource with the path stripped
 * of its query, or writes an empty 404. The book field is volatile and read once per request, so
 * switching books only affects later requests.
 */
package com.torbedor.iReader.server;

import com.torbedor.iReader.read.Book.HtmlBook;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The loopback HTTP server the web view reads a CHM or HTML book from: it listens on 127.0.0.1
 * (a free port, started when a book is set) and answers each GET with the open book's
 * writeResource for the request path, e.g. "/ch1/page2.html".
 */
public final class LocalServer implements Runnable {
    private static LocalServer instance;

    private ServerSocket serverSocket;
    private volatile HtmlBook book;

    private LocalServer() {
    }

    public static synchronized LocalServer getInstance() {
        if (instance == null)
            instance = new LocalServer();
        return instance;
    }

    public synchronized void setBook(HtmlBook book) {
        this.book = book;
        if (!isRunning()) {
            try {
                serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                Thread thread = new Thread(this, "LocalServer");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                e.printStackTrace();
                // On failure isRunning stays false and getBaseUrl reports port 0; the next setBook
                // tries to bind again.
                serverSocket = null;
            }
        }
    }

    public boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    /** "http://127.0.0.1:port", without a trailing "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + (serverSocket != null ? serverSocket.getLocalPort() : 0);
    }

    @Override
    public void run() {
        // A local copy, so this loop keeps serving the socket it was started for even if
        // serverSocket is later replaced.
        ServerSocket socket = serverSocket;
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer(client);
                    }
                }, "LocalServer-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // A failed accept is logged and the loop goes on for as long as the socket stays
                // open.
                e.printStackTrace();
            }
        }
    }

    private void answer(Socket client) {
        try {
            // ISO-8859-1 maps every byte to one char, so any request line decodes without a
            // charset error.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String line = in.readLine();
            String header = line;
            // Reads up to the blank line that ends the headers, so the whole request is consumed
            // before replying. The headers themselves are discarded.
            while (header != null && header.length() > 0)
                header = in.readLine();
            OutputStream os = new BufferedOutputStream(client.getOutputStream());
            // For "GET /a.html?x=1 HTTP/1.1", request[1] is "/a.html?x=1", cut to "/a.html" below.
            // The method is not checked, so any request line with a path is served the same way.
            String[] request = line != null ? line.split(" ") : new String[0];
            HtmlBook current = book;
            if (request.length >= 2 && current != null) {
                String path = request[1];
                int query = path.indexOf('?');
                if (query >= 0)
                    path = path.substring(0, query);
                current.writeResource(os, path);
            } else {
                // A missing request line, a line with no path, or no book set all get this empty
                // 404.
                os.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed in finally so every connection ends after one reply, as the Connection:
                // close header announces.
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
