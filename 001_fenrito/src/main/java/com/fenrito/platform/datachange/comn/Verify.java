/*
 * Checks one incoming record against the column definitions of a TComnSjjhDefine and returns a
 * TComnSjjhRzzb with Rzlx "0". For each property the checks run in a fixed order: presence in the
 * bean, required, length, date, precision, regex and dictionary code; only the first failing check
 * is reported. A field that passes gets the property's default value when it is empty. Messages
 * are collected into one bracketed string, and Czjg is "1" only when every field passes.
 * reBuildDate is static and is also used by DynaDao to normalize date strings before parsing.
 */
package com.fenrito.platform.datachange.comn;

import com.fenrito.platform.datachange.bean.TComnSjjhDefine;
import com.fenrito.platform.datachange.bean.TComnSjjhProperties;
import com.fenrito.platform.datachange.bean.TComnSjjhRzzb;
import com.fenrito.platform.datachange.bean.TComnSjjhYwsjzd;
import com.fenrito.platform.datachange.comn.icacheimpl.DataChangeDictManager;
import com.fenrito.platform.util.StringUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.log4j.Logger;

public class Verify {
	
	/**
	 * Any single character from U+0391 to U+FFE5, a range that holds CJK ideographs and full-width
	 * forms, counts as two in getLength.
	 */
	private static final String CHINESE_REGX = "[\u0391-\uFFE5]";
	/**
	 * Optional sign, at least one digit, then an optional dot and digits: "-12.5" and "3." match,
	 * while ".5" and "1e3" do not.
	 */
	private static final String NUMBER_REGX  = "([-+])?(\\d)+\\.?(\\d)*";
	
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static Logger loger = Logger.getLogger(Verify.class);
	
	/**
	 * 计算字符串长度，中文字符计为2
	 * @param str
	 * @return
	 */
	private int getLength(String str) {
		int len = 0;
		if (str != null) {
			String chinese = CHINESE_REGX;
			String temp;
			for (int i = 0; i < str.length(); i++) {
				// Each character is tested on its own, so "ab中" gives 1 + 1 + 2 = 4.
				temp = str.substring(i, i + 1);
				if (temp.matches(chinese)) {
					len += 2;
				} else {
					len += 1;
				}
			}
		}
		return len;
	}
	
	/*
	 * 正则表达式匹配
	 */
	private boolean matchs(String str,String regex){
		if(null==str||null==regex){//数据或规则为空时返回false
			return false;
		}
	    // A rule made of a lone backslash is an incomplete regex; doubling it gives a pattern that
	    // matches one literal backslash.
	    if(regex.trim().equals("\\")){//解决正则表达式里面出现\号的情况
	    	regex = regex.trim()+"\\";
	    }
		// Both sides are trimmed, and matches needs the whole value to fit the rule.
		return str.trim().matches(regex.trim());
	}


