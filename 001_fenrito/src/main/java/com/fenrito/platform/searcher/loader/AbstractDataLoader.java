package com.fenrito.platform.searcher.loader;

import com.fenrito.platform.searcher.IndexManager;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.LabelValueBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLEncoder;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;

/**
 * Description: 数据加载器
 *
 */

public abstract class AbstractDataLoader implements IDataLoader {

    protected String dataType = null;

    protected String catalog = null;

    @Override
	public int add(String key) {
        DataInstance dataInstance = this.load(key);
        Document document = this.fillDocument(dataInstance);
        IndexManager.addDocument(document);
        return 1;
    }
    protected List<LabelValueBean> fields = null;
    
    @Override
	public int delete() {
        return IndexManager.deleteByDataType(this.getDataType());
    }

    @Override
	public int delete(String key) {
        return IndexManager.deleteDocument(this.getDataType(), key);
    }

    @Override
	public int index() {
        try {
            return IndexManager.index(this.getDataType());
        } catch (Exception e) {
            throw new RuntimeException("索引数据来源类型为【】的数据时发生异常："
                    + e.getMessage(), e);
        }
    }

    @Override
	public int update() {
        return IndexManager.update(this.getDataType());
    }

    @Override
	public int update(String key) {
        return IndexManager.update(this.getDataType(), key);
    }

    public AbstractDataLoader(String dataType) {
        this.dataType = dataType;
    }

    @Override
	public Document fillDocument(DataInstance dataInstance) {
        Document document = new Document();
        document.add(new Field("uuid", dataInstance.getUuid(),
                Field.Store.YES, Field.Index.UN_TOKENIZED));
        String dataType = StringUtils.trim(dataInstance.getDataType());
        document.add(new Field( "dataType", dataType, 
                Field.Store.YES,  Field.Index.TOKENIZED));
        String key = StringUtils.trim(dataInstance.getKey());
        document.add(new Field( "key", key,  Field.Store.YES,
                Field.Index.TOKENIZED));
        String catalog = StringUtils.trim(dataInstance.getCatalog());
        document.add(new Field("catalog", catalog,Field.Store.YES,
                Field.Index.UN_TOKENIZED));
        String title = StringUtils.trim(dataInstance.getTitle());
        document.add(new Field( "title", title, Field.Store.YES,Field.Index.TOKENIZED));
        String subject = StringUtils.trim(dataInstance.getSubject());
        document.add(new Field( "subject", subject, 
                Field.Store.YES,  Field.Index.TOKENIZED));
        String fileName = StringUtils.trim(dataInstance.getFileName());
        document.add(new Field( "fileName", fileName,  Field.Store.YES,
                Field.Index.TOKENIZED));
        String path = StringUtils.trim(dataInstance.getPath());
        document.add(new Field( "path", path,  Field.Store.YES,
                Field.Index.TOKENIZED));
        String author = StringUtils.trim(dataInstance.getAuthor());
        document.add(new Field("author", author,Field.Store.YES, Field.Index.TOKENIZED));
        String xgsj = StringUtils.trim(dataInstance.getXgsj());
        document.add(new Field("xgsj", xgsj,Field.Store.YES,Field.Index.TOKENIZED));
        String desc = StringUtils.trim(dataInstance.getDesc());
        document.add(new Field("desc", desc,Field.Store.YES,Field.Index.TOKENIZED));
        String content = StringUtils.trim(dataInstance.getContent());
        document.add(new Field( "content", content,Field.Store.YES,Field.Index.TOKENIZED)); 
        String stuffix = StringUtils.trim(dataInstance.getStuffix());
        document.add(new Field( "stuffix", stuffix.toUpperCase(),Field.Store.YES,Field.Index.TOKENIZED)); 
        String tblName = StringUtils.trim(dataInstance.getTblName());
        document.add(new Field( "tblName", tblName,Field.Store.YES,Field.Index.UN_TOKENIZED));
        
        String colName = StringUtils.trim(dataInstance.getColName());
        document.add(new Field( "colName", colName,Field.Store.YES,Field.Index.UN_TOKENIZED));
        
        String wjdx = StringUtils.trim(dataInstance.getWjdx());
        document.add(new Field( "wjdx", wjdx,Field.Store.YES,Field.Index.UN_TOKENIZED));
        String dataTypeName = StringUtils.trim(dataInstance.getDataTypeName());
        document.add(new Field("dataTypeName", dataTypeName, Field.Store.YES, Field.Index.TOKENIZED));
        return document;
    }

