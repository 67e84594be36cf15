/*
 * Stands for one picture in a chapter. It counts as one character, reads as the object replacement
 * character, and on layout places an ImageElement2 built from it into the line container. The
 * offset it is built with serves as the picture's source number. A picture on its own line opens a
 * new line and is centred; an inline picture joins the current line.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.JNI.NativeFile;
import com.torbedor.iReader.read.Core.ChapterLoader;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.Alignment;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

/**
 * A picture of the book: one place in the chapter's text, laid out as a picture slot of the line
 * (ImageElement2), read by its number from the book file that the chapter loader reads.
 */
public class ImageElement extends LineItem {
    static final String PICTURE = "\uFFFC";
    private int width, height;

    public ImageElement(long offset, boolean inline) {
        super(offset, 1, !inline);
        // a picture of its own line stands in its middle
        if (!inline)
            alignment = Alignment.center;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSourceId() {
        return offset;
    }

    /** Its place in the text is the object replacement character, also in searches. */
    @Override
    public String getText(ChapterLoader loader) {
        return PICTURE;
    }

    @Override
    public int layout(PageTurner turner, ElementMeta start, String fileName, int count) {
        PageLayout container = turner.view.lineContainer;
        // A line is opened only when the picture needs a line of its own or no line exists yet.
        if (newLine || container.currentLine == null)
            container.startLine(newLine);
        ImageElement2 picture = new ImageElement2(this, (short) id, 0);
        picture.meta.set(start);
        // The picture gets a file to read from only when the chapter loader is a NativeFile;
        // otherwise its source is null.
        picture.source = turner.chapterLoader instanceof NativeFile ? (NativeFile) turner.chapterLoader : null;
        picture.layout(turner.view, false, false);
        // Set after the picture is laid out, so the picture's alignment is the one the line keeps.
        container.currentLine.alignment = alignment;
        // Always reports one character taken, whatever count was asked for.
        return 1;
    }
}
