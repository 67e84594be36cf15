package com.torbedor.iReader.read.Core.cache;

/** The box a picture takes in a line: the picture and its laid-out size. */
final class PictureSlot {
    final ImageElement2 picture;
    final int width;
    final int height;

    PictureSlot(ImageElement2 picture, int width, int height) {
        this.picture = picture;
        this.width = width;
        this.height = height;
    }
}
