/*
 * Puts pictures into a Word document in three ways. The first scans body paragraphs and the cells
 * of body tables for a text marker of the form {insert:image,path:...,width:...,height:...}. For
 * each match it reads the image to learn its natural size, cuts the marker out of the paragraph's
 * runs and adds the picture as a new run. The second finds paragraphs by bookmark name. The third
 * places a file directly into a given paragraph. Every route first maps the file's extension to a
 * POI picture type and does nothing for unsupported types, except the marker route, which skips
 * that check.
 */
package com.fenrito.platform.wordreport.engine.utils;

import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;
import com.fenrito.platform.wordreport.engine.domain.poi.CustomXWPFDocument;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.PositionInParagraph;
import org.apache.poi.xwpf.usermodel.TextSegement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

public class PictureUtils {
	/**
	 * Together these spell the marker layout; a field ends at the next comma or closing brace.
	 */
	private static final String INSERT_SYMBOL = "{insert:image";// 插入图片标识
	private static final String PATH_SYMBOL = "path:";// 插入图片路径标识
	private static final String WIDTH_SYMBOL = "width:";// 插入图片宽度标识
	private static final String HEIGHT_SYMBOL = "height:";// 插入图片高度标识

	/**
	 * Only body paragraphs and the cell paragraphs of body tables are visited; tables nested
	 * inside cells are not searched. Each paragraph is handled once, so only its first marker is
	 * used.
	 */
	public static void insertPictureToDoc(CustomXWPFDocument doc) {
		if (null == doc) {
			return;
		}
		List<XWPFParagraph> docPars = doc.getParagraphs();
		for (XWPFParagraph par : docPars) {
			if (null == par) {
				continue;
			}
			insertImageToParagraph(par);
		}
		List<XWPFTable> tables = doc.getTables();
		for (XWPFTable table : tables) {
			int rcount = table.getNumberOfRows();
			for (int i = 0; i < rcount; i++) {
				XWPFTableRow row = table.getRow(i);
				List<XWPFTableCell> cells = row.getTableCells();
				for (XWPFTableCell cell : cells) {
					if (null == cell) {
						continue;
					}
					List<XWPFParagraph> paragraphs = cell.getParagraphs();
					for (XWPFParagraph paragraph : paragraphs) {
						if (null == paragraph) {
							continue;
						}
						insertImageToParagraph(paragraph);
					}
				}
			}
		}
	}

	/**
	 * 向doc添加图片
	 *
	 * @param doc
	 * @param bookmarkName
	 *            插入书签名
	 * @param path
	 * @param width
	 * @param height
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static void insertPictureAtBookmark(CustomXWPFDocument doc, String bookmarkName, String path, int width, int height) throws Exception {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file != null && file.exists()) {
			List<XWPFParagraph> paraList = doc.getParagraphs();
			Iterator<XWPFParagraph> paraIter = paraList.iterator();
			while (paraIter.hasNext()) {
				XWPFParagraph para = paraIter.next();
				List<CTBookmark> bookmarkList = para.getCTP().getBookmarkStartList();
				Iterator<CTBookmark> bookmarkIter = bookmarkList.iterator();
				while (bookmarkIter.hasNext()) {
					CTBookmark bookmark = bookmarkIter.next();
					if (bookmark.getName().equals(bookmarkName)) {
						insertPicture(doc, para, path, width, height);
					}
				}
			}
		}
	}

	/**
	 * 向doc添加图片
	 *
	 * @param doc
	 * @param para
	 * @param imgFile
	 * @param width
	 * @param height
	 * @throws Exception
	 */
	public static void insertPicture(CustomXWPFDocument doc, XWPFParagraph para, String imgFile, int width, int height) throws Exception {
		// The image bytes are registered with the paragraph's own document, and the returned
		// relation id is handed to doc.createPicture. The width and height are passed through
		// unchanged.
		int imageType = getImageType(imgFile);
		if (imageType == 0) {
			return;
		}
		try (FileInputStream in = new FileInputStream(new File(imgFile))) {
			String blipId = para.getDocument().addPictureData(in, imageType);
			doc.createPicture(blipId, imageType, width, height, para);
		}
	}

