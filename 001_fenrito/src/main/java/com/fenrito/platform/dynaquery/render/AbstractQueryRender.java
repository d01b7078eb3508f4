/*
 * Base class for query-value renderers that stores a renderer's id, title, description, default
 * parameter, validity and order. It turns a '#'-separated support string into the set of DataType
 * values it accepts. renderReport hands off to render, which subclasses provide. The protected
 * helpers give subclasses a text form of a column value, substitution of R_ references with fields
 * of the current row, and lenient parsing of a JSON parameter.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public abstract class AbstractQueryRender implements IDynaQueryRender {

    /**
     * Matches R_ followed by letters, digits, underscore, hyphen or CJK characters, so in
     * "id=R_ID&n=R_NAME" it finds R_ID and R_NAME.
     */
    public static final String PATTERN_INTERNAL = "([R][_][a-zA-Z\u4e00-\u9fa5_\\-0-9]+)";

    /**
     * 编号
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 描述信息
     */
    private String description;

    /**
     * 默认的输出参数
     */
    private String defaultRenderParameter;

    /**
     * 支持的字段类型
     */
    private String support;

    /**
     * 是否可用
     */
    private boolean valid;

    /**
     * 排序码
     */
    private int order;

    /**
     * Filled by setSupport. The field initializer runs before the constructor body, so the set
     * already exists when the constructor calls setSupport.
     */
    private Set<DataType> types = new HashSet<DataType>();

    public AbstractQueryRender(String support) {
        this.setSupport(support);
    }

    @Override
    public String getDefaultRenderParameter() {
        return defaultRenderParameter;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public String getSupport() {
        return support;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setDefaultRenderParameter(String defaultRenderParameter) {
        this.defaultRenderParameter = defaultRenderParameter;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Splits on '#' and keeps each piece that is a DataType constant name; unknown names are
     * dropped silently, so "String#Foo#Timestamp" supports String and Timestamp. A null support
     * fails before the clear and the exception is swallowed, leaving the set as it was.
     */
    public void setSupport(String support) {
        this.support = support;
        try {
            List<String> result = Arrays.asList(this.support.split("[#]"));
            this.types.clear();
            if (BeanUtils.emptyCollection(result)) {
                return;
            }

            for (String s : result) {
                try {
                    DataType d = DataType.valueOf(s);
                    if (d != null) {
                        this.types.add(d);
                    }
                } catch (Exception f) {
                    continue;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean support(DataType type) {
        return this.types.contains(type);
    }

    @Override
    public Set<DataType> supportTypes() {
        // Returns the internal set itself, so a caller that changes it also changes what support
        // reports.
        return this.types;
    }

    @Override
    public String renderReport(Object value, DynaQueryField definition, DynaBean item) {
        // Report output is the same text as render, unless a subclass overrides renderReport as
        // well.
        return this.render(value, definition, item);
    }

    /**
     * 将 R_字段名 形式的引用替换为当前记录中对应字段的值
     */
    protected String parseRef(String src, DynaBean item) {
        Pattern pattern = Pattern.compile(PATTERN_INTERNAL);
        Matcher matcher = pattern.matcher(src);
        Map<String, String> map = new HashMap<String, String>();
        // Each distinct token is looked up once by the name after R_. A null field value becomes
        // empty text, and a lookup that throws leaves the token as written.
        while (matcher.find()) {
            String key = matcher.group();
            if (StringUtils.isBlank(key) || map.containsKey(key)) {
                continue;
            }

            if (!key.startsWith("R_")) {
                continue;
            }
            if (key.length() <= 2) {
                continue;
            }
            try {
                String field = key.substring(2);
                Object val = item.get(field);
                map.put(key, val == null ? "" : val.toString());
            } catch (Exception f) {

            }
        }
        if (map.size() > 0) {
            for (String key : map.keySet()) {
                // The lookahead stops R_ID from replacing the start of a longer R_IDX, and
                // quoteReplacement keeps any $ or backslash in a value literal.
                src = src.replaceAll(Pattern.quote(key) + "(?![a-zA-Z\u4e00-\u9fa5_\\-0-9])",
                        Matcher.quoteReplacement(map.get(key)));
            }
        }
        return src;
    }

    /**
     * Performs the same substitution as parseRef(src, item), but wraps each value in double
     * quotes: R_NAME holding Tom becomes "Tom", and a null value becomes "". Without addQuotes it
     * simply delegates.
     */
    protected String parseRef(String src, DynaBean item, boolean addQuotes) {
        if (!addQuotes) {
            return this.parseRef(src, item);
        }
        Pattern pattern = Pattern.compile(PATTERN_INTERNAL);
        Matcher matcher = pattern.matcher(src);
        Map<String, String> map = new HashMap<String, String>();
        while (matcher.find()) {
            String key = matcher.group();
            if (StringUtils.isBlank(key) || map.containsKey(key)) {
                continue;
            }

            if (!key.startsWith("R_")) {
                continue;
            }
            if (key.length() <= 2) {
                continue;
            }
            try {
                String field = key.substring(2);
                Object val = item.get(field);
                map.put(key, val == null ? "" : val.toString());
            } catch (Exception f) {

            }
        }
        if (map.size() > 0) {
            for (String key : map.keySet()) {
                src = src.replaceAll(Pattern.quote(key) + "(?![a-zA-Z\u4e00-\u9fa5_\\-0-9])",
                        Matcher.quoteReplacement("\"" + map.get(key) + "\""));
            }
        }
        return src;
    }

    /**
     * Null gives empty text, and a Timestamp keeps only year-month-day. A Clob is read line by
     * line with a '\n' after every line, the last one included; a read error keeps whatever was
     * read before it.
     */
    protected String getStrValue(Object value) {
        if (value == null) {
            return "";
        }

        StringBuilder buffer = new StringBuilder(512);
        if (value instanceof BigDecimal) {
            buffer.append(value.toString());
        } else if (value instanceof Timestamp) {
            Date v = (Date) value;
            buffer.append(DateUtils.stringFormat(v, "%1$tY-%1$tm-%1$td"));
        } else if (value instanceof Clob) {
            Clob clob = (Clob) value;
            BufferedReader bf = null;
            StringBuilder bb = new StringBuilder(1024);
            try {
                bf = new BufferedReader(clob.getCharacterStream());
                String str = null;
                bb = new StringBuilder(1024);
                while ((str = bf.readLine()) != null) {
                    bb.append(str).append('\n');
                }
            } catch (Exception f) {

            } finally {
                CloseUtils.close(bf);
            }

            buffer.append(bb.toString());
        } else {
            buffer.append(value.toString());
        }

        return buffer.toString();
    }

    /**
     * Tries first, then second as a fallback, after decoding "&#39;" to an apostrophe. Returns
     * null when both are empty or cannot be parsed.
     */
    protected JSONObject parseJson(String first, String second) {
        if (!StringUtils.isEmpty(first)) {
            try {
                return JSONObject.fromObject(first.replaceAll("&#39;", "'"));
            } catch (Exception f) {

            }
        }
        if (!StringUtils.isEmpty(second)) {
            try {
                return JSONObject.fromObject(second.replaceAll("&#39;", "'"));
            } catch (Exception f) {
                return null;
            }
        }
        return null;
    }
}
