package SOAOfficeX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Stand-in for SOAOfficeX.SaveDocObj, the server-side receiver of a document that the SOAOffice
 * control posts back (a commercial Windows client library that no registry serves). Written from
 * its subclass util.soaoffice.SoaOfficeSaveFileHandler and its helper SoaOfficeHttpRequest: the
 * posted form fields (RequestFormField), the posted document's name (FileName) and bytes
 * (getFileBytes), and saveToFile. The post format is described in RequestData.
 */
public class SaveDocObj {

	/** 当前请求 */
	protected HttpServletRequest m_request;

	/** 回传文档的文件名 */
	public String FileName;

	private RequestData data;

	public SaveDocObj() {
	}

	public SaveDocObj(HttpServletRequest request, HttpServletResponse response) {
		this.m_request = request;
	}

	public SaveDocObj(PageContext pageContext) {
		this((HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
	}

	private RequestData data() throws Exception {
		if (data == null) {
			if (m_request == null) {
				throw new IllegalStateException("SaveDocObj has no request");
			}
			data = RequestData.of(m_request);
			if (FileName == null) {
				FileName = data.fileName;
			}
		}
		return data;
	}

	/**
	 * 读取客户端随文档提交的表单字段
	 * @param name 字段名
	 * @return 字段值，没有时为null
	 */
	public String RequestFormField(String name) throws Exception {
		return data().fields.get(name);
	}

	/**
	 * 回传文档的内容
	 * @return 文件字节，没有回传文档时为null
	 */
	public byte[] getFileBytes() throws Exception {
		return data().fileBytes;
	}

	/**
	 * 把回传的文档保存到指定文件（上级目录不存在时创建）
	 * @param filePath 文件全路径
	 * @return 保存成功为true，请求中没有文档时为false
	 */
	public boolean saveToFile(String filePath) throws Exception {
		byte[] bytes = data().fileBytes;
		if (bytes == null) {
			return false;
		}
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return true;
	}
}
