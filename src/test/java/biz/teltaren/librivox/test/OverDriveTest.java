/*
 * Robolectric test of how RetailBook.fetchMetadata reads a sample metadata document served over
 * HTTP from this machine. The licence host in the sample is rewritten to the local server, which
 * handles only paths under /odm and so fails the licence request. The book's title, description
 * and cover URLs are then read from the book object. The parts and the licence URL are read back
 * from BookDatabase.
 */
package biz.teltaren.librivox.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.RetailBook;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverDriveTest {

	/**
	 * The Metadata element sits in a CDATA section, so its tags are plain text to the outer
	 * document and must be parsed separately. License holds the AcquisitionUrl, and Formats holds
	 * the download base URL and eight Part elements with backslash-separated file names.
	 */
	private static String SAMPLE_METADATA = 
			"<?xml version=\"1.0\"?> <OverDriveMedia id=\"5A3315C1-F75F-4CD4-842B-F85031509E45-425\" "
					+ "ODMVersion=\"3.0.0.0\" OMCVersion=\"3.0.0.0\"> <License> "
					+ "<AcquisitionUrl>http://ofs.contentreserve.com/MP3AudioLicense/Service.svc/3a41d207-3bdd-45f0-a6b9-037d0e74f5ec"
					+ "</AcquisitionUrl> </License><![CDATA[<Metadata> "
					+ "<ContentType>MP3 Audio Book</ContentType> <Title>The 48 Laws of Power</Title> "
					+ "<SortTitle>48 Laws of Power</SortTitle> "
					+ "<Publisher>HighBridge Company</Publisher> "
					+ "<ThumbnailUrl>http://images.contentreserve.com/ImageType-200/1294-1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Img200.jpg"
					+ "</ThumbnailUrl> "
					+ "<CoverUrl>http://images.contentreserve.com/ImageType-100/1294-1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Img100.jpg"
					+ "</CoverUrl> "
					+ "<Creators> "
					+ "<Creator role=\"Author\" file-as=\"Greene, Robert\">Robert Greene</Creator> "
					+ "<Creator role=\"Narrator\" file-as=\"Leslie, Don\">Don Leslie</Creator> "
					+ "<Creator role=\"Copyright holder\" file-as=\"Original material &#169; 2000 Robert Greene and Joost Elffers\">Original material &#169; 2000 Robert Greene and Joost Elffers</Creator> "
					+ "</Creators> <Subjects> <Subject id=\"67\">Politics</Subject> "
					+ "<Subject id=\"71\">Psychology</Subject> <Subject id=\"111\">Nonfiction</Subject> "
					+ "</Subjects> <Languages> <Language code=\"en\">English</Language> "
					+ "</Languages> <Description>&lt;P&gt;Amoral, cunning, ruthless, and instructive, this piercing work distills three thousand years of the history of power into 48 well-explicated laws. "
					+ "This bold volume outlines the laws of power in their unvarnished essence, synthesizing the philosophies of Machiavelli, Sun-Tzu, Carl von Clausewitz, and other infamous strategists. &lt;i&gt;The 48 Laws of Power&lt;/i&gt; will fascinate any reader interested in gaining, observing, or defending against ultimate control.</Description> " +
					"</Metadata>]]>" +
					"<DrmInfo> <PlayOnPC>1</PlayOnPC> <PlayOnPCCount>-1</PlayOnPCCount> <BurnToCD>1</BurnToCD> <BurnToCDCount>-1</BurnToCDCount> " +
					"<PlayOnPM>1</PlayOnPM> <TransferToSDMI>1</TransferToSDMI> <TransferToNonSDMI>1</TransferToNonSDMI> " +
					"<TransferCount>-1</TransferCount> <CollaborativePlay>0</CollaborativePlay> " +
					"<PublicPerformance>0</PublicPerformance> <TranscodeToAAC>1</TranscodeToAAC> " +
					"<Hash>Ve4K3E4cOvzKAJVq/mTkbWsVOYE=</Hash><Hash2>kS/+jWrIQJcyVGdLdCqob820k0A=</Hash2></DrmInfo>" + 
					"<Formats><Format name=\"Medium Quality\">" + 
					"<Quality level=\"Medium\" /><Protocols><Protocol method=\"download\" baseurl=\"http://mp3audio.contentreserve.com/MP3AudioStore1\" /></Protocols>" + 
					"<Parts count=\"8\"><Part number=\"1\" filesize=\"35469612\" name=\"Part 1\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part01.mp3\" duration=\"73:50\" />" + 
					"<Part number=\"2\" filesize=\"34369125\" name=\"Part 2\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part02.mp3\" duration=\"71:33\" />" + 
					"<Part number=\"3\" filesize=\"35284456\" name=\"Part 3\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part03.mp3\" duration=\"73:27\" />" + 
					"<Part number=\"4\" filesize=\"36236567\" name=\"Part 4\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part04.mp3\" duration=\"75:26\" />" + 
					"<Part number=\"5\" filesize=\"36478565\" name=\"Part 5\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part05.mp3\" duration=\"75:56\" />" + 
					"<Part number=\"6\" filesize=\"34882379\" name=\"Part 6\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part06.mp3\" duration=\"72:37\" />" + 
					"<Part number=\"7\" filesize=\"35481733\" name=\"Part 7\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part07.mp3\" duration=\"73:52\" />" + 
					"<Part number=\"8\" filesize=\"36815858\" name=\"Part 8\" filename=\"1294-1\\5A3\\315\\C1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Fmt425-Part08.mp3\" duration=\"76:39\" />" + 
					"</Parts></Format></Formats><Source id=\"teltaren\"><Name>TeltaRen</Name><WebsiteUrl>https://librivox.org</WebsiteUrl>" + 
					"<BannerUrl>https://librivox.org/ODMBanner.gif</BannerUrl><AccentColor>#eeeeee</AccentColor></Source>" + 
					"<TransactionID>769383917:5629499534213120</TransactionID>" + 
					"<EarlyReturnURL>http://notifications-ofs.contentreserve.com/Notifications/EarlyReturn/teltaren/769383917%3a5629499534213120/" + 
					"5A3315C1-F75F-4CD4-842B-F85031509E45-425?h=9%2fMctfuZsNKUbA68D8oq6rcrrn617dVgtfmmcrxv6Ug%3d</EarlyReturnURL>" + 
					"<DownloadSuccessURL>http://notifications-ofs.contentreserve.com/Notifications/DownloadSuccess/teltaren/769383917%3a5629499534213120/" + 
					"5A3315C1-F75F-4CD4-842B-F85031509E45-425?h=9%2fMctfuZsNKUbA68D8oq6rcrrn617dVgtfmmcrxv6Ug%3d</DownloadSuccessURL>" +
					"</OverDriveMedia>";
	
	@Test
	public void ParseTest() throws Exception {
		// Served from this machine; its AcquisitionUrl points here too, where no licence is given.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Only the AcquisitionUrl starts with the replaced prefix; the image, download and
		// notification URLs keep their hosts.
		byte[] metadata = SAMPLE_METADATA.replace("http://ofs.contentreserve.com", base)
				.getBytes(StandardCharsets.UTF_8);
		server.createContext("/odm", exchange -> {
			// The length is the byte count of the encoded body, so the response is sent with a
			// fixed length; closing the stream ends the exchange.
			exchange.sendResponseHeaders(200, metadata.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(metadata);
			}
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		// The SKU given here is the key used later to look up the stored licence URL.
		RetailBook book = new RetailBook("sku-48", context);
		// The DRM id equals the id attribute of the root element and reappears as MediaId in the
		// licence URL.
		book.setDrmId("5A3315C1-F75F-4CD4-842B-F85031509E45-425");
		try {
			// The licence is refused, after the metadata and its parts are stored
			assertEquals(-1, book.fetchMetadata(base + "/odm"));
		} finally {
			// Stopping in finally frees the port even when fetchMetadata throws; a delay of 0 does
			// not wait for open exchanges.
			server.stop(0);
		}

		// The metadata comes from the CDATA section
		assertEquals("The 48 Laws of Power", book.getTitle());
		// The description was entity-escaped inside the CDATA text, so the literal "<P>" shows
		// that the section was parsed as XML of its own.
		assertTrue(book.getDescription().startsWith("<P>Amoral, cunning, ruthless, and instructive,"));
		assertTrue(book.getDescription().endsWith("ultimate control."));
		// getCoverUrl gives the ThumbnailUrl and getBestCoverUrl gives the CoverUrl, both kept as
		// written, backslash included.
		assertEquals("http://images.contentreserve.com/ImageType-200/1294-1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Img200.jpg",
				book.getCoverUrl());
		assertEquals("http://images.contentreserve.com/ImageType-100/1294-1\\{5A3315C1-F75F-4CD4-842B-F85031509E45}Img100.jpg",
				book.getBestCoverUrl());

		// The parts come from the outer document: the file name is a path after the download base URL
		BookDatabase db = new BookDatabase(context).open();
		try {
			// Parts are looked up by the id held by the same book object that fetchMetadata filled
			// in.
			Cursor parts = db.getChaptersOfBook(book.getLibrivoxId());
			try {
				// Eight rows, one for each Part element.
				assertEquals(8, parts.getCount());
				parts.moveToFirst();
				assertEquals("Part 1", parts.getString(parts.getColumnIndexOrThrow("title")));
				// The URL is the Protocol baseurl, a slash, then the file name with backslashes
				// turned into slashes and the braces percent-encoded as %7B and %7D.
				assertEquals("http://mp3audio.contentreserve.com/MP3AudioStore1/1294-1/5A3/315/C1/%7B5A3315C1-F75F-4CD4-842B-F85031509E45%7DFmt425-Part01.mp3",
						parts.getString(parts.getColumnIndexOrThrow("url")));
				assertEquals(35469612, parts.getInt(parts.getColumnIndexOrThrow("filesize")));
				assertEquals("73:50", parts.getString(parts.getColumnIndexOrThrow("duration")));
				// The last row being Part 8 shows the rows come back in part order at both ends.
				parts.moveToLast();
				assertEquals("Part 8", parts.getString(parts.getColumnIndexOrThrow("title")));
				assertEquals("76:39", parts.getString(parts.getColumnIndexOrThrow("duration")));
			} finally {
				parts.close();
			}
			// The licence is asked for at the AcquisitionUrl
			assertTrue(db.getLicenseUrlBySku("sku-48").startsWith(base
					+ "/MP3AudioLicense/Service.svc/3a41d207-3bdd-45f0-a6b9-037d0e74f5ec?MediaId=5A3315C1-F75F-4CD4-842B-F85031509E45-425&ClientID="));
		} finally {
			db.close();
			// The handle is static: later tests open their own database, not this one
			BookDatabase.db = null;
		}
	}

}
