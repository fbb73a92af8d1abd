// Stands in for TakePhoto's TResult (com.jph.takephoto), which no registry serves: the pictures
// of one pick (none when the pick failed).
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {

    private final ArrayList<TImage> images = new ArrayList<TImage>();

    public TResult(TImage image) {
        if (image != null) {
            images.add(image);
        }
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
