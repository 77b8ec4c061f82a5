// Stand-in for the Google UMP consent SDK (not served by Maven Central): consent is not required, no form is available.
package com.google.android.ump;

public class FormError {
    public FormError(int errorCode, String message) {
    }
}
