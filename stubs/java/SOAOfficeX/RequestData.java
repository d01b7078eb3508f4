package SOAOfficeX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Part of the SOAOffice stand-in (see SaveDocObj): what the office control posts when it saves.
 * The post is a multipart/form-data request (or a plain form post when there is no document):
 * the document in a file part (its file name is the document's name), the page's form fields as
 * ordinary fields, and each data region as a field named {@code DataRegion.<name>}. The request
 * body is parsed once and kept in a request attribute, so SaveDocObj and WordRequest read the same
 * post.
 */
final class RequestData {

	static final String ATTRIBUTE = "SOAOfficeX.RequestData";

	static final String DATA_REGION_PREFIX = "DataRegion.";

	final Map<String, String> fields = new HashMap<String, String>();

	String fileName;

	byte[] fileBytes;

	private RequestData() {
	}

	static RequestData of(HttpServletRequest request) throws Exception {
		RequestData data = (RequestData) request.getAttribute(ATTRIBUTE);
		if (data != null) {
			return data;
		}
		data = new RequestData();
		if (ServletFileUpload.isMultipartContent(request)) {
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
			upload.setHeaderEncoding("UTF-8");
			List<FileItem> items = upload.parseRequest(request);
			for (FileItem item : items) {
				if (item.isFormField()) {
					data.fields.put(item.getFieldName(), item.getString("UTF-8"));
				} else if (data.fileBytes == null) {
					String name = item.getName();
					if (name != null) {
						name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
					}
					data.fileName = name;
					data.fileBytes = item.get();
				}
			}
		} else {
			for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
				if (e.getValue() != null && e.getValue().length > 0) {
					data.fields.put(e.getKey(), e.getValue()[0]);
				}
			}
		}
		request.setAttribute(ATTRIBUTE, data);
		return data;
	}
}
