// Stand-in for FishBun (not served by Maven Central): the stand-in album shows no thumbnails, so this is empty.
package com.sangcomz.fishbun.adapter.image;

public interface ImageAdapter {
}
