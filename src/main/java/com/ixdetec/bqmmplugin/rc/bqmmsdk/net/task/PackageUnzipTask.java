/*
 * Runnable that unpacks a package zip named after its guid into the same folder and reports the
 * result to a Handler: message 8 on success, or message 15 carrying the zip file when an
 * IOException occurs.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.net.task;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks dir/&lt;guid&gt;.zip into dir; tells the handler 8 on success, 15 with the zip file on
 * failure.
 */
public class PackageUnzipTask implements Runnable {

    private final Handler handler;
    private final File dir;
    private final String guid;

    public PackageUnzipTask(Handler handler, File dir, String guid) {
        this.handler = handler;
        this.dir = dir;
        this.guid = guid;
    }

    @Override
    public void run() {
        // The zip must already be at dir/<guid>.zip. A missing file makes FileInputStream throw,
        // which takes the failure branch.
        File zip = new File(dir, guid + ".zip");
        try {
            unzip(zip, dir);
            handler.sendEmptyMessage(8);
        } catch (IOException e) {
            Message m = handler.obtainMessage(15, zip);
            handler.sendMessage(m);
        }
    }

    private static void unzip(File zip, File target) throws IOException {
        // The trailing separator stops a sibling such as /data/pkg2 from passing as inside
        // /data/pkg.
        String root = target.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // An entry whose canonical path leaves the target, such as "../x", throws and
                // stops the whole unzip.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent folders are created here because a zip may list files without listing
                // their folders first.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, so
                    // this loop copies exactly one entry.
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