    @Override
	public String getDataType() {
        return dataType;
    }

    @Override
	public String getCatalog() {
        if (this.catalog == null) {
            this.catalog = dataType;
        }
        return catalog;
    }

    @Override
	public List<LabelValueBean> getFields() {
        if (fields == null) {
            this.fields = new ArrayList<LabelValueBean>();
            fields.add(new LabelValueBean("标题", "title"));
            fields.add(new LabelValueBean("全文", "content"));
        }
        return fields;
    }

    @Override
	public DataInstance fetchData(Document document) {
        DataInstance dataInstance = new DataInstance();
        dataInstance.setUuid(document.get("uuid"));
        dataInstance.setDataType(document.get("dataType"));
        dataInstance.setKey(document.get("key"));
        dataInstance.setCatalog(document.get("catalog"));
        dataInstance.setTitle(document.get("title"));
		dataInstance.setSubject(document.get("subject"));
        
        dataInstance.setFileName(document.get("fileName"));
        dataInstance.setPath(document.get("path").replaceAll("\\\\", "/"));
        dataInstance.setAuthor(document.get("author"));
        dataInstance.setXgsj(document.get("xgsj"));
        dataInstance.setDesc(document.get("desc"));
        
        String content=  document.get("content");
       if(!StringUtils.isEmpty(content)&&content.length()>120){
           content = content.substring(0, 120);
       }
       if(!StringUtils.isEmpty(content)){
           content= content.replaceAll("\\?", " ").replaceAll("\u0007", " ");
       }
        
        dataInstance.setContent(content);
        dataInstance.setStuffix(document.get("stuffix").toUpperCase());
        dataInstance.setTblName(document.get("tblName"));
        dataInstance.setColName(document.get("colName"));
        dataInstance.setWjdx(document.get("wjdx"));
        dataInstance.setDataTypeName(document.get("dataTypeName")); 
        
        
        return dataInstance;
    }


    @Override
	public DataInstance render(DataInstance dataInstance, String keyword, String field) {
      if(StringUtils.isEmpty(keyword)){
        return dataInstance;
      }
      if(!StringUtils.isEmpty(dataInstance.getContent())){
        Analyzer analyzer = IndexManager.getAnalyzer();
        Token[] token = tokensFromAnalysis(analyzer, keyword);
        if(StringUtils.isEmpty(field)){
         field = "content";
        }
        
        String content = this.hightLighter(analyzer, field, keyword, dataInstance.getContent(), 0, token,"highlightContent");
        if (StringUtils.isEmpty(content)) {
          // fall back to the standard analyzer when the configured one finds nothing
          analyzer = new StandardAnalyzer();
          token = tokensFromAnalysis(analyzer, keyword);
          content = this.hightLighter(analyzer, field, keyword, dataInstance.getContent(), 0, token,"highlightContent");
      
        }
   
       if(!StringUtils.isEmpty(content)){ 
         dataInstance.setContent(content);
       }else if(StringUtils.isEmpty(content) && dataInstance.getContent().length()>50){
         dataInstance.setContent(escapeHtml(dataInstance.getContent().substring(0,50)));
       }else{
         dataInstance.setContent(escapeHtml(dataInstance.getContent()));
       }
      }  

      if(!StringUtils.isEmpty(dataInstance.getTitle())){
        String content = this.replaceAll(keyword, dataInstance.getTitle(),"highlightTitle");
         dataInstance.setTitle(content);
      }           
       if(!StringUtils.isEmpty(dataInstance.getFileName())){
         String content = this.replaceAll(keyword, dataInstance.getFileName(), "highlightFileName");
         dataInstance.setFileName(content);
       }
       if(!StringUtils.isEmpty(dataInstance.getSubject())){
         String content = this.replaceAll(keyword, dataInstance.getSubject(),"highlightSubject");
         dataInstance.setSubject(content);
       }
       if(!StringUtils.isEmpty(dataInstance.getAuthor())){
         String content = this.replaceAll(keyword, dataInstance.getAuthor(),"highlightAuthor");
         dataInstance.setAuthor(content);
        }
        if(!StringUtils.isEmpty(dataInstance.getDesc())){
         String content = this.replaceAll(keyword, dataInstance.getDesc(),"highlightDesc");
         dataInstance.setDesc(content);
       }
       if (!StringUtils.isEmpty(dataInstance.getDataTypeName())) {
        String dataTypeName = replaceAll(keyword, dataInstance.getDataTypeName(), "highlightDataTypeName");
            dataInstance.setDataTypeName(dataTypeName);
       }
      return dataInstance;
    }


