/*
 * Builds approval-rate notices from declaration records. accessData binds a window running from
 * one month ago to now into an eight-parameter query, and can log the rows it gets back.
 * preservationOfData turns each row with a rate of at most 0.95 into a WorkNoticeInfo and inserts
 * them together in one call. Each notice's remark holds a UNION query text made by creatQuerySql.
 * The one Connection opened in preservationOfData is shared by every creatQuerySql call and is
 * closed at the end.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.WorkNoticeInfo;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 功能 ：查询申报记录信息
 *
 */
public class DeclareRecordGenerateData extends BaseGenerateData {
	
	/**
	 * Day-only text, used for parameters 3 to 8 and for the day bounds passed to creatQuerySql.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd";
	/**
	 * Day plus time of day, used only for the first two parameters.
	 */
	private static final String DATE_FORMAT_ALL = "yyyyMMdd HH:mm:ss";
	
	public DeclareRecordGenerateData()
    {
    	// Sets the inherited sqlKey field; each generator in this package sets its own key in its
    	// constructor.
    	sqlKey="task.notice.approval.sql";
    }

	/*
	 * 查询上个月的今天到今天之间的申报记录。
	 */
	@Override
	public List accessData(){
		List listResult=new ArrayList();
		
		Date lastDate=new Date();
		Date firstDate=new Date();
		// Calendar steps back one month. In January this gives December of the previous year,
		// and on the 31st of a month whose previous month is shorter the day is clamped to that
		// month's last day (31 March becomes 28 February, or 29 February in a leap year).
		Calendar cal=Calendar.getInstance();
		cal.setTime(lastDate);
		cal.add(Calendar.MONTH, -1);
		firstDate=cal.getTime();
 		// The month is taken from firstDate and the day from lastDate; getMonth is zero-based,
 		// hence the plus one.
 		log.info("开始查询"+(firstDate.getMonth()+1)
 			+"月"+lastDate.getDate()+"日");
 		
 		QueryHelper query=new QueryHelper();
 			
		// The eight positional parameters are bound in this fixed order: full timestamps for 1 and
		// 2, then day-only strings taken from the two ends of the window. Reordering them changes
		// which bound each placeholder receives.
		query.addParameter("1", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(firstDate, DATE_FORMAT_ALL));
		query.addParameter("2", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(lastDate, DATE_FORMAT_ALL));
		query.addParameter("3", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(lastDate, DATE_FORMAT));
		query.addParameter("4", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(firstDate, DATE_FORMAT));
		query.addParameter("5", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(lastDate, DATE_FORMAT));
		query.addParameter("6", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(firstDate, DATE_FORMAT));
		query.addParameter("7", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(firstDate, DATE_FORMAT));
		query.addParameter("8", java.sql.Types.VARCHAR, 
				DateUtils.simpleDateFormat(lastDate, DATE_FORMAT));
		listResult.addAll(getReusltList(query));
		// Rows are printed only when isShowLog is set; the list is returned either way.
		if(isShowLog){
			showLog(listResult);
		}
		return listResult;
	}
	
