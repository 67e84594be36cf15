/*
 * SAX handler that turns the sidebar XML into the owning SideBarManager's state. The resources
 * element sets its version and banner name, and each SlideLine becomes a numbered list of
 * SlideItem objects. Each Plugin element named plugin_pdf is registered with PdfPluginManager.
 * Element order matters: Slide entries go into the list opened by the latest SlideLine, and they
 * compare SlideStore against the version already read from resources.
 */
package com.torbedor.iReader.config;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.SideLeft.PluginInfo;
import com.torbedor.iReader.bookshelf.SideLeft.SlideItem;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class SlideConfigHandler extends DefaultHandler {

    private LinkedList currentSlides;
    /**
     * Counts SlideLine elements as they open, so the first line is stored under key 1, the second
     * under 2.
     */
    private int lineCount;
    final SideBarManager owner;

    SlideConfigHandler(SideBarManager bar) {
        owner = bar;
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Stores the finished list under the current line number. A later line with the same
        // number would replace it.
        if (localName.equals("SlideLine")) {
            owner.sideBarItems.put(lineCount, currentSlides);
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("resources")) {
            if (attributes.getLength() > 0) {
                attributes.getValue("hasNewBook");
                // The version attribute is kept in sideBarPath and is the value Slide elements
                // compare against SlideStore.
                owner.sideBarPath = attributes.getValue("version");
                owner.sideBarName = attributes.getValue("banner");
                // A missing or empty banner falls back to side_bar_top.jpg.
                if (owner.sideBarName == null || owner.sideBarName.equals("")) {
                    owner.sideBarName = "side_bar_top.jpg";
                }
            }
        } else if (localName.equalsIgnoreCase("SlideLine")) {
            lineCount++;
            currentSlides = new LinkedList();
        } else if (localName.equalsIgnoreCase("Slide")) {
            SlideItem item = new SlideItem(attributes.getValue("SlideName"), attributes
                    .getValue("SlideURL"), attributes.getValue("SlideIconName"), attributes
                    .getValue("SlideIntroduce"), attributes.getValue("SileNewIcon"));

            SlideStore.getInstance();
            // When the stored version differs from this file's version, records the version with
            // value "1" and, for items with a badge icon, maps the item title to the version.
            if (!SlideStore.getVersion().equals(owner.sideBarPath)) {
                SlideStore.getInstance();
                SlideStore.put(owner.sideBarPath, String.valueOf(1));
                if (item.badgeIcon != null && !item.badgeIcon.equals("")) {
                    SlideStore.getInstance();
                    SlideStore.put(item.title, owner.sideBarPath);
                }
            }
            // Requires an enclosing SlideLine; currentSlides is null until the first one opens.
            currentSlides.add(item);

        } else if (localName.equalsIgnoreCase("Plugin")) {
            String pluginVersion = attributes.getValue("pluginVersion");
            String pluginName = attributes.getValue("pluginName");
            String crc = null;
            // Other plugin names are ignored. A missing or non-numeric pluginVersion makes
            // parseFloat throw and ends the parse.
            if (pluginName.equalsIgnoreCase("plugin_pdf")) {
                PluginInfo info = new PluginInfo();
                info.showName = attributes.getValue("pluginShowName");
                info.name = pluginName;
                info.url = attributes.getValue("pluginURL");
                info.version = Float.parseFloat(pluginVersion);
                info.path = AppPaths.getPdfPluginPath();
                info.versionFilePath = AppPaths.getPdfVersionSourcePath();
                info.iconId = R.drawable.module_pdf;
                info.hasUpdate = false;
                crc = attributes.getValue("pluginCRC");
                info.crc = crc;
                info.zipPath = PdfPluginManager.pdfZipPath;
                // addPlugin immediately computes the plugin's state from disk and from any pending
                // download.
                PdfPluginManager.getInstance().addPlugin(info);
            }
        }
    }

}