    public String hightLighterStandard(String field, String keyword, String content, int index, Token[] token) throws Exception {
        int DEFAULT_BUFFER_SIZE = 8192;
        StringBuilder sb = new StringBuilder(DEFAULT_BUFFER_SIZE);
        TermQuery query = new TermQuery(new Term(field, keyword));
        QueryScorer scorer = new QueryScorer(query);
        SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<span class=\"highlight\">", "</span>");
        Highlighter highlighter = new Highlighter(formatter, new SimpleHTMLEncoder(), scorer);
        Fragmenter fragmenter = new SimpleFragmenter(25);
        highlighter.setTextFragmenter(fragmenter);
        TokenStream tokenStream = new StandardAnalyzer().tokenStream(field, new StringReader(content));
        String result = highlighter.getBestFragments(tokenStream, content, 5, "...");
        if (!StringUtils.isEmpty(result)) {
            sb.append(result);
            return sb.toString();
        } else {
            if (index == token.length) {
                return "";
            }
            if (StringUtils.isEmpty(result)) {
                // no fragment found: retry with the next analyzed token
                result = this.hightLighterStandard(field, token[index++].termText(), content, index, token);
                return result;
            } else {
                sb.append(result);
                return sb.toString();
            }

        }
    }
    public String hightLighter(Analyzer analyzer, String field, String keyword, String content, int index, Token[] token,String css){
        try {
                int DEFAULT_BUFFER_SIZE = 8192;
                StringBuilder sb = new StringBuilder(DEFAULT_BUFFER_SIZE).append("");
                TermQuery query = new TermQuery(new Term(field, keyword));
                QueryScorer scorer = new QueryScorer(query);
                SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<font class=\""+css+"\">", "</font>");
                Highlighter highlighter = new Highlighter(formatter, new SimpleHTMLEncoder(), scorer);
                Fragmenter fragmenter = new SimpleFragmenter(25);
                highlighter.setTextFragmenter(fragmenter);
                TokenStream tokenStream = analyzer.tokenStream(field, new StringReader(content));
                String result = highlighter.getBestFragments(tokenStream, content, 5, "...");
                if (!StringUtils.isEmpty(result)) {
                    sb.append(result);
                    return sb.toString();
                } else {
                    if (index == token.length) {
                        return "";
                    }
                    if (StringUtils.isEmpty(result)) {
                        // no fragment found: retry with the next analyzed token
                    	result = this.hightLighter(analyzer, field, token[index++].termText(), content, index, token,css);
                        return result;
                    } else {
                        sb.append(result);
                        return sb.toString();
                    }
    
                }
            }catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
    
    
    }
    public static Token[] tokensFromAnalysis(Analyzer analyzer, String text) {
        try {
            TokenStream stream = analyzer.tokenStream("content", new StringReader(text));
            ArrayList<Token> tokenList = new ArrayList<Token>();
            while (true) {
                Token token = stream.next();
                if (token == null) {
                    break;
                }
                tokenList.add(token);
            }
            return tokenList.toArray(new Token[0]);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String replaceAll(String key, String content,String css) {
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            String text = escapeHtml(String.valueOf(ch));
            if (ch != ' ' && key.indexOf(ch) >= 0) {
                sb.append("<span class=\"").append(css).append("\">").append(text).append("</span>");
            } else {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
