/*
 * A serializable record of one panorama: pan_id, the pan_data text that PanoramasAdapter shows, a
 * url and a thumbnail.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Panoramas implements Serializable {
    private static final long serialVersionUID = 1L;


    public String pan_id;

    public String pan_data;

    public String url;

    public String thumbnail;
}
