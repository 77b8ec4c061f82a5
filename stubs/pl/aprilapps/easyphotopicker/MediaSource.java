// Stand-in for EasyImage (not served by Maven Central): where a picked file came from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY
}
