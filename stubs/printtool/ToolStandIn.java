/*
 * Stand-in for Tool.exe, the Windows print tool of 001's print module (PrintUtil.exeWithFile runs
 * "pages/platform/print/config/Tool.exe <file>.xml" and then sends "<file>" to the browser). The real
 * program cannot be had here, so this one fills the Word (.doc) template the XML names with POI HWPF:
 *
 *   <print template="/path/template.doc" [output="/path/out.doc"]>
 *     <bookmark name="XM">value</bookmark> ...
 *   </print>
 *
 * Each value is put at the start of the template's bookmark of that name; the document is written to
 * "output", by default the XML file's path without ".xml". It does not print nor make PDF.
 * Run by Tool.exe as a Java single-file program (JDK 11+) with POI 3.17 from the local Maven repository.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Bookmark;
import org.apache.poi.hwpf.usermodel.Bookmarks;
import org.apache.poi.hwpf.usermodel.Range;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ToolStandIn {

	public static void main(String[] args) throws Exception {
		File xml = new File(args[0]);
		Element print = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		String output = print.getAttribute("output");
		if (output.isEmpty()) {
			output = xml.getPath().replaceAll("\\.xml$", "");
		}
		HWPFDocument doc;
		try (InputStream in = new FileInputStream(print.getAttribute("template"))) {
			doc = new HWPFDocument(in);
		}
		NodeList marks = print.getElementsByTagName("bookmark");
		// from the last bookmark to the first, so that inserted text does not move the places still to fill
		for (int i = marks.getLength() - 1; i >= 0; i--) {
			Element mark = (Element) marks.item(i);
			Bookmark bookmark = find(doc.getBookmarks(), mark.getAttribute("name"));
			if (bookmark != null) {
				new Range(bookmark.getStart(), bookmark.getStart(), doc).insertBefore(mark.getTextContent());
			}
		}
		try (OutputStream out = new FileOutputStream(output)) {
			doc.write(out);
		}
	}

	private static Bookmark find(Bookmarks bookmarks, String name) {
		for (int i = 0; i < bookmarks.getBookmarksCount(); i++) {
			if (bookmarks.getBookmark(i).getName().equals(name)) {
				return bookmarks.getBookmark(i);
			}
		}
		return null;
	}
}
