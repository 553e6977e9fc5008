/*
 * Stand-in for the host platform's temp file cache: files a person uploads wait here, under a
 * temp download url, until a form moves them into file storage. The files live in the run's host.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kd.bos.fileservice.FileService;
import kd.bos.stub.Host;

public class TempFileCache {
    /** Keeps the file and returns its temp download url. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        String url = "tempfile/download.do?configKey=redis.serversForCache&id=tempfile-" + (Host.current().files().size() + 1);
        Host.current().files().put(url, FileService.read(in));
        return url;
    }

    /** Keeps the file and returns its temp download url with the server's address. */
    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        return "http://localhost/ierp/" + saveAsUrl(name, in, timeout);
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = Host.current().files().get(url.substring(Math.max(0, url.indexOf("tempfile/"))));
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
