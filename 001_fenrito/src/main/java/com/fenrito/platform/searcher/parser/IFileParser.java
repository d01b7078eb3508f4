/*
 * Declares a serializable contract for parsers that read a file and return its text.
 */
package com.fenrito.platform.searcher.parser;

import java.io.File;
import java.io.Serializable;

public interface IFileParser extends Serializable {
    /**
     * A shared buffer size for implementers to use; the interface itself never reads it.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * 获取文本文件的文本内容
     * 
     * @param f
     *            文本文件
     * @return 文本内容
     */
    public String parse(File f) throws Exception;
}
