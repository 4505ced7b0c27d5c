/*
 * Runs on its own thread and fetches a URL into a new temporary file in the parent's cache folder.
 * It reports each stage as a Message to parent.activityHandler: connecting, start with the content
 * length, a running byte total, then completion with index and file or an error text. An interrupt
 * stops the copy at the next buffer and deletes the partial file.
 */
package com.elterix.tekken7move;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one update file into a new file in the cache folder, reporting to
 * updateDatabase.activityHandler; it stops when interrupted.
 */
public class DownloaderThread extends Thread {

    private final updateDatabase parent;
    private final String url;
    /**
     * Returned as arg1 of the completion message so the handler can tell which download finished.
     */
    private final int index;

    public DownloaderThread(updateDatabase parent, String url, int index) {
        this.parent = parent;
        this.url = url;
        this.index = index;
    }

    @Override
    public void run() {
        File file = null;
        try {
            send(updateDatabase.MESSAGE_CONNECTING_STARTED, 0, url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A status other than 200 reports an error and returns before any file exists, so
            // there is nothing to delete.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                send(updateDatabase.MESSAGE_ENCOUNTERED_ERROR, 0,
                        "Download error: HTTP " + connection.getResponseCode());
                return;
            }
            // The last path segment, for example "Tekken_ja.db" from ".../t7/Tekken_ja.db", is
            // sent only as the start message's object.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            // The data lands in a generated temporary name, so the receiver must use the File sent
            // on completion, not fileName.
            file = File.createTempFile("download", null, parent.getCacheDir());
            // getContentLength gives -1 when the server sends no length.
            send(updateDatabase.MESSAGE_DOWNLOAD_STARTED, connection.getContentLength(), fileName);

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int total = 0;
                int length;
                while ((length = in.read(buffer)) > 0) {
                    // The interrupt is checked only between reads, so a read that is blocked is
                    // not cut short.
                    if (isInterrupted()) {
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, length);
                    total += length;
                    // arg1 carries the running total, so after three full buffers it is 24576.
                    send(updateDatabase.MESSAGE_UPDATE_PROGRESS_BAR, total, null);
                }
            } finally {
                // The finally runs on the interrupt return as well, so both streams are closed on
                // every path out of the loop.
                in.close();
                out.close();
            }
            send(updateDatabase.MESSAGE_DOWNLOAD_COMPLETE, index, file);
        } catch (IOException e) {
            if (file != null)
                file.delete();
            send(updateDatabase.MESSAGE_ENCOUNTERED_ERROR, 0, "Download error: " + e.getMessage());
        }
    }

    private void send(int what, int arg1, Object obj) {
        // arg2 is 0 in every message.
        Message.obtain(parent.activityHandler, what, arg1, 0, obj).sendToTarget();
    }
}
