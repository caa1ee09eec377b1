/*
 * A serializable holder of one imageUrl string.
 */
package com.calvaren.data;

import java.io.Serializable;

public class PhotosRestuarants implements Serializable {
    private static final long serialVersionUID = 1L;

    public String imageUrl;
}
