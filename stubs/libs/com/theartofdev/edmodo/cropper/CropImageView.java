package com.theartofdev.edmodo.cropper;

// Stand-in for Android-Image-Cropper's CropImageView (not the real library): only the guidelines option callers
// pass; the stand-in has no crop screen to show it on.
public class CropImageView {
    /**
     * Only ON here; the library's enum also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
