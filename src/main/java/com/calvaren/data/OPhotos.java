/*
 * Wraps the list of OPhotoLink entries that OQTravel holds as o_photos.
 */
package com.calvaren.data;

import java.util.List;

public class OPhotos {

    public List<OPhotoLink> o_photo_link;
}
