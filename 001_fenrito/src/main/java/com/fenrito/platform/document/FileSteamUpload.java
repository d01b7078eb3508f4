/*
 * Receives a multipart upload by reading the whole request body into memory, then walks it line by
 * line with a small state machine (NONE, DATAHEADER, FIELDDATA, FILEDATA) to find form fields and
 * file parts. For each file part with a non-empty filename it cuts the raw bytes out of the body
 * with byteIndexOf and subBytes. It then hands them, by the uploadType parameter, either to the
 * document-center path or to the workflow-attachment path. The document-center path names the file
 * with parseFileItem, records it in one JDBC transaction and writes it under the folder's path.
 * The workflow path resolves a step, writes the file through saveWorkflowAttachments, and then
 * inserts or updates the attachment record.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.taglib.TagUtils;

/**
 * 此类是新增文件的servlet
 * 当文件没有命名的时候，默认上传的格式是jpg格式同时用时间重新给文件命名
 */
public class FileSteamUpload extends HttpServlet {

	/**
	 * Constructor of the object.
	 */
	public FileSteamUpload() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		this.doPost(request,response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	@SuppressWarnings("unchecked")
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Either a missing or an empty upload parameter counts as no form submitted, so nothing is
		// parsed in that case.
		if(request.getParameter("upload") == null || "".equals(request.getParameter("upload"))){  //无hidden标志
    		response.sendRedirect("/fileupload.jsp"); //转到上传文件的页面, 上传文件需提交后面name为upload
        }else{
			String uploadType = request.getParameter("uploadType");
    		String id = request.getParameter("id"); //文档对象ID
    		String type = request.getParameter("type");  //文档类型
			String folderId = request.getParameter("folderId"); //文档目录Id
			String fileName = request.getParameter("fileName");
			//工作流相关参数
			String lcbh = request.getParameter("lcbh"); //流程编号
			String lcslbh = request.getParameter("lcslbh"); //流程实例编号
			
			String bzbh = request.getParameter("bzbh"); //步骤编号
			String bzdybh = request.getParameter("bzdybh"); //步骤定义编号
			String workflowAttachmentBh = request.getParameter("workflowAttachmentBh"); //步骤附件编号
			//按业务类型存放时，业务类型必须有对应的文件夹
			if ("documentCenter".equals(uploadType) && StringUtils.isEmpty(folderId) && !StringUtils.isEmpty(type)
					&& DocumentFactory.getInstance().getFolderByType(null, type) == null) {
				// Rejected before the body is read because uploadDocToDocumentCenter later looks
				// up the folder by type and reads its id. Only a documentCenter upload that has a
				// type but no folderId needs this check.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "业务类型[" + type + "]没有存放的文件夹");
				return;
			}
    		
    		response.setContentType("text/html;charset=UTF-8");
    		PrintWriter out = response.getWriter();
    		// NONE waits for a boundary line, DATAHEADER reads a Content-Disposition line,
    		// FIELDDATA takes the value line, and FILEDATA skips lines of file content.
    		final int NONE = 0;
    		final int DATAHEADER = 1;
    		final int FILEDATA = 2;
    		final int FIELDDATA = 3;
    		// 得到请求头信息
    		int totalbytes = request.getContentLength();
    		File file = null;
    		// A negative content length means the size is unknown, so the body is read in 8 KB
    		// chunks below instead of by one readFully into a pre-sized array.
    		byte[] dataOrigin = totalbytes >= 0 ? new byte[totalbytes] : null;
    		// Math.max keeps the length non-negative; this array is replaced by dataOrigin before
    		// it is used.
    		byte[] bytes = new byte[Math.max(totalbytes, 0)];
    		String contentType = request.getContentType();
    		String fieldname = "";
    		String fieldvalue = "";
    		String fileFormName = "";
    		String fileRealName = "";
    		String boundary = "";
    		String lastboundary = "";
    		int fileSize=0;
    		Map formfieldsTable = new HashMap();//存放表单数据（文件以外）
    		Map filenameTable = new HashMap();//存放表单数据（文件名）
    
    		// get the boundary string of the request,
    		// and the last line of the request's data.
    		int pos = contentType.indexOf("boundary=");
    		if (pos != -1){
    			pos += "boundary=".length();
    			boundary = "--" + contentType.substring(pos);
    			lastboundary = boundary + "--";
    		}
    		String line = "";
    		int state = NONE;
    		// read request's data
    		DataInputStream input = new DataInputStream(request.getInputStream());
    		if (dataOrigin != null) {
    			input.readFully(dataOrigin);
    		} else {
    			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    			byte[] chunk = new byte[8192];
    			int n;
    			while ((n = input.read(chunk)) != -1) {
    				buffer.write(chunk, 0, n);
    			}
    			dataOrigin = buffer.toByteArray();
    		}
    		input.close();
    		// ISO-8859-1 maps each byte to exactly one char, so line lengths equal byte counts and
    		// getBytes("ISO-8859-1") gives back the original bytes; the byte slicing below relies
    		// on this.
    		String reqcontent = new String(dataOrigin, "ISO-8859-1");
    		
    		//读取request的内容 从而用于下面的文件数据的获取
    		BufferedReader reqbuf = new BufferedReader(new StringReader(reqcontent));
    		boolean flag = true;
    		while (flag) {
    			//循环读取request的内容
    			line = reqbuf.readLine();
    			// Parsing stops at the closing delimiter line or at the end of the body.
    			if (line == null || line.equals(lastboundary))
    				break; // read to end?
    			switch (state) {
    			case NONE:
    				if (line.startsWith(boundary)) state = DATAHEADER;
    				break;
    			case DATAHEADER://判断是否是数据头部
    				// A header without filename= is a plain field. For name="title", the index
    				// just after name=" starts at title", and dropping the trailing quote leaves
    				// title.
    				if ((pos = line.indexOf("filename=")) == -1) {
    					pos = line.indexOf("name=");
    					pos += "name=".length() + 1;
    					line = line.substring(pos);
    					if (!line.equals("")) {
    						int len = line.length();
    						line = line.substring(0, len - 1);
    						fieldname = line;
    						// Each field name is echoed to the response after Struts
    						// TagUtils.filter escapes its HTML-sensitive characters.
    						out.print("fieldname="+TagUtils.getInstance().filter(fieldname));
    						state = FIELDDATA;
    					}
    				} else {
    				    String temp = line;
    					// if data has such line "filename="...(filepath), then it is
    					// a file data part.
    					pos = line.indexOf("name=");
    					pos += "name=".length() + 1;
    					int pos2 = line.indexOf("filename=");
    					// For name="file"; filename="C:\dir\a.png", the name ends three chars
    					// before filename= (dropping the quote, semicolon and space), giving file.
    					// The filename is then cut after its last backslash, giving a.png.
    					String name = line.substring(pos, pos2 - 3);
    					fileFormName = name;
    					pos2 += "filename=".length() + 1;
    					line = line.substring(pos2);
    					int len = line.length();
    					line = line.substring(0, len - 1);
    					// the filename doesn't include the
    					// special character such like '\'
    					pos2 = line.lastIndexOf("\\");
    					line = line.substring(pos2 + 1);
    					fileRealName = line;
    					
    					// An empty filename means no file was chosen; the state stays DATAHEADER
    					// and no bytes are extracted.
    					if (fileRealName.length() != 0) {
						    //获取bytes数据  由于request的输入流通过readline后,再通过inputstream方式读取就从readline读取后的位置开始读了
						    //所以采用bytes读取数据信息，而readline用于循环了解请求内容
						    bytes = dataOrigin;
						    // The bytes are cut from the raw body, not from the line reader. The
						    // cut finds this header line, skips it plus its CRLF (+2), and skips
						    // the Content-Type line plus its CRLF and the blank line's CRLF (+4).
						    // It then stops one byte before the next boundary. For 10 content
						    // bytes followed by CRLF and the boundary, the slice holds 11 bytes
						    // (content plus CR); fileSize is 10 and the writers write
						    // bytes.length-1, which is 10.
						    pos = byteIndexOf(bytes, temp.getBytes("ISO-8859-1"), 0);
						    bytes = subBytes(bytes,pos + temp.getBytes("ISO-8859-1").length + 2,bytes.length);  
						    // This read also keeps the line reader in step, so parsing continues
						    // after the Content-Type line.
						    line = reqbuf.readLine(); 
							bytes = subBytes(bytes,line.getBytes("ISO-8859-1").length + 4,bytes.length);
							pos = byteIndexOf(bytes, boundary.getBytes("ISO-8859-1"), 0);
							bytes = subBytes(bytes,0,pos - 1);
							fileSize = bytes.length-1;
						    if("documentCenter".equals(uploadType)){//文档中心的上传
						    	// file is null here, and the callee only reassigns its own
						    	// parameter, so this variable stays null. Any other uploadType
						    	// parses the part but stores nothing.
						    	uploadDocToDocumentCenter(bytes, fileSize, file,  id, type, folderId, fileName);//上传文档到文档中心
						    }else if("workflow".equals(uploadType)){
						    	uploadDocToWorkflowAttachment(bytes,fileSize, file, lcbh, lcslbh, bzdybh, bzbh, workflowAttachmentBh,fileName);//上传步骤附件
						    }
    						
    			        	filenameTable.put(fileFormName, fileRealName); // save the filename,
    			        	
    						state = FILEDATA;
    					}
    				}
    				break;
    			case FILEDATA: // file's data
    				// Reads one more line and leaves the inner loop unless that line starts with
    				// the boundary, in which case the next part's header is expected.
    				while (!line.startsWith(boundary)&& !line.startsWith(lastboundary)) {
    					line = reqbuf.readLine();
    					if (!line.startsWith(boundary)) {
    						break;
    					}
    					state = DATAHEADER;
    				}
    				break;
    			case FIELDDATA: // form data field's
    				// The loop-top read consumed the blank line after the header, so this read
    				// yields the value line. Only the first line of a multi-line value is kept,
    				// and a repeated field name replaces the earlier value.
    				line = reqbuf.readLine();
    				fieldvalue = line;
    				formfieldsTable.put(fieldname, fieldvalue);
    				state = NONE;
    				break;
    			} // end switch
    		} // end while
        }
	}
	
