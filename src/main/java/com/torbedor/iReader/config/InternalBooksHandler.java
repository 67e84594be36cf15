/*
 * A SAX handler that fills its loader's state while the XML is parsed: the books version, one
 * InternalBookItem per book element in document order, and the list of non-zero book ids. Only
 * start tags are handled, and tag names match ignoring case.
 */
package com.torbedor.iReader.config;

import com.torbedor.iReader.bookshelf.model.InternalBookItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads /res/raw/internal_books.xml: {@code <books version="n">} holding one {@code <book>} per
 * bundled book (fileName, bookResource, coverResource, location, fixed, bookId).
 */
final class InternalBooksHandler extends DefaultHandler {
    final InternalBookLoader owner;

    InternalBooksHandler(InternalBookLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equalsIgnoreCase("books")) {
            // A books tag with a missing or non-numeric version makes parseInt throw, which stops
            // the parse.
            owner.internalBooksVersion = Integer.parseInt(attributes.getValue("version"));
        } else if (qName.equalsIgnoreCase("book")) {
            InternalBookItem item = new InternalBookItem();
            item.fileName = attributes.getValue("fileName");
            item.bookResource = attributes.getValue("bookResource");
            item.coverResource = attributes.getValue("coverResource");
            item.location = attributes.getValue("location");
            // Only the exact string "1" sets the flag; a missing or different value gives 0.
            item.fixedFlag = "1".equals(attributes.getValue("fixed")) ? 1 : 0;
            owner.bookshelfItems.add(item);
            String bookId = attributes.getValue("bookId");
            // A missing id or "0" is skipped, so bookIds can be shorter than bookshelfItems and
            // their positions need not line up.
            if (bookId != null && !bookId.equals("0")) {
                owner.bookIds.add(bookId);
            }
        }
    }
}
