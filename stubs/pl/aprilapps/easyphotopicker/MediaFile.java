// Stand-in for EasyImage (not served by Maven Central): a picked item and its copy in the cache.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public final class MediaFile {
    private final File file;

    public MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