	private static int byteIndexOf(byte[] source, String pattern, int start){
		// Converts the pattern with the platform default charset, not with ISO-8859-1 as the
		// parser does.
		return byteIndexOf(source,pattern.getBytes(),start);
	}
	
	/**
	 * Plain left-to-right search that returns the first index at or after start where the whole
	 * pattern matches, or -1. An empty pattern returns 0 whatever start is, and a negative start
	 * is treated as 0. Example: for source abcabc, pattern ca and start 0, max is 4 and i=2 is the
	 * first full match, so 2 is returned.
	 */
	private static int byteIndexOf(byte[] source, byte[] pattern, int start) { 
		if (pattern.length == 0) return 0;
		int max = source.length - pattern.length;
		if (max < 0) return -1;
		if (start > max) return -1;
		if (start < 0) start=0;
		for (int i=start;i<=max;i++) { 
			if (source[i] == pattern[0]) {
				int k=1;
				while (k < pattern.length) {
					if (source[k+i] != pattern[k]) break;
					k++;
				}
				if (k == pattern.length) return i;
			}

		}
		return -1;
	}
	
	private static byte[] subBytes(byte[] source,int from,int end){
		// Copies source[from, end) into a new array; end smaller than from gives a negative size
		// and throws NegativeArraySizeException.
		byte[] result = new byte[end-from];
		System.arraycopy(source, from, result, 0, end - from);
		return result;
	}
	