	/**
	 * 带缩放的插入图片
	 *
	 * @param para
	 * @param imgFile
	 * @param width
	 * @param height
	 * @throws Exception
	 */
	public static void insertPicture(XWPFParagraph para, String imgFile, int width, int height) throws Exception {
		// Units.toEMU turns points into EMU at 12700 per point, so a width of 100 becomes
		// 1,270,000 EMU. The picture is added as a new run at the end of the paragraph.
		int imageType = getImageType(imgFile);
		if (imageType == 0) {
			return;
		}
		XWPFRun r = para.createRun();
		try (FileInputStream in = new FileInputStream(imgFile)) {
			r.addPicture(in, imageType, imgFile, Units.toEMU(width), Units.toEMU(height));
		}

	}

	/**
	 * 按图片名获取图片类型
	 *
	 * @param imgFile
	 *            图片名
	 * @return 图片类型，不支持的类型返回0
	 */
	public static int getImageType(String imgFile) {
		// 存入iamgeType类型值
		int imageType = 0;
		if (imgFile.endsWith(".emf")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_EMF;
		} else if (imgFile.endsWith(".wmf")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_WMF;
		} else if (imgFile.endsWith(".pict")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_PICT;
		} else if (imgFile.endsWith(".jpeg") || imgFile.endsWith(".jpg")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_JPEG;
		} else if (imgFile.endsWith(".png")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_PNG;
		} else if (imgFile.endsWith(".dib")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_DIB;
		} else if (imgFile.endsWith(".gif")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_GIF;
		} else if (imgFile.endsWith(".tiff")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_TIFF;
		} else if (imgFile.endsWith(".eps")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_EPS;
		} else if (imgFile.endsWith(".bmp")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_BMP;
		} else if (imgFile.endsWith(".wpg")) {
			imageType = CustomXWPFDocument.PICTURE_TYPE_WPG;
		} else {
			System.err.println("Unsupported picture: " + imgFile + ". " + "Expected emf|wmf|pict|jpeg|png|dib|gif|tiff|eps|bmp|wpg");
		}
		return imageType;
	}

	private static void insertImageToParagraph(XWPFParagraph par) {
		if (null == par) {
			return;
		}
		// Joins the paragraph text as ParagraphUtils produces it, then parses the marker from that
		// text. A null result, such as an unreadable image, leaves the paragraph as it is.
		String parContent = ParagraphUtils.getParagraphText(par);
		if (!checkInsertImageInfo(parContent)) {
			return;
		}
		Map<String, Object> imageInfo = getInsertImageInfo(parContent);
		if (null == imageInfo) {
			return;
		}
		String info = MapUtils.getString(imageInfo, "info");
		// searchText finds the marker even when it spans several runs. If it finds nothing, the
		// picture is still appended and the marker text stays in place.
		TextSegement found = par.searchText(info, new PositionInParagraph());
		String imgFile = MapUtils.getString(imageInfo, "path");
		int width = MapUtils.getInt(imageInfo, "width");
		int height = MapUtils.getInt(imageInfo, "height");

		if (found == null) {
			try {
				insertPicture(par, imgFile, width, height);
			} catch (Exception e) {
				throw new EngineException("插入图片[" + imgFile + "]失败", e);
			}
		} else {
			// Joins the text of every run the marker touches into the first run and blanks the
			// later ones, then strips the marker. Text around the marker inside those runs is
			// kept. For example runs "A{insert:" and "image,path:x.png}B" become "AB" and "".
			List<XWPFRun> runs = par.getRuns();
			StringBuilder sb = new StringBuilder();
			int begin = found.getBeginRun();
			for (int runPos = begin; runPos <= found.getEndRun(); runPos++) {
				XWPFRun partNext = runs.get(runPos);
				sb.append(partNext.getText(partNext.getTextPosition()));
				if (runPos > begin) {
					partNext.setText("", 0);
				}
			}
			XWPFRun r = runs.get(begin);
			r.setText(sb.toString().replace(info, ""), 0);

			// The picture goes into a new run at the end of the paragraph, not where the marker
			// was.
			int imageType = getImageType(imgFile);
			XWPFRun newR = par.createRun();
			try (FileInputStream in = new FileInputStream(imgFile)) {
				newR.addPicture(in, imageType, imgFile, Units.toEMU(width), Units.toEMU(height));
			} catch (Exception e) {
				throw new EngineException("插入图片[" + imgFile + "]失败", e);
			}
		}
	}

