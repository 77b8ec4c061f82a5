package com.fenrolia.cakeanniversary;

/**
 * One frame as the database holds it: the picture, its thumbnail, and for a dual frame the code of
 * where its two photo slots sit (see the placeholder tables of the dual editors). The database
 * fills the fields through the no-argument constructor.
 */
public class ModelFrame {
    private String url;
    private String fthumburl;
    private String dir;

    public ModelFrame() {
    }

    public String getUrl() {
        return url;
    }

    public String getFthumburl() {
        return fthumburl;
    }

    public String getDir() {
        return dir;
    }
}
