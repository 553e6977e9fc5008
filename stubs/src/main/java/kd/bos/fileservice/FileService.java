/*
 * Stand-in for the outside file storage service: a stored file is kept in the run's host under
 * its path, which is also the url it is read back by.
 */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kd.bos.stub.Host;

public class FileService {
    public String upload(FileItem item) {
        Host.current().files().put(item.getPath(), read(item.getInputStream()));
        return item.getPath();
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = Host.current().files().get(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    /** The stand-in's own: the whole content of a stream (none for null). */
    public static byte[] read(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
