// Stand-in for the host platform's cache factory: the cache of the user's session, and one in-memory temporary
// file cache whose urls look like "tempfile/download.do?configKey=temp&id=<id>".
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.standin.Store;

public class CacheFactory {
    private static final CacheFactory INSTANCE = new CacheFactory();
    private final Map<String, TempFileCacheDownloadable.Content> files = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return INSTANCE;
    }

    public SessionCache getSessionCache() {
        return new SessionCache();
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCacheDownloadable() {
            // timeoutSeconds is ignored, so a saved file stays in memory for the life of the JVM,
            // whereas the platform's temporary file cache expires it after that time.
            public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
                String id = String.valueOf(Store.genLongId());
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                    files.put("temp/" + id, new Content(name, out.toByteArray()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return "tempfile/download.do?configKey=temp&id=" + id;
            }

            public Content get(String configKey, String id) {
                return files.get(configKey + "/" + id);
            }
        };
    }
}
