package biz.teltaren.librivox.test;

import android.util.Log;

import biz.teltaren.librivox.JChapter;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Parses a sample retail-book manifest, in which the book metadata is an XML document stored as
 * text inside a CDATA section of the outer document.
 */
public class OverDriveTest {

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
		
		InputSource is = new InputSource(new StringReader(SAMPLE_METADATA));
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;

		dBuilder = dbFactory.newDocumentBuilder();

		//  Get the outer XML document
		Document doc = dBuilder.parse(is);

		// Normalizing merges adjacent text nodes so the CDATA search sees whole sections.
		doc.getDocumentElement().normalize();
			
		Document metaData = null;	
		// Metadata is embedded as XML in a CDATA section. Find the section containing <Metadata>, then parse its value.
		NodeList nlist = doc.getElementsByTagName("OverDriveMedia").item(0).getChildNodes();
		for ( int nodeNum = 0 ; nodeNum < nlist.getLength(); nodeNum++ ) {
			Node childNode = nlist.item(nodeNum);
	
			// CDATA sections and text nodes both count as CharacterData, so whitespace text
			// between elements is checked too and skipped unless it holds <Metadata>.
			if ( childNode instanceof CharacterData ) {
				// The CDATA section holds the title, creators and description.
				CharacterData cd = (CharacterData) childNode;
	
				if ( cd.getTextContent().contains("<Metadata>") ) {
					// Prepend an XML declaration and parse the text content as a new DOM document.
					try {
					metaData = dBuilder.parse(new InputSource(new StringReader(
							"<?xml version=\"1.0\"?>"
							+ cd.getTextContent())));
					} catch ( SAXParseException e ) {
						String mdString = cd.getTextContent();
						Log.e("LibriVox", e + " in " + mdString);
						// Try a recovery -- replace & with &amp;, remove the junk at the front, and try to parse again
						mdString = mdString.replaceAll("& ", "&amp; " );
						mdString = mdString.substring(mdString.indexOf('<'));
						Log.i("LibriVox", "Attempting recovery with modified version: " + mdString);
						// A second parse failure is not caught and fails the test.
						metaData = dBuilder.parse(new InputSource(new StringReader(
								"<?xml version=\"1.0\"?>"
								+ mdString)));
					}
					// Only the first section that holds <Metadata> is used.
					break;
				}
			}
		}

		if ( metaData != null ) {
			String title, author, url, duration;

			NodeList metaNodeList;

			metaNodeList = metaData.getElementsByTagName("Title");
			if ( metaNodeList.getLength() < 1 ) {
				Log.e("LibriVox", "No title given for book");
			} else {
				title =  metaNodeList.item(0).getTextContent();
				System.out.println(title);
			}
	

			String description1 = null;

			metaNodeList = metaData.getElementsByTagName("Description");
			if ( metaNodeList.getLength() > 0 ) {
				description1 =  metaNodeList.item(0).getTextContent();
				System.out.println(description1);
			}
			
			String thumbNail = null;
			metaNodeList = metaData.getElementsByTagName("ThumbnailUrl");
			if ( metaNodeList.getLength() > 0 ) {
				thumbNail  =  metaNodeList.item(0).getTextContent();
				System.out.println(thumbNail);
			}

			String coverUrl = null;
			metaNodeList = metaData.getElementsByTagName("CoverUrl");
			if ( metaNodeList.getLength() > 0 ) {
				coverUrl  =  metaNodeList.item(0).getTextContent();
				System.out.println(coverUrl);
			}
			
			// Protocols and parts come from the outer document, not from the CDATA metadata.
			NodeList protocols = doc.getElementsByTagName("Protocol");
			String baseUrl = null;
			
			for ( int protocolNum =0 ; protocolNum < protocols.getLength(); protocolNum++ ) {
				Element protocol = (Element) protocols.item(protocolNum);
				if ( "download".equals(protocol.getAttribute("method")) ) {
					// Found the correct Protocol node. Get the baseURL attribute
					baseUrl = protocol.getAttribute("baseurl");
					break;
				}
			}
			
			// Without a download protocol no chapter URLs can be built, so the test returns early
			// without failing.
			if ( baseUrl == null ) {
				Log.e("LibriVox", "Could not find base download URL");
				return;
			}
			
			//	Get each chapter
			NodeList chapters = doc.getElementsByTagName("Part");
			List<JChapter> chapterList = new ArrayList<JChapter>();
			for ( int partNum = 0; partNum < chapters.getLength(); partNum++ ) {
				
				Node part = chapters.item(partNum);
				// Only element nodes are expected here, since the list holds elements found by tag
				// name. The branch guards the cast below.
				if ( part.getNodeType() == Node.ELEMENT_NODE ) {
					
					Element chapString = (Element) part;
					
					// Get the raw attribute values.
					title = chapString.getAttribute("name");
					author = "";
					String chapterURL = chapString.getAttribute("filename");
					String filesize = chapString.getAttribute("filesize");
					
					// The file name is URL-encoded and appended to the base URL.
					url = baseUrl + URLEncoder.encode(chapterURL, "UTF-8") ;
					
					duration = chapString.getAttribute("duration");
					// A missing or non-numeric filesize attribute makes valueOf throw and fails
					// the test. The parsed value is only printed.
					int fileSize = Integer.valueOf(filesize);
	
					System.out.println( partNum+1 + title + url + fileSize + author + duration); 
					JChapter ch = new JChapter(title, author, url, duration);
					chapterList.add(ch);
				} else {
					Log.e("LibriVox", "Chapter node " + partNum + " not an element.");
				}

			} // end for chapters
			
			// This assumes an AcquisitionUrl element exists; with none, item(0) is null and the
			// call throws.
			System.out.println(doc.getElementsByTagName("AcquisitionUrl").item(0).getTextContent());
			
		} else {
			Log.e("LibriVox", "Unable to find metadata for retail book.");
		}

	}

}
