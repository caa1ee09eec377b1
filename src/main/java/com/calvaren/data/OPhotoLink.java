/*
 * Wraps one link string; OPhotos.o_photo_link holds a list of these.
 */
package com.calvaren.data;

public class OPhotoLink {

    public String link;
}
