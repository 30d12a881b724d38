// Stand-in for the host platform's downloadable temporary file cache: a saved file's content by config key and id.
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kd.bos.cache.TempFileCache;

public interface TempFileCacheDownloadable extends TempFileCache {
    Content get(String configKey, String id);

    class Content {
        private final String name;
        private final byte[] bytes;

        public Content(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }

        public String getName() {
            return name;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }
    }
}