	/**
	 * 检查段落中是否包含有插入图片的信息
	 *
	 * @param content
	 * @return
	 */
	private static boolean checkInsertImageInfo(String content) {
		// Needs both markers, with "path:" appearing no earlier than "{insert:image". For example
		// "path:a {insert:image}" is rejected.
		if (StringUtils.isEmpty(content)) {
			return false;
		}
		if (!content.contains(INSERT_SYMBOL)) {
			return false;
		}
		if (!content.contains(PATH_SYMBOL)) {
			return false;
		}
		if (content.indexOf(PATH_SYMBOL) < content.indexOf(INSERT_SYMBOL)) {
			return false;
		}
		return true;
	}

	/**
	 * 获得插入图片的相关信息 信息格式：{insert:image,path:xxx,width:100,height:100}
	 *
	 * @param content
	 * @return
	 */
	private static Map<String, Object> getInsertImageInfo(String content) {
		if (StringUtils.isEmpty(content)) {
			return null;
		}
		Map<String, Object> imageInfo = new HashMap<String, Object>();
		int pathIndex = content.indexOf(PATH_SYMBOL);
		int pathLast = getLastIndex(content, pathIndex);
		if (pathLast < 0) {
			throw new EngineException("插入图片配置信息有误，请检查：" + content);
		}
		String imagePath = content.substring(pathIndex + PATH_SYMBOL.length(), pathLast);
		BufferedImage srcImage = null;
		try {
			srcImage = ImageIO.read(new File(imagePath));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (null == srcImage) {
			return null;
		}
		imageInfo.put("path", imagePath);

		int srcImageWidth = srcImage.getWidth();
		if (content.contains(WIDTH_SYMBOL)) {
			int widthIndex = content.indexOf(WIDTH_SYMBOL);
			int widthLast = getLastIndex(content, widthIndex);
			String widthStr = content.substring(widthIndex + WIDTH_SYMBOL.length(), widthLast);
			imageInfo.put("width", com.fenrito.platform.wordreport.common.utils.NumberUtils.toInt(widthStr, srcImageWidth));
		} else {
			imageInfo.put("width", srcImageWidth);
		}

		int srcImageHeight = srcImage.getHeight();
		if (content.contains(HEIGHT_SYMBOL)) {
			int heightIndex = content.indexOf(HEIGHT_SYMBOL);
			int heightLast = getLastIndex(content, heightIndex);
			String heightStr = content.substring(heightIndex + HEIGHT_SYMBOL.length(), heightLast) ;
			imageInfo.put("height", com.fenrito.platform.wordreport.common.utils.NumberUtils.toInt(heightStr, srcImageHeight));
		} else {
			imageInfo.put("height", srcImageHeight);
		}

		// The text from the insert marker through the first closing brace after it, braces
		// included, is later used both to search for the marker and to remove it.
		int infoIndex = content.indexOf(INSERT_SYMBOL);
		int infoLast = content.indexOf("}", infoIndex);
		if (infoLast < 0) {
			throw new EngineException("插入图片配置信息有误，请检查：" + content);
		}
		String info = content.substring(infoIndex, infoLast + 1);
		imageInfo.put("info", info);

		return imageInfo;

	}

	/**
	 * Takes the first comma after fromIndex even when a brace comes sooner. So a value ends at a
	 * brace only when no comma follows anywhere later in the text. Returns -1 when neither is
	 * found.
	 */
	private static int getLastIndex(String content, int fromIndex) {
		if (StringUtils.isEmpty(content)) {
			return -1;
		}
		int index = content.indexOf(",", fromIndex);
		if (index < 0) {
			index = content.indexOf("}", fromIndex);
		}
		return index;
	}

}