	private static String subBytesString(byte[] source,int from,int end){
		// Decodes with the platform default charset.
		return new String(subBytes(source,from,end));
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}
	
	
	/**
	 * 解析文件项
	 * @param fileName
	 * @param folderId
	 * @param fileSize
	 * @return FileEntity
	 */
	protected FileEntity parseFileItem(String fileName, String folderId, int fileSize) {
		// Builds the entity without storing it: a newly generated id, the name, size, suffix and
		// folder id, plus the folder's controlled flag when the folder is found.
		FileEntity file = new FileEntity();
		//添加上传文件
		Folder folder = DocumentFactory.getInstance().getFolder(folderId);
		file.setId(UniqueIDGenerator.getInstance().generate());
		String date = null;
		String suffix = ".jpg";
		// With no fileName the name is a yyyyMMddHHmmssSSS timestamp plus .jpg. Otherwise it is
		// the text before the last dot plus the lowercased suffix from FileUtils.getFileFormatter;
		// a name without a dot keeps all its text as the base.
		if (StringUtils.isEmpty(fileName)) {
			date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			fileName = date + suffix;
		}else{
			suffix = FileUtils.getFileFormatter(fileName).toLowerCase();
			fileName = (fileName.lastIndexOf(".") >= 0 ? fileName.substring(0,fileName.lastIndexOf(".")) : fileName) + suffix;
		}
		file.setName(fileName);
		file.setSize(fileSize);
		file.setSuffix(suffix);
		file.setFolderId(folderId);
		if (folder != null) {
			file.setControlled(folder.isControlled());
		}
		return file;
	}
	
