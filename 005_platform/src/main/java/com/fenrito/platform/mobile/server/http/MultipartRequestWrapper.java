/*
 * Wraps a servlet request so that parameter and uploaded-file access go through a
 * MultipartFormDataImpl built from the same request. Code that expects an HttpServletRequest can
 * then read multipart form fields and also use the IMultipartFormData operations. Every method
 * passes its arguments unchanged to that single delegate, and the wrapper keeps no other state.
 */
package com.fenrito.platform.mobile.server.http;

import com.fenrito.platform.v3.util.impl.MultipartFormDataImpl;
import com.fenrito.platform.v3.util.interfaces.IMultipartFormData;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;

public class MultipartRequestWrapper extends HttpServletRequestWrapper implements IMultipartFormData
{

  /**
   * Created once per wrapped request in the constructor; all reads and saves go through it.
   */
  private MultipartFormDataImpl impl = null;
  
  public MultipartRequestWrapper(HttpServletRequest request)
  {
    super(request);
    impl = new MultipartFormDataImpl(request);
  }

  /**
   * Overrides the servlet lookup so the delegate answers getParameter, not the wrapped request.
   */
  @Override
  public String getParameter(String name)
  {
    return impl.getParameter(name);
  }
  
  /**
   * Variant that also takes an encoding name and passes it through to the delegate.
   */
  public String getParameter(String name, String encode)
  {
    return impl.getParameter(name, encode);
  }

  public String[] getParameters(String name)
  {
    return impl.getParameters(name);
  }

  public String[] getParameters(String name, String encode)
  {
    return impl.getParameters(name, encode);
  }

  public FileItem getFile(String name)
  {
    return impl.getFile(name);
  }

  public FileItem[] getFiles(String name)
  {
    return impl.getFiles(name);
  }

  public FileItem[] getFiles(String[] names)
  {
    return impl.getFiles(names);
  }
  
  /**
   * Works on the request given as argument, which need not be the wrapped one.
   */
  public List<FileItem> getFileItems(HttpServletRequest request)
  {
    return impl.getFileItems(request);
  }
  
  public void saveFile(String name, String filePath)
  {
    impl.saveFile(name, filePath);
  }

  public void saveFile(String name, String filePath, String rename)
  {
    impl.saveFile(name, filePath, rename);
  }

  public void saveFiles(String name, String filePath)
  {
    impl.saveFiles(name, filePath);
  }
  
  public void saveFiles(String[] names, String filePath)
  {
    impl.saveFiles(names, filePath);
  }
  
  /**
   * The save overloads that take a size pass the long value to the delegate unchanged; the wrapper
   * applies no check of its own.
   */
  public void saveFile(String name, String filePath, long size)
  {
    impl.saveFile(name, filePath, size);
  }

  public void saveFile(String name, String filePath, String rename, long size)
  {
    impl.saveFile(name, filePath, rename, size);
  }
  
  public void saveFiles(String name, String filePath, long size)
  {
    impl.saveFiles(name, filePath, size);
  }
  
  public void saveFiles(String[] names, String filePath, long size)
  {
    impl.saveFiles(names, filePath, size);
  }

  public void saveFile(String name, String filePath,
      String rename, String suffix)
  {
    impl.saveFile(name, filePath, rename, suffix);
  }
}