	/**
	 * 时间处理
	 * @param str
	 * @return
	 */
	public static String reBuildDate(String str) {
		synchronized(str) {
			if(StringUtils.isEmpty(str)){
				return str;
			}
			// Backslash, '|', '.' and '/' all become '-', so dates written with any of these
			// separators end up dash-separated.
			str = str.replaceAll("[\\\\|\\./]", "-");
			if(str.indexOf(":") < 0) {
				str = str+" 00:00:00";
			} else {
				// The time part is read from two characters before the first colon: a value ending
				// "08:30" splits into two pieces and gets ":00", while three pieces are left as
				// they are.
				String[] times = str.substring(Math.max(0, str.indexOf(":")-2), str.length()).split(":");
				if(times.length == 1) {//只有小时，补全分秒
					str = str+":00:00";
				}  else if(times.length == 2) {//缺少秒，补全秒
					str = str+":00";
				}
			}
			return str;
		}
	}
	
	
	/**
	 * 校验日期是否正确
	 * @param str
	 * @return
	 */
	private boolean isDateFormat(String str){
		boolean result = false;
		try {
			str = reBuildDate(str);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Non-lenient parsing rejects out-of-range fields such as month 13, and the position
			// check below rejects trailing text after the seconds.
			df.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			if(null == df.parse(str, pos) || pos.getIndex() != str.length()) {
				throw new ParseException(str, pos.getErrorIndex());
			}
			result = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	/**
	 * 业务字典表字段校验
	 * @param dmjbh 数据字典类型
	 * @param dm 字典编码
	 * @return
	 */
	private boolean isYwsjzd(String dmjbh,String dm){
		boolean result = false;
		if(null == dm || null == dmjbh){
			return result;
		}
		// Valid codes come from the DataChangeDictManager cache under the dictionary type; a null
		// list makes the check fail and is logged.
		List<TComnSjjhYwsjzd> ywsjzds = DataChangeDictManager.getInstance().get(dmjbh);
		if(null==ywsjzds) {
			loger.info(String.format("根据DMJBH[%1$s]，从缓存中获取业务字典数据为空，校验失败",dmjbh));
		}
		if(ywsjzds!=null){
			for(TComnSjjhYwsjzd zd : ywsjzds){
				// The loop keeps going after a match; one match is enough for true.
				if(null!=zd&&dm.equals(zd.getDm())){
					result = true;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 判断是不是数字格式
	 * @param str
	 * @return
	 */
	private boolean isNumberVal(String str){
		boolean result = false;
		if(StringUtils.isEmpty(str)){
			return result;
		}
		if(str.matches(NUMBER_REGX)){
			result = true;
		}
		return result;
	}
	
	
	/**
	 *精度判断
	 * @param str
	 * @param num
	 * @return
	 */
	private boolean isAccuracy(String str,int num){
		boolean result = false;
		if(!isNumberVal(str)){
			return result;
		}
		String jd = "";
		// Only the digits after the first dot count: "12.50" has precision 2 and "12" has 0.
		if(str.indexOf(".")>0){
			jd = str.substring(str.indexOf(".")+1,str.length());
		}
		// The precision must equal num exactly, so "12.5" fails when num is 2.
		if(jd.length()==num){
			result = true;
		}
		return result;
	}
	
	
	
	/**
	 * 模型属性中是不是存在
	 * @param bean
	 * @param propertyName
	 * @return
	 */
	private boolean isRightModel(DynaBean bean, String propertyName) {
		// A key that is present counts even when its value is null; the bean must be a
		// LazyDynaBean.
		Set set = ((LazyDynaBean) bean).getMap().keySet();
		if(set.contains(propertyName)){
			return true;
		}
		return false;
	}
	
	

	/**
	 * 表达式校验
	 * @param bean
	 * @param tableDefine
	 * @return
	 */
	public TComnSjjhRzzb xmlVerify(DynaBean bean, TComnSjjhDefine tableDefine) {
		TComnSjjhRzzb log = new TComnSjjhRzzb();
			log.setRzlx("0");
			log.setYwbmc(tableDefine.getTname());
			if (null == tableDefine.getProperties()) {// 结构属性如果为空直接失败
				// $KEY$ is the ITEM KEY attribute that XmlParseUtil stores in the bean.
				log.setMsxx(String.format("KEY为%1$s或表名为%2$s的表字段未定义",bean.get("$KEY$"), tableDefine.getTname()));
				log.setCzjg("0");
				return log;
			}
			boolean verify = true;
			StringBuffer msg = new StringBuffer();
			for (TComnSjjhProperties p : tableDefine.getProperties()) {//循环验证信息
				if (null != p) {
					String name = p.getFname();
					String value = (null == bean.get(name)) ? null : bean.get(name).toString();	
					// A property missing from the bean fails here, before the required check.
					boolean model = isRightModel(bean, p.getFname());
					if(!model){
						msg.append(String.format("属性%1$s未定义；",name));
						verify = false;
					}else if("1".equals(p.getSfbt())&&StringUtils.isEmpty(value)){//验证是否为空
						msg.append(String.format("%1$s：%2$s不能为空；", name,value));
						verify = false;
					}else if(null!=p.getFlength()&&null!=p.getFtype()&&StringUtils.isNotEmpty(value)&&
							((3==p.getFtype()&&getLength(value.replaceAll("^[\\+-]", ""))>p.getFlength())||
							  (12==p.getFtype()&&getLength(value)>p.getFlength())	
							)
							){//验证长度是否合法
						// Reached when Ftype is 3 and the value, without one leading sign, is
						// longer than Flength, or when Ftype is 12 and the value is too long;
						// Chinese characters count double and other types skip this check.
						msg.append(String.format("%1$s：%2$s长度应小于等于%3$s；",name,value,p.getFlength()));
						verify = false;
					}else if(null!=p.getFtype()&&91==p.getFtype()&&StringUtils.isNotEmpty(value)&&!isDateFormat(value)){//日期类型
						msg.append(String.format("%1$s：%2$s日期格式错误；", name,value));
						verify = false;
					}else if(null!=p.getFtype()&&null!=p.getFjd()&&3==p.getFtype()&&StringUtils.isNotEmpty(value)&&!isAccuracy(value, p.getFjd())){//精度判断
						// Reached when a type 3 value is not numeric or its digits after the dot
						// do not number exactly Fjd.
						msg.append(String.format("%1$s：%2$s精度应为%3$s；",name,value,p.getFjd()));
						verify = false;
					}else if(null!=p.getJyfs()&&null!=p.getTsgz()&&
							StringUtils.isNotEmpty(value)&&"1".equals(p.getJyfs())&&!matchs(value,p.getTsgz())){//表达式验证
						// Jyfs "1" treats Tsgz as a regular expression the whole trimmed value
						// must match.
						msg.append(String.format("%1$s：%2$s不符合表达式%3$s的规则；",name,value,p.getTsgz()));
						verify = false;
					}else if(null!=p.getJyfs()&&null!=p.getTsgz()&&
							StringUtils.isNotEmpty(value)&&"2".equals(p.getJyfs())&&!isYwsjzd(p.getTsgz(), value)){//字典判断
						// Jyfs "2" treats Tsgz as the dictionary type whose codes must include the
						// value.
						msg.append(String.format("%1$s：%2$s不符合业务字典规则；",name,value));
						verify = false;
					}else{
		                // The default is written into the bean only for a field that passes, so
		                // later DynaDao writes see it, while the message still shows the original
		                // empty value.
		                if(StringUtils.isEmpty(value)&&StringUtils.isNotEmpty(p.getDefvalue())){
		                	bean.set(name, p.getDefvalue());
		                } 
						msg.append(String.format("%1$s:%2$s验证成功；", name,value));
					}
				}
			}
			log.setMsxx("["+msg.toString()+"]");
			if(verify){
				log.setCzjg("1");
			}else{
				log.setCzjg("0");
			}
		return log;
    } 

}
