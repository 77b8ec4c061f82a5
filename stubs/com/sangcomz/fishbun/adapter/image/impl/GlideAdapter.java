// Stand-in for FishBun (not served by Maven Central): image adapter the app passes; it draws nothing.
package com.sangcomz.fishbun.adapter.image.impl;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class GlideAdapter implements ImageAdapter {
    public GlideAdapter() {
    }
}
