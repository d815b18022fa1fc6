/*
 * Parses a fixed feed XML into a DOM with XMLHelper and builds an AppArticle from each entry
 * element. The checks cover how fields, tags, links and media groups are read. FEED holds one
 * entry of each known type plus one of an unknown type that also lacks a title and link, so the
 * defaults are covered in the same pass. The entries are taken in document order, which the index
 * lookups below rely on.
 */
package net.drasato.xfactor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import net.drasato.xfactor.data.objects.AppArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class XMLHelperTest {

    /**
     * The article entry has two thumbnails, 300 and 450. The photo entry has two media groups of
     * one link each, and the video entry has one group with a 3GPP link and an MP4 link.
     */
    static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed><totalSize>6</totalSize>"
            + "<entry><id>a-1</id><title>News</title><body>Text</body><published>2014-10-02 21:30</published>"
            + "<entryType>article</entryType><editorialTags>First.Last</editorialTags><editorialTags>Show</editorialTags>"
            + "<link rel=\"alternate\" type=\"text/html\" href=\"http://localhost/a/1\"/>"
            + "<link rel=\"thumbnail\" length=\"300\" type=\"image/jpeg\" href=\"http://localhost/a_300.jpg\"/>"
            + "<link rel=\"thumbnail\" length=\"450\" type=\"image/jpeg\" href=\"http://localhost/a_450.jpg\"/></entry>"
            + "<entry><id>p-1</id><title>Gallery</title><entryType>photo</entryType>"
            + "<mediaGroup><link rel=\"enclosure\" length=\"1023\" type=\"image/jpeg\" href=\"http://localhost/g1.jpg\"/></mediaGroup>"
            + "<mediaGroup><link rel=\"enclosure\" length=\"1023\" type=\"image/jpeg\" href=\"http://localhost/g2.jpg\"/></mediaGroup></entry>"
            + "<entry><id>v-1</id><title>Clip</title><entryType>video</entryType><mediaGroup>"
            + "<link rel=\"enclosure\" length=\"300\" type=\"video/3gpp\" href=\"http://localhost/v.3gp\"/>"
            + "<link rel=\"enclosure\" length=\"450\" type=\"video/mp4\" href=\"http://localhost/v.mp4\"/></mediaGroup></entry>"
            + "<entry><id>e-1</id><title>Live</title><entryType>episode</entryType></entry>"
            + "<entry><id>q-1</id><title>Vote</title><entryType>poll</entryType></entry>"
            + "<entry><id>x-1</id><entryType>quiz</entryType></entry></feed>\n";

    @Test
    public void parsesAnEntryOfEachType() throws Exception {
        // Only entry elements are taken, so totalSize and the rest of the envelope are skipped.
        NodeList nl = XMLHelper.getDomElement(FEED).getElementsByTagName(XMLHelper.ENTRY);
        ArrayList<AppArticle> articles = new ArrayList<AppArticle>();
        for (int i = 0; i < nl.getLength(); i++) {
            articles.add(new AppArticle((Element) nl.item(i)));
        }

        AppArticle article = articles.get(0);
        assertEquals(Configuration.FEED_ENTRY_TYPE.ARTICLE, article.getEntryType());
        assertEquals("a-1", article.getId());
        assertEquals("News", article.getTitle());
        assertEquals("Text", article.getBody());
        assertEquals("2014-10-02 21:30", article.getPublished());
        // Repeated editorialTags elements are collected, in order, into one list.
        assertEquals(Arrays.asList("First.Last", "Show"), article.getEditorialTags());
        // The alternate link gives the article link.
        assertEquals("http://localhost/a/1", article.getArticleLink());
        // Of the two thumbnail links, the one whose length is 450 is returned for RES450.
        assertEquals("http://localhost/a_450.jpg", article.getPhoto(Configuration.MEDIA_LENGTH.RES450));
        // Links outside a mediaGroup do not count as media, so the article's media list is empty.
        assertTrue(article.getMediaLinks().isEmpty());

        AppArticle photo = articles.get(1);
        assertEquals(Configuration.FEED_ENTRY_TYPE.PHOTO, photo.getEntryType());
        // Each mediaGroup becomes its own list, so two groups give two lists, and length 1023 maps
        // to RES1023.
        assertEquals(2, photo.getMediaLinks().size());
        assertEquals(Configuration.MEDIA_LENGTH.RES1023, photo.getMediaLinks().get(1).get(0).getLength());
        assertEquals("http://localhost/g2.jpg", photo.getMediaLinks().get(1).get(0).getUrl());

        AppArticle video = articles.get(2);
        assertEquals(Configuration.FEED_ENTRY_TYPE.VIDEO, video.getEntryType());
        // Within the single group, the video URLs are chosen by MIME type, video/mp4 or
        // video/3gpp, not by position.
        assertEquals("http://localhost/v.mp4", video.getMP4VideoUrl());
        assertEquals("http://localhost/v.3gp", video.get3GPPVideoUrl());

        assertEquals(Configuration.FEED_ENTRY_TYPE.EPISODE, articles.get(3).getEntryType());
        assertEquals(Configuration.FEED_ENTRY_TYPE.POLL, articles.get(4).getEntryType());

        // An unknown type reads as an article, and a missing title keeps its default.
        assertEquals(Configuration.FEED_ENTRY_TYPE.ARTICLE, articles.get(5).getEntryType());
        // The title and article link default to empty strings, not null.
        assertEquals("", articles.get(5).getTitle());
        assertEquals("", articles.get(5).getArticleLink());
    }
}