	/**
	 * 上传文档到文档中心
	 * @param bytes
	 * @param fileSize
	 * @param file
	 * @param id
	 * @param type
	 * @param folderId
	 * @param fileName
	 */
	protected void uploadDocToDocumentCenter(byte[] bytes,int fileSize,File file,String id, String type, String folderId, String fileName){
		Connection connection = null;
		String xh = "";//用户权限的序号
		String path = "";
		DataOutputStream fileout = null;
		try {
			connection = new JdbcDAO().getConnection();
			// Auto-commit is off so that the file row, the business link and the authority row
			// commit together, and only after the bytes are written. A failure at any step rolls
			// all of them back.
			connection.setAutoCommit(false);
			DocumentFactory factory = DocumentFactory.getInstance();
			if (StringUtils.isEmpty(folderId) && !StringUtils.isEmpty(type)) {
				// doPost has already rejected a type that has no folder, so the lookup here finds
				// one.
				folderId = factory.getFolderByType(null, type).getId();
			}
			FileEntity entity = parseFileItem(fileName, folderId,fileSize);
			path = factory.getDefaultDocumentPath();
			// An empty folderId or ROOT stores the file directly in the default document path.
			if (StringUtils.isEmpty(folderId) || "ROOT".equals(folderId)) {
			} else {
				path += File.separator + factory.getFolder(folderId).getPath();
			}
			factory.getDocumentManager().saveFile(connection, entity);
			
			if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(type)) {
				factory.saveDocumentInfo(connection, id, type, entity.getId());
			}
			xh = DocumentAuthorityFactory.getInstance().insertUserAuthAfterUpload(connection, entity.getId());
			FileUtils.createNoExists(path);//如果不存在该路径时需要新建
			// The stored file is named by the generated id plus suffix, not by the client's name,
			// so uploads with equal names do not collide on disk.
			file = new File(path + File.separator + entity.getId() + entity.getSuffix());
			
			fileout = new DataOutputStream(new FileOutputStream(file));
			fileout.write(bytes, 0, bytes.length-1);
			
			connection.commit();
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			throw new PlatformException("添加上传文件出错!" + e.getMessage(), e);
		} finally {
			// Runs on both success and failure; if the failure came before the authority insert,
			// xh is still the empty string.
			DocumentAuthorityFactory.getInstance().reloadUserAuth(xh);//重新加载用户权限缓存
			try {
				if (fileout != null) {
					fileout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			CloseUtils.close(connection);//关闭连接
		}
	}
	
	/**
	 * 上传文档到工作流附件
	 * @param bytes
	 * @param fileSize
	 * @param file
	 * @param definitionId
	 * @param workflowId
	 * @param stepDefId
	 * @param stepId
	 * @param workflowAttachmentBh
	 * @param fileName
	 */
	@SuppressWarnings("unchecked")
	protected void uploadDocToWorkflowAttachment(byte[] bytes,int fileSize,File file,String definitionId, String workflowId, String stepDefId, String stepId,String workflowAttachmentBh,String fileName){
		try {
			   IWorkflowHandlerAdapter workfHanler = new WorkflowHandlerAdapter();
			   // Prefers the step given by stepId. When it is not found, the fallback is the
			   // instance step whose definition id equals the definition's last step; with no
			   // break, the last such step in the list wins.
			   IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
			   WorkflowStep current = null;
			   if (workflow != null) {
			       current = workflow.loadWorkflowStep(null, stepId);
			   }
			   //获取当前的步骤
			   if (current == null) {
				   String bzdybh = workflow.getWorkflowDefinition().getLastStep().getStepId();
	               List<WorkflowStep> steps = workflow.getWorkflowSteps();
	               for (WorkflowStep step:steps) {
	                   if (step.getStepDefId().equals(bzdybh)) {
	                       current = step;
	                   }
	               }
	           }
			   
			   WorkflowCommand command = new WorkflowCommand();
			   saveWorkflowAttachments(bytes, fileSize, file, fileName,workflowAttachmentBh, current, command);
			   
	           // An empty attachment number inserts a new record; otherwise the record carrying
	           // that number (set in saveWorkflowAttachments) is updated.
	           if (StringUtils.isEmpty(workflowAttachmentBh)) { //如果流程附件编号为空则插入，否则修改
	        	   workfHanler.getWorkflowAttachmentHandler().saveWorkflowAttachmentRecord(null, command.getWorkflowAttachments());//插入附件
	           }else{
	        	   workfHanler.getWorkflowAttachmentHandler().updateWorkflowAttachments(null,command.getWorkflowAttachments());//修改附件  
	           }
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("添加上传文件出错!" + e.getMessage(), e);
		} 
	}
	
	/**
	 * 保存上传文件到工作流附件（步骤附件）
	 * @param bytes
	 * @param fileSize
	 * @param file
	 * @param fileName
	 * @param workflowAttachmentBh
	 * @param workflowStep
	 * @param command
	 * @throws PlatformException
	 */
	@SuppressWarnings("unchecked")
	public void saveWorkflowAttachments(byte[] bytes,int fileSize,File file,String fileName, String workflowAttachmentBh, WorkflowStep workflowStep, WorkflowCommand command) throws PlatformException {
		// The attachment folder name comes from the configuration key workflow.upload.fj.path,
		// defaulting to workflow, and is placed under the web application's real path.
		String workflowFlodar = Configuration.getProperty("workflow.upload.fj.path", "workflow");//获取配置项"workflow.upload.fj.path"的值
		String webPhyPath = SystemListener.getSysApplication().getRealPath("");//获取项目路径
		IWorkflowStepDefinition workflowStepdefinition = workflowStep.getDefinition();
		String date = null;
		String suffix = ".jpg";
		if(StringUtils.isEmpty(fileName)){
			date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			fileName = date + suffix;
		}else{
			//去掉文件名中的目录部分，防止写到附件目录之外
			String baseName = new File(fileName).getName();
			if (baseName.length() > 0) {
				fileName = baseName;
			}
			suffix = FileUtils.getFileFormatter(fileName).toLowerCase();
			fileName = (fileName.lastIndexOf(".") >= 0 ? fileName.substring(0,fileName.lastIndexOf(".")) : fileName)+suffix;
		}
		DataOutputStream fileout = null;
		try{
			String flodarPath = null;
			// Files are grouped first by the workflow definition's flow description (or default
			// when it is empty) and then by the workflow instance id.
			String savePath = StringUtils.isEmpty(workflowStepdefinition.getWorkflowDefinition().getFlowDesc()) ? "default" : workflowStepdefinition.getWorkflowDefinition().getFlowDesc();
			
			//附件存放目录
			flodarPath = webPhyPath + File.separator + workflowFlodar+ File.separator +  savePath + File.separator + workflowStep.getWorkflowId();
			
			List<WorkflowAttachment> workflowAttachmentList = new ArrayList<WorkflowAttachment>();
			WorkflowAttachment workflowAttachment = new WorkflowAttachment();
			
			//文件路径（存放的文件夹）、步骤编号
			workflowAttachment.setAttachmentPath(File.separator + workflowFlodar + File.separator + savePath + File.separator + workflowStep.getWorkflowId() + File.separator + fileName); 
			workflowAttachment.setWorkflowStepID(workflowStep.getStepId());
			// With an existing number the record is flagged L and matched by that number.
			// Otherwise a new record gets the name, the instance id, edit allowed and upload not
			// required.
			if(!StringUtils.isEmpty(workflowAttachmentBh)){//如果存在则状态变成L
				workflowAttachment.setBh(workflowAttachmentBh);
				workflowAttachment.setAtatchmentFlag("L");
			}else{//如果不存在则新增附件，流程编号和附件名称需添加
				workflowAttachment.setAttachmentName(fileName);
				workflowAttachment.setWorkflowID(workflowStep.getWorkflowId());//流程实例编号
				workflowAttachment.setEidt(true);
				workflowAttachment.setMustUpload(false);
			}
			workflowAttachmentList.add(workflowAttachment);
			
			//写入文件
			FileUtils.createNoExists(flodarPath);//如果不存在该路径则创建出来
			// An existing file with the same name in that folder is overwritten, because
			// FileOutputStream truncates it.
			file = new File(flodarPath + File.separator + fileName);
			fileout = new DataOutputStream(new FileOutputStream(file));
			fileout.write(bytes, 0, bytes.length-1);
			// Attachments are set on the command only after the write succeeds. On failure the
			// exception propagates, so the caller records nothing.
			command.setWorkflowAttachments(workflowAttachmentList);
		}catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("上传步骤附件出错！", e);
		}finally{
			try {
				if (fileout != null) {
					fileout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
