// Stands in for TakePhoto's TImage (com.jph.takephoto), which no registry serves: one picture,
// as the compressed file that TakePhotoImpl wrote.
package com.jph.takephoto.model;

public class TImage {

    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