	/**
	 * 保存数据
	 */
	@Override
	public void preservationOfData(List list){
		if(list!=null&&list.size()>0){
			List<WorkNoticeInfo> listWorkNoticeInfo=new ArrayList<>();
			
			// One connection serves the whole batch and is closed in the finally block, even when
			// the insert throws.
			Connection conn = new JdbcDAO().getConnection();
			try{
				for (Object obj : list) {
					// This inner try keeps one bad row from stopping the loop.
					try{
					BasicDynaBean bean = (BasicDynaBean) obj;

					WorkNoticeInfo workNotice = new WorkNoticeInfo();
					
					Date sDate = (Date)bean.get("SDATE");
					Date eDate = (Date)bean.get("EDATE");
					// A null in NUM, DAYS, SBL or WRYBH throws here; that row is logged and
					// skipped.
					Integer num = Integer.valueOf(bean.get("NUM").toString());
					Integer days = Integer.valueOf(bean.get("DAYS").toString());
					Float sbl = Float.valueOf(bean.get("SBL").toString());
					String wrybh = bean.get("WRYBH").toString();
					
					// Days that should have been declared minus days declared: DAYS 30 and NUM 24
					// give 6, which goes into both the title and the content.
					Integer decdays = days - num;
					workNotice.setXh(UUID.randomUUID().toString());
					
					// The rate as percentage text. Text longer than five characters is cut to its
					// first four, so "83.333336" becomes "83.3", while "83.33" or "100.0" stays
					// whole.
					String sqlst =  sbl*100+"";
					if(sqlst.length()>5){
						sqlst = sqlst.substring(0, 4); 
					}
					workNotice.setYwlx("700");
					workNotice.setWrybh(wrybh);
					workNotice.setXtbt(DateUtils.simpleDateFormat(eDate,"yyyy年MM月dd日")+getTaskTitle(decdays.toString()));
					workNotice.setYwnr(getContextBegin(DateUtils.simpleDateFormat(sDate,"yyyy年MM月dd日 HH:mm:ss"),
							DateUtils.simpleDateFormat(eDate,"yyyy年MM月dd日 HH:mm:ss"),
							num.toString(),decdays.toString(),sqlst+"%"));
					workNotice.setYwsj(eDate);
					// Only rates up to 0.95 produce a notice. A rate from 0.75 to 0.95 adds the
					// blue line, a rate below 0.75 adds the red line, and higher rates are
					// dropped.
					if(sbl<=0.95){
						if(sbl<=0.95&&sbl>=0.75){
							workNotice.setYwnr(workNotice.getYwnr()+"<font color='blue'>请继续保持你的申报率</font>.");
						}else  if(sbl<0.75){
							workNotice.setYwnr(workNotice.getYwnr()+"<font color='red'>你的申报率需要提高</font>.");
						}
						// The remark holds query text rather than data, built for the same company
						// over this row's start and end days.
						workNotice.setBz(creatQuerySql(conn,wrybh,DateUtils.simpleDateFormat(sDate, DATE_FORMAT), DateUtils.simpleDateFormat(eDate, DATE_FORMAT)));
						listWorkNoticeInfo.add(workNotice);
					}					
					}catch(Exception e){
						log.error("查询申报记录的数据 信息出错"+e.toString());
						e.printStackTrace();
					}
				}
				// Runs once, after every row is built; a row that failed is left out.
				insertWorkNoticeList(listWorkNoticeInfo);
				
			} catch (Exception e) {
				log.error("查询申报记录的数据 信息出错"+e.toString());
				e.printStackTrace();
			}finally{
				CloseUtils.close(conn);
			}
		}
	}
	
	/**
	 * 打印查询申报记录数据的日志
	 */
	@Override
	protected void showLog(List<DynaBean> list){
		// The try wraps the whole loop, so the first row that throws ends the printing of the
		// remaining rows.
		if(list!=null&&list.size()>0){
			int i=0;
			log.info("查询申报记录的数据,共"+list.size()+"条信息，信息如下:");
			try{
				for(i=0;i<list.size();i++){
					BasicDynaBean bean=(BasicDynaBean)list.get(i);
					String wrybh=bean.get("WRYBH").toString();
					Integer num=Integer.valueOf(bean.get("NUM").toString());
					Integer days=Integer.valueOf(bean.get("DAYS").toString());
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+wrybh);
					log.info("申报天数:"+num+"   应申报天数:"+days);
					log.info("");
				}
			}catch(Exception e){
				log.error("打印申报记录的数据日志信息出错:"+e.toString());
				e.printStackTrace();
			}
		}else{
			log.info("查询申报记录的数据,未能找到结果.");
		}
	}	
	
	/*
	 *输入  备注SQL查询条件
	 */
	private String creatQuerySql(Connection conn,String wrybh,String kssj,String jssj){
		// Only getListValue is used from this new DAO. The query runs on the caller's connection,
		// which this method leaves open.
		JdbcDAO jdbcDao=new JdbcDAO();
		
		StringBuffer sql=new StringBuffer();
		StringBuffer bzsql=new StringBuffer();
		
		// Each matching row yields its own SELECT text, with its SBRQ and SFSB values placed in as
		// they are.
		sql.append("SELECT 'SELECT '||J.SBRQ||' SBRQ,'||J.SFSB||' SFSB FROM DUAL' AS HQL ");
		sql.append("FROM U_WSSB.T_WSSB_RSB_JBXX J ");
		sql.append("INNER JOIN U_GZFW.T_GZFW_QYMH_QYJBXX Q ON J.WRYBH = Q.WRYBH ");
		sql.append("WHERE J.SBRQ>=? AND J.SBRQ<=? ");
		sql.append("AND J.WRYBH=? ");
		
		QueryHelper query = new QueryHelper(sql.toString());	
		query.addParameter("1",java.sql.Types.VARCHAR , kssj);
		query.addParameter("2",java.sql.Types.VARCHAR , jssj);
		query.addParameter("3",java.sql.Types.VARCHAR , wrybh);
		
		List<DynaBean> list=jdbcDao.getListValue(conn, query);
		// Rows are joined with " UNION " in list order: two rows give "SELECT a SBRQ,b SFSB FROM
		// DUAL UNION SELECT c SBRQ,d SFSB FROM DUAL". No rows give an empty string.
		if(!BeanUtils.emptyCollection(list)){
			bzsql.append(list.get(0).get("HQL"));
			for(int i=1;i<list.size();i++){
				bzsql.append(" UNION "+list.get(i).get("HQL"));
			}
		}
		return bzsql.toString();
	}

}
