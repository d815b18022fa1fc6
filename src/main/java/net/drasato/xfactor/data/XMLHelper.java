package net.drasato.xfactor.data;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import net.drasato.xfactor.data.objects.AppArticleLink;
import net.drasato.xfactor.data.objects.AppMediaObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML Helper.
 *
 * This class reads the news feed and the profile lists. Each entry holds its fields as child elements,
 * its links as "link" elements with rel, type, href and length attributes, and one "mediaGroup" of links
 * per gallery photo or video.
 */
public class XMLHelper {

    public static final String TOTAL_SIZE = "totalSize";
    public static final String ENTRY = "entry";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String BIOGRAPHY = "biography";
    public static final String SUMMARY = "summary";
    public static final String PUBLISHED = "published";
    public static final String ENTRY_TYPE = "entryType";
    public static final String EDITORIAL_TAGS = "editorialTags";
    public static final String THUMBNAIL = "thumbnail";

    private static final String SECTION = "section";
    private static final String LINK = "link";
    private static final String MEDIA_GROUP = "mediaGroup";
    private static final String ARTICLE_LINK = "alternate";

    public static Document getDomElement(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Text of the first element named tag inside entry. A missing tag throws.
     */
    public static String getValueFromElement(Element entry, String tag) {
        return entry.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    public static ArrayList<String> getValuesFromElement(Element entry, String tag) {
        ArrayList<String> values = new ArrayList<String>();
        NodeList nl = entry.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) {
            values.add(nl.item(i).getTextContent().trim());
        }
        return values;
    }

    /**
     * Sections with an unknown name are skipped.
     */
    public static ArrayList<Configuration.FEED_SECTION> getAGTSectionsFromElement(Element entry) {
        ArrayList<Configuration.FEED_SECTION> sections = new ArrayList<Configuration.FEED_SECTION>();
        for (String name : getValuesFromElement(entry, SECTION)) {
            for (Configuration.FEED_SECTION section : Configuration.FEED_SECTION.values()) {
                if (section.getText().equals(name)) sections.add(section);
            }
        }
        return sections;
    }

    /**
     * The entry's web page, or null when it has none.
     */
    public static AppArticleLink getAGTArticleLink(Element entry) {
        ArrayList<Element> links = getLinks(entry, ARTICLE_LINK);
        if (links.isEmpty()) return null;
        return new AppArticleLink(links.get(0).getAttribute("type"), links.get(0).getAttribute("href"));
    }

    /**
     * The entry's own links whose rel is the given one.
     */
    public static ArrayList<AppMediaObject> getAGTMediaFromElement(Element entry, String rel) {
        ArrayList<AppMediaObject> media = new ArrayList<AppMediaObject>();
        for (Element link : getLinks(entry, rel)) {
            media.add(new AppMediaObject(link.getAttribute("length"), link.getAttribute("type"), link.getAttribute("href")));
        }
        return media;
    }

    /**
     * One list of renditions per gallery photo or per video. Other entry types carry none.
     */
    public static ArrayList<ArrayList<AppMediaObject>> getAGTMediaLinks(Configuration.FEED_ENTRY_TYPE type, Element entry) {
        ArrayList<ArrayList<AppMediaObject>> mediaLinks = new ArrayList<ArrayList<AppMediaObject>>();
        if (type == Configuration.FEED_ENTRY_TYPE.PHOTO || type == Configuration.FEED_ENTRY_TYPE.VIDEO) {
            for (Element group : getChildren(entry, MEDIA_GROUP)) {
                mediaLinks.add(getAGTMediaFromElement(group, null));
            }
        }
        return mediaLinks;
    }

    /**
     * Direct "link" children of parent with the given rel; a null rel takes them all.
     */
    private static ArrayList<Element> getLinks(Element parent, String rel) {
        ArrayList<Element> links = new ArrayList<Element>();
        for (Element link : getChildren(parent, LINK)) {
            if (rel == null || rel.equals(link.getAttribute("rel"))) links.add(link);
        }
        return links;
    }

    private static ArrayList<Element> getChildren(Element parent, String tag) {
        ArrayList<Element> children = new ArrayList<Element>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node instanceof Element && tag.equals(node.getNodeName())) children.add((Element) node);
        }
        return children;
    }
}
