/*
 * Builds the member, sales, guide, label and chat report data for a retail reporting screen, plus
 * a once-per-day visit counter. Most methods assemble SQL Server text by concatenation and narrow
 * it with addCondition, which adds department type, district, department and member type filters
 * and, optionally, an order date window. They run the text through BaseMapper or VipMapper and
 * return the rows in a HashMap under fixed keys. Most text inputs pass through escapeSql before
 * being placed inside quoted literals. deptData hands its single result row to dealBase for
 * derived ratios, getRfmVipData feeds member rows to dealWithForRFM, and deptDetail asks
 * getDayListOfMonth how many day columns to generate.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WLabelMapper;
import com.telmedor.ws.data.dao.WReportorderMapper;
import com.telmedor.ws.data.dao.WUvMapper;
import com.telmedor.ws.data.dao.WVipsummaryMapper;
import com.telmedor.ws.data.dao.impl.BaseMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.data.entity.WReportorder;
import com.telmedor.ws.data.entity.WReportorderExample;
import com.telmedor.ws.data.entity.WUv;
import com.telmedor.ws.data.entity.WUvExample;
import com.telmedor.ws.data.entity.WVipsummary;
import com.telmedor.ws.service.IDataService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.util.IPAddress;
import com.telmedor.ws.util.PagingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean named DataService. Every collaborator below is injected by field,
 * so each method works only from its arguments and the database.
 */
@Service("DataService")
public class DataService implements IDataService {

    /**
     * Holds the daily visit rows that UV looks up before inserting, so a key is recorded at most
     * once per day.
     */
    @Autowired
    WUvMapper wUvMapper;
    /**
     * Used by getRfmVipData to run finished SQL text through getRegentData (row lists) and
     * selectVipsNum (a single count).
     */
    @Autowired
    VipMapper vipMapper;
    /**
     * Queried at the end of vipsData with the dash-free range bounds.
     */
    @Autowired
    WVipsummaryMapper wVipsummaryMapper;
    @Autowired
    WReportorderMapper wReportorderMapper;
    /**
     * Runs the raw SQL strings built in this class. As used here, sqlStr returns a list of rows,
     * sqlStrMap is used where one row is read, and sqlStrPage takes a PagingView for paged reads.
     */
    @Autowired
    BaseMapper baseMapper;
    /**
     * The field name is spelled wLableMapper. It serves the label type 8 age bands in vipsData and
     * the goods label query in the two-argument labelData.
     */
    @Autowired
    WLabelMapper wLableMapper;
    /**
     * Read by deptData for configuration item 271, whose value is parsed as a day count.
     */
    @Autowired
    WConfigMapper wConfigMapper;
    /**
     * Supplies the member types for which deptData runs one breakdown query each.
     */
    @Autowired
    ViptypeMapper viptypeMapper;
	@Autowired
	IWechatService iWechatService;
    /**
     * Records at most one visit row per day for a key chosen by type. Type 1 keys on the goods id,
     * type 2 on a numeric form id parsed from id, and any other type on the type alone. A known
     * member is keyed by VIPID, an unknown visitor by client IP. Every exception is printed and
     * swallowed, including a non-numeric id for type 2 and a null type (which fails on unboxing),
     * so a failure simply leaves no row.
     */
    @Override
    public void UV(HttpServletRequest request, Vip vip, String id, Byte type) {
        try {
            Date date = new Date();
            // 记录uv
            String ip = IPAddress.getRemoteIP(request);
            // Formatting the current date and parsing it back with a zero time makes d1 midnight
            // at the start of today in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String d_uv = sdf.format(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = sdf2.parse(d_uv + " 00:00:00");
            // SimpleDateFormat is lenient by default, so hour 24 rolls over to midnight of the
            // next day. The between criteria therefore span the whole current day.
            Date d2 = sdf2.parse(d_uv + " 24:00:00");
            WUvExample example = null;
            if (vip != null) {
                example = new WUvExample();
                // 存在会员,每个会员每天只记录一次点击
                if (type == 1) {
                	// The lookup uses the same fields that the insert below sets. If they
                	// differed, the lookup would miss the row just written and a second visit on
                	// the same day would be inserted again.
                	example.createCriteria().andVipidEqualTo(vip.getVipid()).andCreatedBetween(d1,d2).andTypeEqualTo(type).andGoodsidEqualTo(id);
                }else if (type ==2) {
                	example.createCriteria().andVipidEqualTo(vip.getVipid()).andCreatedBetween(d1,d2).andTypeEqualTo(type).andFormidEqualTo(Integer.valueOf(id));
                }else {
                	example.createCriteria().andVipidEqualTo(vip.getVipid()).andCreatedBetween(d1,d2).andTypeEqualTo(type);
                }
                // A null or empty result means nothing has been recorded today for this member and
                // key, so one row is written with the current time and the request IP.
                List<WUv> list = wUvMapper.selectByExample(example);
                if (list == null || list.size() == 0) {
                    WUv wUv = new WUv();
                    wUv.setVipid(vip.getVipid());
                    wUv.setCreated(date);
                    wUv.setType(type);
                    if (type==1) {
                    	wUv.setGoodsid(id);
                    }else if (type==2) {
                    	wUv.setFormid(Integer.valueOf(id));
                    }
                    wUv.setIp(ip);
                    // insertSelective writes only the fields that were set, so the goods id or
                    // form id that does not apply to this type stays out of the insert.
                    wUvMapper.insertSelective(wUv);
                }
            } else {
                example = new WUvExample();
                // 未识别会员,按IP每天记录
                if (type == 1) {
                	// For anonymous visitors the IP takes the place of VIPID as the dedup key.
                	// Visitors sharing one address therefore count once per day per goods or form.
                	example.createCriteria().andCreatedBetween(d1, d2).andTypeEqualTo(type).andIpEqualTo(ip).andGoodsidEqualTo(id);
                }else if (type ==2) {
                	example.createCriteria().andCreatedBetween(d1, d2).andTypeEqualTo(type).andIpEqualTo(ip).andFormidEqualTo(Integer.valueOf(id));
                }else {
                	example.createCriteria().andIpEqualTo(ip).andCreatedBetween(d1, d2).andTypeEqualTo(type);
                }
                List<WUv> ipList = wUvMapper.selectByExample(example);
                if (ipList == null || ipList.size() == 0) {
                    WUv wUv = new WUv();
                    wUv.setCreated(date);
                    wUv.setType(type);
                    if (type==1) {
                    	wUv.setGoodsid(id);
                    }else if (type==2) {
                    	wUv.setFormid(Integer.valueOf(id));
                    }
                    wUv.setIp(ip);
                    wUvMapper.insertSelective(wUv);
                }else {
                	// For type 0, finding rows for this IP does not end the check. Rows that carry
                	// a VIPID came from the member branch, which also stores the IP. If every row
                	// today for this IP has a VIPID, an anonymous row is still added. Example: two
                	// rows today, both with VIPID, give count 2, equal to size 2, so one anonymous
                	// row is inserted. On the next visit count 2 is less than size 3 and nothing
                	// more is added.
                	if (type==0) {
                		int count = 0;
                    	for(WUv wUv:ipList) {
                    		if (wUv.getVipid()!=null&&!wUv.getVipid().equals(""))
                    			count++;
                    	}
                    	if (ipList.size()==count) {
                    		 WUv wUv = new WUv();
	                         wUv.setCreated(date);
	                         wUv.setType(type);
	                         if (type==1) {
	                        	 wUv.setGoodsid(id);
	                         }else if (type==2) {
	                        	 wUv.setFormid(Integer.valueOf(id));
	                         }
	                         wUv.setIp(ip);
	                         wUvMapper.insertSelective(wUv);
                    	}
                	}
                }
            }
        } catch (Exception e) {
            // The exception is only printed; the caller gets no signal that the visit was not
            // recorded.
            e.printStackTrace();
        }
    }

    /**
     * Collects the member dashboard. It returns the order report rows for the date range and, for
     * each flag equal to "true", the age, sex, province, label group and registration source
     * breakdowns. Total and new member counts and the summary rows for the range follow. Flags are
     * compared with equals, so a null flag throws. last and next are yyyy-MM-dd strings: they are
     * padded to the start and end of those days, or the range becomes the last 30 days up to now
     * when either is empty.
     */
    @Override
    public HashMap<String, Object> vipsData(String last, String next, String sex, String age,
            String active, String province, String register, String channels, String address,
            String department) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The dash-free forms, yyyyMMdd, are the keys later passed to the summary mapper. They are
        // taken before the time suffix is appended to last and next.
        String intlast =  last.replaceAll("-","");
        String intnext =  next.replaceAll("-","");
        if (last != null && !last.equals("") && next != null && !next.equals("")) {
            last += " 00:00:00";
            next += " 23:59:59";
        } else {
            // Fallback window: next is now and last is exactly 30 days earlier. Both are formatted
            // with times so they parse with the same pattern as the explicit case.
            Calendar rightNow = Calendar.getInstance();
            next = sdf.format(new Date());
            rightNow.add(Calendar.DAY_OF_YEAR, -30);
            last = sdf.format(rightNow.getTime());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar.add(Calendar.YEAR, -18);
        df.format(calendar.getTime());
        calendar.add(Calendar.YEAR, -12);
        df.format(calendar.getTime());
        calendar.add(Calendar.YEAR, -15);
        df.format(calendar.getTime());
        calendar.add(Calendar.YEAR, -20);
        df.format(calendar.getTime());

        HashMap<String, Object> map = new HashMap<String, Object>();
        // 获取销售图
        Date d1 = null;
        Date d2 = null;
        try {
            // Parses the full timestamps built above into the bounds for the order report query.
            d1 = df.parse(last);
            d2 = df.parse(next);
        } catch (ParseException e1) {
            e1.printStackTrace();
            calendar = Calendar.getInstance();
            d1 = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            d2 = calendar.getTime();
        }
        WReportorderExample wReportorderExample = new WReportorderExample();
        wReportorderExample.createCriteria().andReportdateBetween(d1, d2);
        // Ordered by ReportDate so the chart series comes back in time order.
        wReportorderExample.setOrderByClause(" ReportDate ");
        List<WReportorder> vipChart = wReportorderMapper.selectByExample(wReportorderExample);
        map.put("vipChart", vipChart);

        // 会员年龄
        if (age.equals("true")) {
            // 先取生日
            String sql = "select CONVERT(varchar(4),birthday,121) birthday from VIP a ";
            // CONVERT style 121 starts with the four-digit year, so the varchar(4) column holds
            // only the birth year. addCondition gets empty dates, so members are filtered by
            // department only, not by an order window.
            sql = addCondition(sql, channels, address, department, "", "", "", "", "");
            List<HashMap<String, Object>> birthdayOfVips = baseMapper.sqlStr(sql);
            WLabelExample wLabelExample = new WLabelExample();
            // Label type 8 rows define the age bands. Each label's Minlastbuy and Maxlastbuy are
            // read below as a half-open range of ages, lower bound included and upper bound
            // excluded.
            wLabelExample.createCriteria().andLabeltypeEqualTo((byte) 8);
            wLabelExample.setOrderByClause(" ShowIndex ");
            List<WLabel> labels = wLableMapper.selectByExample(wLabelExample);
            // Age is the current year minus the birth year, ignoring month and day. Example: a
            // birth year 25 years back, checked against a band with Minlastbuy 20 and Maxlastbuy
            // 30, gives 25. Since 25 >= 20 and 25 < 30, that member is counted in the band.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            Map<String, Object> ageMap = new HashMap<String, Object>();
            for (int j = 0; j < labels.size(); j++) {
                int beginAge = labels.get(j).getMinlastbuy();
                int endAge = labels.get(j).getMaxlastbuy();
                String ageName = labels.get(j).getLabelname();
                int count = 0;
                for (int i = 0; i < birthdayOfVips.size(); i++) {
                    HashMap<String, Object> m = birthdayOfVips.get(i);
                    if (m != null && m.get("birthday") != null
                            && !m.get("birthday").toString().equals("")) {
                        // A birthday value that is not a number throws NumberFormatException,
                        // which is not caught in this method.
                        int birth = Integer.valueOf(m.get("birthday").toString());
                        if (year - birth >= beginAge && year - birth < endAge) {
                            count++;
                        }
                    }
                }
                ageMap.put(ageName, count);
            }
            // 计算未知
            int count = 0;
            // Members whose row or birthday is missing or empty belong to no band and are counted
            // under the unknown key. A member with a birth year outside every band appears in
            // neither count.
            for (int i = 0; i < birthdayOfVips.size(); i++) {
                HashMap<String, Object> m = birthdayOfVips.get(i);
                if (m == null || m.get("birthday") == null
                        || m.get("birthday").toString().equals("")) {
                    count++;
                }
            }
            ageMap.put("未知", count);
            List<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>(
                    ageMap.entrySet());
            // Sorted by count from largest to smallest. The casts hold because only int counts are
            // put into ageMap. Ties keep the HashMap's iteration order, which is unspecified.
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    // 从大到小
                    return (int) o2.getValue() - (int) o1.getValue();
                }
            });
            map.put("age", list);
            // The labels are returned in ShowIndex order, while the list under age is ordered by
            // count.
            map.put("ageNames", labels);
        }

        // 会员性别
        if (sex.equals("true")) {
            // Each subquery gets its own copy of the filter from addCondition before its sex
            // condition is appended. This works because addCondition ends with a WHERE clause that
            // a trailing and-condition extends.
            String sql1 = "select COUNT(*) val, '男' as type from VIP a ";
            sql1 = addCondition(sql1, channels, address, department, "", "", "", "", "");
            sql1 += " and Sex='男' ";
            String sql2 = "select COUNT(*) val, '女' as type from VIP a ";
            sql2 = addCondition(sql2, channels, address, department, "", "", "", "", "");
            sql2 += " and Sex='女' ";
            String sql3 = "select COUNT(*) val, '未知' as type from VIP a ";
            sql3 = addCondition(sql3, channels, address, department, "", "", "", "", "");
            // Null, empty and the literal text null are all treated as unknown sex.
            sql3 += " and (Sex is null or Sex = '' or Sex='null') ";

            // The three rows carry different type labels, so UNION does not merge them even when
            // two counts are equal. The outer query orders them by count, largest first.
            String sql = "select * from (" + sql1 + " union " + sql2 + " union " + sql3
                    + ")t order by t.val desc";
            List<HashMap<String, Object>> sexOfVips = baseMapper.sqlStr(sql);
            map.put("sex", sexOfVips);
        }

        // 会员地区
        if (province.equals("true")) {
            // Starting from the area table and left joining members keeps areas with no members in
            // the result. The nested replace calls strip administrative suffixes from the names.
            String sql = "select replace(replace(replace(replace(replace(replace(b.name,'省',''),'壮族自治区',''),'回族自治区',''),'维吾尔自治区',''),'特别行政区',''),'自治区','') name,a.VIP from tp_areas b left join VIP a on b.name=a.Province";
            sql = addCondition(sql, channels, address, department, "", "", "", "", "");
            // Each joined row adds 1 when a member matched and 0 otherwise, so an area with no
            // members yields val 0 instead of disappearing. The b.type=2 filter lands inside the
            // subquery after the WHERE that addCondition added.
            sql = "select sum(case when  t.VIP IS NULL then 0 else 1 end) val,name as type from ("
                    + sql + " and b.type=2)t group by t.name order by val desc ";
            List<HashMap<String, Object>> provinceOfVips = baseMapper.sqlStr(sql);
            map.put("province", provinceOfVips);
        }

        // 会员群组
        if (active.equals("true")) {
            // Counts members per label. The outer query keeps only labels of type 3 by joining
            // W_Label.
            String sql1 = "select COUNT(*) val,LabelID from W_VipLabel b join VIP a on b.VIPID=a.VIPID ";
            sql1 = addCondition(sql1, channels, address, department, "", "", "", "", "");
            sql1 += " group by LabelID ";
            String sql2 = "select COUNT(*) val from VIP a ";
            sql2 = addCondition(sql2, channels, address, department, "", "", "", "", "");
            String sql3 = "select COUNT(*) val from W_VipLabel b join W_Label c on c.LabelID=b.LabelID join VIP a on b.VIPID=a.VIPID ";
            sql3 = addCondition(sql3, channels, address, department, "", "", "", "", "");
            sql3 += " and c.LabelType=3 ";
            // The unknown row is total filtered members minus member-to-label links of type 3.
            // Example: 100 members and 70 such links give val 30.
            String sql = "select * from(select t.val,b.LabelName as type from (" + sql1
                    + ")t join W_Label b on t.LabelID=b.LabelID where b.LabelType=3 union "
                    + "select (x.val-y.val) val,'未知' type from (" + sql2 + ")x,(" + sql3
                    + ")y) q order by q.val desc";
            List<HashMap<String, Object>> groupOfVips = baseMapper.sqlStr(sql);
            map.put("active", groupOfVips);
        }

        // 注册来源
        if (register.equals("true")) {
            // Each registration type value is counted in its own labeled subquery. sql6 takes
            // every value outside 1, 2, 3, 4 and 6 as well as null, so each filtered member lands
            // in exactly one of the six rows.
            String sql1 = "select COUNT(*) val,'直接注册' as type from VIP a ";
            sql1 = addCondition(sql1, channels, address, department, "", "", "", "", "");
            sql1 += " and a.RegistType=1 ";
            String sql2 = "select COUNT(*) val,'扫描导购二维码' as type from VIP a ";
            sql2 = addCondition(sql2, channels, address, department, "", "", "", "", "");
            sql2 += " and a.RegistType=4 ";
            String sql3 = "select COUNT(*) val,'会员分享' as type from VIP a ";
            sql3 = addCondition(sql3, channels, address, department, "", "", "", "", "");
            sql3 += " and a.RegistType=2 ";
            String sql4 = "select COUNT(*) val,'微信会员卡注册' as type from VIP a ";
            sql4 = addCondition(sql4, channels, address, department, "", "", "", "", "");
            sql4 += " and a.RegistType=6 ";
            String sql5 = "select COUNT(*) val,'扫描门店二维码' as type from VIP a ";
            sql5 = addCondition(sql5, channels, address, department, "", "", "", "", "");
            sql5 += " and a.RegistType=3 ";
            String sql6 = "select COUNT(*) val,'其他注册' as type from VIP a ";
            sql6 = addCondition(sql6, channels, address, department, "", "", "", "", "");
            sql6 += " and (RegistType not in ('1','2','3','4','6') or RegistType is null) ";
            String sql = "select * from (" + sql1 + " union " + sql2 + " union " + sql3 + " union "
                    + sql4 + " union " + sql5 + " union " + sql6 + ")t order by val desc ";
            List<HashMap<String, Object>> registerOfVips = baseMapper.sqlStr(sql);
            map.put("register", registerOfVips);
        }

        // 计算会员总数
        String vipCountSql = "select count(*) vipCount from vip a ";
        // Total members under the department filters, with no date bound.
        vipCountSql = addCondition(vipCountSql, channels, address, department, "", "", "", "", "");
        HashMap<String, Object> m = baseMapper.sqlStrMap(vipCountSql);
        // The cast needs the driver to return the count as an Integer; another numeric type or a
        // missing row would throw here.
        int vipCount = (int) m.get("vipCount");
        // 计算时间区间新增会员
        String newVipSql = "select count(*) vipCount from vip a ";
        newVipSql = addCondition(newVipSql, channels, address, department, "", "", "", "", "");
        // New members are those whose Begindate falls between the padded last and next timestamps,
        // so both end days are included in full.
        newVipSql += " and a.Begindate between '" + escapeSql(last) + "' and '" + escapeSql(next) + "' ";
        m = baseMapper.sqlStrMap(newVipSql);
        int newCount = (int) m.get("vipCount");
        map.put("vipCount", vipCount);
        map.put("newCount", newCount);

		// Both summary queries receive the same parameter map holding the dash-free range bounds.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("intlast", intlast);
		paramMap.put("intnext", intnext);
		WVipsummary wVipsummary = wVipsummaryMapper.selectByCurrentDateKey(paramMap);
		List<LinkedHashMap<String, Object>> wVipsummaryList = wVipsummaryMapper.selectWVipsummaryList(paramMap);
		map.put("wVipsummary", wVipsummary);
		map.put("wVipsummaryList", wVipsummaryList);
		return map;
    }

    /**
     * Buckets members into a 5x5 grid by recency of last purchase and by BuyTimes. The result is
     * five lists, rfm1 to rfm5, one per recency band, each holding counts for 1, 2, 3, 4 and
     * 5-or-more purchases. Recency bands in whole days since LastPurchasedDate are 0–30, 31–90,
     * 91–180, 181–360 and over 360. A purchase date in the future gives a negative difference and
     * lands in the first band. Members with BuyTimes of 0 or less are counted nowhere.
     */
    public HashMap<String, Object> dealWithForRFM(List<HashMap<String, Object>> vips) {
        int rfm11 = 0, rfm12 = 0, rfm13 = 0, rfm14 = 0, rfm15 = 0, rfm21 = 0, rfm22 = 0,
                rfm23 = 0, rfm24 = 0, rfm25 = 0, rfm31 = 0, rfm32 = 0, rfm33 = 0, rfm34 = 0,
                rfm35 = 0, rfm41 = 0, rfm42 = 0, rfm43 = 0, rfm44 = 0, rfm45 = 0, rfm51 = 0,
                rfm52 = 0, rfm53 = 0, rfm54 = 0, rfm55 = 0;

        Date now = new Date();
        for (int i = 0; i < vips.size(); i++) {
            // A null row or null BuyTimes counts as 0 purchases. A BuyTimes value that is not an
            // Integer fails the cast.
            int buyTimes = vips.get(i) == null ? 0
                    : (vips.get(i).get("BuyTimes") == null ? 0
                            : (int) vips.get(i).get("BuyTimes"));
            String lastPurchasedDate = vips.get(i) == null ? ""
                    : (vips.get(i).get("LastPurchasedDate") == null ? ""
                            : vips.get(i).get("LastPurchasedDate").toString());
            if (lastPurchasedDate.equals("")) {
                // 最后购买日期为空的情况，均算至第五个区间
                if (buyTimes == 1) {
                    rfm51++;
                } else if (buyTimes == 2) {
                    rfm52++;
                } else if (buyTimes == 3) {
                    rfm53++;
                } else if (buyTimes == 4) {
                    rfm54++;
                } else if (buyTimes >= 5) {
                    rfm55++;
                }
                // Skipping ahead is required. Parsing an empty string would throw, leave lastDate
                // at now, and put the member in the first band instead of the fifth.
                continue;
            }
            // Parsing reads from the start of the text and ignores trailing characters such as
            // fractional seconds. If it fails, lastDate stays at the current time and the member
            // falls into the first recency band.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date lastDate = new Date();
            try {
                lastDate = sdf.parse(lastPurchasedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 计算最后购买日期与此刻时间相差的天数
            long difference = (now.getTime() - lastDate.getTime()) / (1000 * 60 * 60 * 24);
            // R 最后购买日期 F 购买次数
            if (difference <= 30) {
                // The day difference above is truncated by integer division. Example: a purchase
                // 45 days and 10 hours ago gives 45, which skips this band and lands in the 31–90
                // band.
                if (buyTimes == 1) {
                    rfm11++;
                } else if (buyTimes == 2) {
                    rfm12++;
                } else if (buyTimes == 3) {
                    rfm13++;
                } else if (buyTimes == 4) {
                    rfm14++;
                } else if (buyTimes >= 5) {
                    rfm15++;
                }
            } else if (difference > 30 && difference <= 90) {
                if (buyTimes == 1) {
                    rfm21++;
                } else if (buyTimes == 2) {
                    rfm22++;
                } else if (buyTimes == 3) {
                    rfm23++;
                } else if (buyTimes == 4) {
                    rfm24++;
                } else if (buyTimes >= 5) {
                    rfm25++;
                }
            } else if (difference > 90 && difference <= 180) {
                if (buyTimes == 1) {
                    rfm31++;
                } else if (buyTimes == 2) {
                    rfm32++;
                } else if (buyTimes == 3) {
                    rfm33++;
                } else if (buyTimes == 4) {
                    rfm34++;
                } else if (buyTimes >= 5) {
                    rfm35++;
                }
            } else if (difference > 180 && difference <= 360) {
                if (buyTimes == 1) {
                    rfm41++;
                } else if (buyTimes == 2) {
                    rfm42++;
                } else if (buyTimes == 3) {
                    rfm43++;
                } else if (buyTimes == 4) {
                    rfm44++;
                } else if (buyTimes >= 5) {
                    rfm45++;
                }
            } else if (difference > 360) {
                if (buyTimes == 1) {
                    rfm51++;
                } else if (buyTimes == 2) {
                    rfm52++;
                } else if (buyTimes == 3) {
                    rfm53++;
                } else if (buyTimes == 4) {
                    rfm54++;
                } else if (buyTimes >= 5) {
                    rfm55++;
                }
            }
        }

        // Each list keeps the order 1, 2, 3, 4 and 5-or-more purchases; the caller receives it as
        // columns.
        List<Integer> rfm1 = Arrays.asList(rfm11, rfm12, rfm13, rfm14, rfm15);
        List<Integer> rfm2 = Arrays.asList(rfm21, rfm22, rfm23, rfm24, rfm25);
        List<Integer> rfm3 = Arrays.asList(rfm31, rfm32, rfm33, rfm34, rfm35);
        List<Integer> rfm4 = Arrays.asList(rfm41, rfm42, rfm43, rfm44, rfm45);
        List<Integer> rfm5 = Arrays.asList(rfm51, rfm52, rfm53, rfm54, rfm55);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("rfm1", rfm1);
        map.put("rfm2", rfm2);
        map.put("rfm3", rfm3);
        map.put("rfm4", rfm4);
        map.put("rfm5", rfm5);
        return map;
    }

    /**
     * Computes the store performance summary for the window d1 to d2 (yyyy-MM-dd) as one SQL
     * statement. Its select list is a set of scalar subqueries, one per metric, each filtered
     * through addCondition. The single resulting row goes through dealBase. It is then extended
     * with the old and new member sales sums and with one row of orders, sales and quantity per
     * member type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public HashMap<String, Object> deptData(String channels, String address, String department,
            String d1, String d2, String viptype) {
        // Each string below holds one scalar subquery. The six new and old member strings stay
        // empty unless configuration 271 is set, and an empty string adds nothing to the final
        // select list.
        String baseSql = ""; // 基本数据查询
        String vOrdersSql = ""; // 会员订单
        String vAmtSql = ""; // 会员业绩
        String newVSql = ""; // 新会员数
        String vipsSql = ""; // 总会员数
        String amtSql = ""; // 销售金额
        String bvSql = ""; // 回头会员数
        String qtySql = ""; // 数量
        String ordersSql = ""; // 订单
        String allotSql = ""; // 业绩
        String iniSql = ""; // 原价业绩
        String backOrdersSql = ""; // 退单量
        //会员本人导购
        String vDeptOrdersSql = ""; // 订单
        String vDeptAmtSql = ""; // 业绩
        String vDeptQtySql = ""; // 数量
      //会员非本人导购,所有非本人导购
        String vNotDeptOrdersSql = ""; // 订单
        String vNotDeptAmtSql = ""; // 业绩
        String vNotDeptQtySql = ""; // 数量
        //非会员本人导购
        String notVipDeptOrdersSql = ""; // 订单
        String notVipDeptAmtSql = ""; // 业绩
        String notVipDeptQtySql = ""; // 数量
        //新会员
        String newVipOrdersSql = ""; // 订单
        String newVipAmtSql = ""; // 业绩
        String newVipQtySql = ""; // 数量
      //老会员
        String oldVipOrdersSql = ""; // 订单
        String oldVipAmtSql = ""; // 业绩
        String oldVipQtySql = ""; // 数量
        // 新会员数
        newVSql = "select COUNT(*) from VIP a ";
        // Member registrations are filtered by department only, with no order window.
        newVSql = addCondition(newVSql, channels, address, department, "", "", "", "", "");
        // The BeginDate window runs from the first millisecond of d1 to 23:59:59.998 of d2. The
        // .998 ending is used because SQL Server datetime rounds .999 up to the next day.
        newVSql += " and a.BeginDate between '" + escapeSql(d1) + " 00:00:00.000' and '" + escapeSql(d2)
                + " 23:59:59.998'";
        // 会员订单
        vOrdersSql = "select COUNT(*)Orders from WD_Orders a ";
        // Passing both dates makes addCondition add a.Status>3 and the order date window. A
        // non-blank viptype also makes it join VIP as e and filter by member type.
        vOrdersSql = addCondition(vOrdersSql, channels, address, department, d1, d2, viptype, "",
                "");
        // Member orders exclude a null VIPID, an empty VIPID and the value '-111', and count only
        // OrderType 1.
        vOrdersSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1";
        // 会员业绩
        vAmtSql = "select SUM(AllotSales)AllotSales from WD_Orders a ";
        vAmtSql = addCondition(vAmtSql, channels, address, department, d1, d2, viptype, "", "");
        vAmtSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 ";
        // 业绩
        allotSql = "select SUM(AllotSales) from WD_Orders a";
        // The overall sales figures pass an empty viptype, so they cover every order in the
        // window, member or not.
        allotSql = addCondition(allotSql, channels, address, department, d1, d2, "", "", "");
        allotSql += " and a.OrderType=1";
        // 销售金额
        amtSql = "select SUM(AmountSum) from WD_Orders a";
        amtSql = addCondition(amtSql, channels, address, department, d1, d2, "", "", "");
         amtSql+=" and a.OrderType=1";
        // 原价业绩
        iniSql = "select distinct b.GoodsID,b.SizeID,b.ColorID,b.OrderID,b.Quantity,b.InitialPrice from WD_Orders a join WD_Ordersdtl b on a.OrderID=b.OrderID ";
        // DISTINCT collapses detail rows that repeat the same goods, size, color, order, quantity
        // and price. The outer query then sums InitialPrice times Quantity. Example: lines of 2 at
        // 50 and 1 at 80 give 180.
        iniSql = addCondition(iniSql, channels, address, department, d1, d2, "", "", "");
        iniSql+=" and a.OrderType=1";
        iniSql = "select SUM(t.InitialPrice*t.Quantity) from (" + iniSql + ") t";
        // 会员总数
        vipsSql = "select COUNT(*) from VIP a ";
        vipsSql = addCondition(vipsSql, channels, address, department, "", "", "", "", "");
        // Counts every member registered up to the end of d2, with no lower bound.
        vipsSql += " and a.BeginDate <= '" + escapeSql(d2) + " 23:59:59.998'";
        // 回头会员数
        bvSql = "select COUNT(*) num,a.Vipid from WD_Orders a ";
        bvSql = addCondition(bvSql, channels, address, department, d1, d2, viptype, "", "");
        bvSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 ";
        // Groups member orders by VIPID and counts members with two or more orders in the window.
        // Example: orders from members A, A, B, C, C, C count A and C, giving 2.
        bvSql = "select COUNT(*) from (" + bvSql + " group by a.Vipid)t where t.num>=2";
        // 数量
        qtySql = "select SUM(a.quantitysum) from WD_Orders a ";
        qtySql = addCondition(qtySql, channels, address, department, d1, d2, "", "", "");
        qtySql+=" and a.OrderType=1";
        // 订单
        ordersSql = "select COUNT(*)Orders from WD_Orders a ";
        ordersSql = addCondition(ordersSql, channels, address, department, d1, d2, "", "", "");
        ordersSql+=" and a.OrderType=1";
        // 退单量
        backOrdersSql = "select distinct SourceOrderID from WD_Orders a";
        backOrdersSql = addCondition(backOrdersSql, channels, address, department, d1, d2, "", "",
                "");
        // Return orders are OrderType 2. Counting distinct SourceOrderID counts each source order
        // once even if several returns point to it.
        backOrdersSql = "select COUNT(*)BackOrders from (" + backOrdersSql + " and OrderType=2)t";
        //会员本人导购
        vDeptOrdersSql = "select COUNT(*) Orders from WD_Orders a join VIP e on a.vipid=e.vipid ";
        // These three compare the order's department with the member's own DepartmentID. VIP is
        // already joined as e in the base text, so viptype is passed empty to keep addCondition
        // from adding a second join under the same alias.
        vDeptOrdersSql = addCondition(vDeptOrdersSql, channels, address, department, d1, d2, "", "", "");
        vDeptOrdersSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 and a.departmentid=e.DepartmentID ";
        // 业绩
        vDeptAmtSql = "select ISNULL(SUM(AllotSales),0)AllotSales from WD_Orders a join VIP e on a.vipid=e.vipid ";
        vDeptAmtSql = addCondition(vDeptAmtSql, channels, address, department, d1, d2, "", "", "");
        vDeptAmtSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 and a.departmentid=e.DepartmentID ";
        // 数量
        vDeptQtySql = "select ISNULL(SUM(a.quantitysum),0) from WD_Orders a join VIP e on a.vipid=e.vipid ";
        vDeptQtySql = addCondition(vDeptQtySql, channels, address, department, d1, d2, "", "", "");
        vDeptQtySql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 and a.departmentid=e.DepartmentID ";
      //会员非本人导购
        vNotDeptOrdersSql = "select COUNT(*) Orders from WD_Orders a join VIP e on a.vipid=e.vipid ";
        // Same measures as the three above, with the department comparison reversed.
        vNotDeptOrdersSql = addCondition(vNotDeptOrdersSql, channels, address, department, d1, d2, "", "", "");
        vNotDeptOrdersSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 and a.departmentid<>e.DepartmentID ";
        // 业绩
        vNotDeptAmtSql = "select ISNULL(SUM(AllotSales),0)AllotSales from WD_Orders a join VIP e on a.vipid=e.vipid ";
        vNotDeptAmtSql = addCondition(vNotDeptAmtSql, channels, address, department, d1, d2, "", "", "");
        vNotDeptAmtSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 and a.departmentid<>e.DepartmentID ";
        // 数量
        vNotDeptQtySql = "select ISNULL(SUM(a.quantitysum),0) from WD_Orders a join VIP e on a.vipid=e.vipid ";
        vNotDeptQtySql = addCondition(vNotDeptQtySql, channels, address, department, d1, d2, "", "", "");
        vNotDeptQtySql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <>'-111' and a.OrderType=1 and a.departmentid<>e.DepartmentID ";
      //非会员本人导购
        notVipDeptOrdersSql = "select COUNT(*) Orders from WD_Orders a join VIP e on a.vipid=e.vipid ";
        notVipDeptOrdersSql = addCondition(notVipDeptOrdersSql, channels, address, department, d1, d2, "", "", "");
        notVipDeptOrdersSql += " and a.Vipid is not null and (a.Vipid = '' or a.Vipid is null or a.vipid ='-111') and a.OrderType=1 ";
        // 业绩
        notVipDeptAmtSql = "select ISNULL(SUM(AllotSales),0)AllotSales from WD_Orders a join VIP e on a.vipid=e.vipid ";
        notVipDeptAmtSql = addCondition(notVipDeptAmtSql, channels, address, department, d1, d2, "", "", "");
        notVipDeptAmtSql += " and a.Vipid is not null and (a.Vipid = '' or a.Vipid is null or a.vipid ='-111') and a.OrderType=1 ";
        // 数量
        notVipDeptQtySql = "select ISNULL(SUM(a.quantitysum),0) from WD_Orders a join VIP e on a.vipid=e.vipid ";
        notVipDeptQtySql = addCondition(notVipDeptQtySql, channels, address, department, d1, d2, "", "", "");
        notVipDeptQtySql += " and a.Vipid is not null and (a.Vipid = '' or a.Vipid is null or a.vipid ='-111') and a.OrderType=1 ";
        //参数配置
        WConfig wConfig_271=wConfigMapper.selectByPrimaryKey((short)271);
        // Item 271 supplies a day count. Without the item, or with a blank value, the new and old
        // member split is left out of the result row.
        if(wConfig_271!=null&&StringUtils.isNotBlank(wConfig_271.getItemvalue())) {
        	// A non-numeric configuration value throws NumberFormatException out of the method.
        	int days= Integer.valueOf(wConfig_271.getItemvalue());
        	 Calendar calendar = Calendar.getInstance();
	   		 // The cutoff is today minus that many days, formatted as yyyy-MM-dd. Example: a value
	   		 // of 30 gives the date 30 days before today. Members whose BeginDate is on or after
	   		 // it are new; earlier ones are old.
	   		 calendar.add(Calendar.DAY_OF_MONTH, days*-1);
	   		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	   		 String date = sdf.format(calendar.getTime());
        	//新会员
            newVipOrdersSql = "select COUNT(*) Orders from WD_Orders a join VIP e on a.vipid=e.vipid ";//订单
            newVipOrdersSql = addCondition(newVipOrdersSql, channels, address, department, d1, d2, "", "", "");
            newVipOrdersSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.BeginDate>='"+ date+"'";
            // The leading comma lets the fragment be appended directly after the last fixed column
            // of the select list. The trailing alias becomes the key of the column in the result
            // map.
            newVipOrdersSql = ","+"(" +newVipOrdersSql+ ")newVipOrders";
            //业绩
            newVipAmtSql = "select ISNULL(SUM(AllotSales),0)AllotSales from WD_Orders a join VIP e on a.vipid=e.vipid ";
            newVipAmtSql = addCondition(newVipAmtSql, channels, address, department, d1, d2, "", "", "");
            newVipAmtSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.BeginDate>='"+ date+"'";
            newVipAmtSql = ","+"(" +newVipAmtSql+ ")newVipAmt";
            //数量
            newVipQtySql = "select ISNULL(SUM(a.quantitysum),0) from WD_Orders a join VIP e on a.vipid=e.vipid ";
            newVipQtySql = addCondition(newVipQtySql, channels, address, department, d1, d2, "", "", "");
            newVipQtySql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.BeginDate>='"+ date+"'";
            newVipQtySql = ","+"(" +newVipQtySql+ ")newVipQty";
            //老会员
            oldVipOrdersSql = "select COUNT(*) Orders from WD_Orders a join VIP e on a.vipid=e.vipid ";//订单
            oldVipOrdersSql = addCondition(oldVipOrdersSql, channels, address, department, d1, d2, "", "", "");
            oldVipOrdersSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.BeginDate<'"+ date+"'";
            oldVipOrdersSql = ","+"(" +oldVipOrdersSql+ ")oldVipOrders";
            //业绩
            oldVipAmtSql = "select ISNULL(SUM(AllotSales),0)AllotSales from WD_Orders a join VIP e on a.vipid=e.vipid ";
            oldVipAmtSql = addCondition(oldVipAmtSql, channels, address, department, d1, d2, "", "", "");
            oldVipAmtSql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.BeginDate<'"+ date+"'";
            oldVipAmtSql =","+"("+oldVipAmtSql+")oldVipAmt";
            //数量
            oldVipQtySql = "select ISNULL(SUM(a.quantitysum),0) from WD_Orders a join VIP e on a.vipid=e.vipid ";
            oldVipQtySql = addCondition(oldVipQtySql, channels, address, department, d1, d2, "", "", "");
            oldVipQtySql += " and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.BeginDate<'"+ date+"'";
            oldVipQtySql =","+"("+oldVipQtySql+")oldVipQty";
        }
        // Each fragment is wrapped in parentheses and aliased, so the statement returns exactly
        // one row. Its aliases are the keys that dealBase reads.
        baseSql = "select (" + amtSql + ")AmountSum,(" + allotSql + ")AllotSales,(" + qtySql
                + ")Quantity,(" + ordersSql + ")Orders,(" + vOrdersSql + ")VipOrders,(" + vAmtSql
                + ")VipAllotSales,(" + bvSql + ") Backs,(" + vipsSql + ") Vips,(" + newVSql
                + ") NewVips,(" + iniSql + ")InitialPrice," + "(" + backOrdersSql + ")BackOrders,"
                + "(" + vDeptOrdersSql + ")vDeptOrders,(" + vDeptAmtSql + ")vDeptAmt,(" + vDeptQtySql + ")vDeptQty,"
                + "(" + vNotDeptOrdersSql + ")vNotDeptOrders,(" + vNotDeptAmtSql + ")vNotDeptAmt,(" + vNotDeptQtySql + ")vNotDeptQty,"
                + "(" + notVipDeptOrdersSql + ")notVipDeptOrders,(" + notVipDeptAmtSql + ")notVipDeptAmt,(" + notVipDeptQtySql + ")notVipDeptQty"
                + newVipOrdersSql + newVipAmtSql + newVipQtySql + oldVipOrdersSql + oldVipAmtSql + oldVipQtySql;
        HashMap<String, Object> m = baseMapper.sqlStrMap(baseSql);
        // dealBase writes the converted values and ratios into the same map and returns it.
        m = dealBase(m);

        // 区间老会员/新会员贡献率
        String sql1 = "select ISNULL(SUM(a.AllotSales),0) from WD_Orders a join VIP b on a.Vipid=b.VIPID ";
        // Both sums are built without dates, so they cover orders of any date. Only the member's
        // BeginDate separates them: sql1 takes members registered up to the end of day d1, sql2
        // those registered from the start of d1 to the end of d2.
        sql1 = addCondition(sql1, channels, address, department, "", "", "", "", "");
        sql1 += " and b.BeginDate <= '" + escapeSql(d1)
                + " 23:59:59.998' and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1";
        String sql2 = "select ISNULL(SUM(a.AllotSales),0) from WD_Orders a join VIP b on a.Vipid=b.VIPID ";
        sql2 = addCondition(sql2, channels, address, department, "", "", "", "", "");
        sql2 += " and b.BeginDate between '" + escapeSql(d1) + "' and '" + escapeSql(d2)
                + " 23:59:59.998' and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1";
        String sql = "select ( " + sql1 + ")AllotSales1,(" + sql2 + ")AllotSales2";
        HashMap<String, Object> map = baseMapper.sqlStrMap(sql);
        // The raw sums are stored under oldRate and newRate; no division happens in this method.
        m.put("oldRate", map.get("AllotSales1"));
        m.put("newRate", map.get("AllotSales2"));
        //会员类型
        List<HashMap<String, Object>> viptypeList=new ArrayList<>();
        ViptypeExample example=new ViptypeExample();
        // Member type '-111' is left out of the per-type breakdown.
        example.createCriteria().andViptypeidNotEqualTo("-111");
        List<Viptype> viptypes=viptypeMapper.selectByExample(example);
        if(CollectionUtils.isNotEmpty(viptypes)) {
        	// Runs one three-column query per member type, so the number of database round trips
        	// grows with the number of types. Each result row gets the type's display name under
        	// viptype.
        	for (int i = 0; i < viptypes.size(); i++) {
        		Viptype type=viptypes.get(i);
        		//订单
                 String viptypeOrdersSql = "select COUNT(*) Orders from WD_Orders a join VIP e on a.vipid=e.vipid ";
                 viptypeOrdersSql = addCondition(viptypeOrdersSql, channels, address, department, d1, d2, "", "", "");
                 viptypeOrdersSql+=" and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.VIPTypeID='"+type.getViptypeid()+"' ";
                 //  业绩
                 String viptypeAmtSql = "select ISNULL(SUM(AllotSales),0)AllotSales from WD_Orders a join VIP e on a.vipid=e.vipid ";
                 viptypeAmtSql = addCondition(viptypeAmtSql, channels, address, department, d1, d2, "", "", "");
                 viptypeAmtSql+=" and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.VIPTypeID='"+type.getViptypeid()+"' ";
                 // 数量
                 String viptypeQtySql = "select ISNULL(SUM(a.quantitysum),0) from WD_Orders a join VIP e on a.vipid=e.vipid ";
                 viptypeQtySql = addCondition(viptypeQtySql, channels, address, department, d1, d2, "", "", "");
                 viptypeQtySql+=" and a.Vipid is not null and a.Vipid <> '' and a.vipid <> '-111' and a.OrderType=1 and e.VIPTypeID='"+type.getViptypeid()+"' ";
                 
                 baseSql = "select (" + viptypeOrdersSql + ")viptypeOrders,(" + viptypeAmtSql + ")viptypeAmt,(" + viptypeQtySql+ ")viptypeQty";
                 HashMap<String, Object> vipTypeMap = baseMapper.sqlStrMap(baseSql);
                 vipTypeMap.put("viptype", type.getViptype());
                 viptypeList.add(vipTypeMap);
			}
        }
        m.put("viptypes", viptypeList);
        return m;
    }

    /**
     * Appends joins and a WHERE clause to a query whose main table has alias a. The caller's text
     * must end at its FROM or JOIN part, and anything appended afterwards must start with and.
     * Department d is joined when any of the three department filters is non-empty, VIP e when
     * viptype is non-blank. Non-empty d1 and d2 add a.Status>3 and a whole-day window on a.Date;
     * otherwise where 1=1 is added so later and-conditions still parse. channels, address and
     * department must not be null, since they are compared with equals.
     */
    public String addCondition(String sql, String channels, String address, String department,
            String d1, String d2, String viptype, String year, String month) {
        // Quotes are doubled before splitting, so a value such as ab'c ends up as 'ab''c' inside
        // its literal.
        channels = escapeSql(channels);
        address = escapeSql(address);
        department = escapeSql(department);
        d1 = escapeSql(d1);
        d2 = escapeSql(d2);
        viptype = escapeSql(viptype);
        String channelsStr = "";
        String addrStr = "";
        String deptStr = "";
        String vipStr = "";
        if (!channels.equals("") || !address.equals("") || !department.equals("")) {
            sql += " join Department d on a.departmentid=d.DepartmentID ";
        }
        if (StringUtils.isNotBlank(viptype)) {
	            sql += " join VIP e on a.vipid=e.vipid ";
		}
        // With dates, alias a must have Status and Date columns. The VIP-based queries in this
        // class pass empty dates and get only where 1=1.
        if (!"".equals(d1) && !"".equals(d2)) {
            sql += " where  a.Status>3 and a.Date>='" + d1 + " 00:00:00.000' and a.Date<='" + d2
                    + " 23:59:59.998'";
        } else {
            sql += " where 1=1 ";
        }
        if (StringUtils.isNotBlank(channels)) {
            // Each comma-separated value becomes a quoted literal, and substring(1) drops the
            // leading comma. Example: channels "1,3" builds ",'1','3'", trimmed to '1','3' inside
            // the IN list.
            String[] channelsL = channels.split(",");
            for (int i = 0; i < channelsL.length; i++) {
                channelsStr += ",'" + channelsL[i] + "'";
            }
            channelsStr = channelsStr.substring(1);
            sql += " and d.DepartmentTypeID in (" + channelsStr + ")";
        }
        if (StringUtils.isNotBlank(address)) {
            String[] addrL = address.split(",");
            for (int i = 0; i < addrL.length; i++) {
                addrStr += ",'" + addrL[i] + "'";
            }
            addrStr = addrStr.substring(1);
            sql += " and d.DistrictID in (" + addrStr + ")";
        }
        if (StringUtils.isNotBlank(department)) {
            String[] deptL = department.split(",");
            for (int i = 0; i < deptL.length; i++) {
                deptStr += ",'" + deptL[i] + "'";
            }
            deptStr = deptStr.substring(1);
            sql += " and d.DepartmentID in (" + deptStr + ")";
        }
        if (StringUtils.isNotBlank(viptype)) {
        	String[] vipL = viptype.split(",");
            for (int i = 0; i < vipL.length; i++) {
            	vipStr += ",'" + vipL[i] + "'";
            }
            vipStr = vipStr.substring(1);
            sql += " and e.VipTypeID in (" + vipStr + ")";
        }
        return sql;
    }

    /**
     * Reads the counters from the single summary row, treating null or empty as 0. It stores them
     * back under lower-case keys and adds ratios that are 0 whenever their denominator is 0.
     * Example: allot 1000, orders 4 and qty 10 give PerPrice 250, UnitPrice 100 and Rate 2.5. vAmt
     * 300 of amt 1200 gives allotRate 25.
     */
    public HashMap<String, Object> dealBase(HashMap<String, Object> map) {
        // Values are converted through toString, so Integer, BigDecimal or String results all
        // parse. A non-numeric string would throw NumberFormatException.
        double InitialPrice = map.get("InitialPrice") == null ? 0
                : (map.get("InitialPrice").equals("") ? 0
                        : Double.valueOf(map.get("InitialPrice").toString()));
        double orders = map.get("Orders") == null ? 0
                : (map.get("Orders").equals("") ? 0
                        : Double.valueOf(map.get("Orders").toString()));
        double qty = map.get("Quantity") == null ? 0
                : (map.get("Quantity").equals("") ? 0
                        : Double.valueOf(map.get("Quantity").toString()));
        double newVips = map.get("NewVips") == null ? 0
                : (map.get("NewVips").equals("") ? 0
                        : Double.valueOf(map.get("NewVips").toString()));
        double vorders = map.get("VipOrders") == null ? 0
                : (map.get("VipOrders").equals("") ? 0
                        : Double.valueOf(map.get("VipOrders").toString()));
        double vAmt = map.get("VipAllotSales") == null ? 0
                : (map.get("VipAllotSales").equals("") ? 0
                        : Double.valueOf(map.get("VipAllotSales").toString()));
        double amt = map.get("AmountSum") == null ? 0
                : (map.get("AmountSum").equals("") ? 0
                        : Double.valueOf(map.get("AmountSum").toString()));
        double allot = map.get("AllotSales") == null ? 0
                : (map.get("AllotSales").equals("") ? 0
                        : Double.valueOf(map.get("AllotSales").toString()));
        double vips = map.get("Vips") == null ? 0
                : (map.get("Vips").toString().equals("") ? 0
                        : Double.valueOf(map.get("Vips").toString()));
        double bVips = map.get("Backs") == null ? 0
                : (map.get("Backs").toString().equals("") ? 0
                        : Double.valueOf(map.get("Backs").toString()));
        // allotRate and backRate are percentages, scaled by 100. cut, PerPrice, UnitPrice and Rate
        // are plain quotients; for example, allot 900 against InitialPrice 1000 gives cut 0.9.
        double allotRate = amt == 0 ? 0 : vAmt / amt * 100;
        double backRate = vips == 0 ? 0 : bVips / vips * 100;
        double cut = InitialPrice == 0 ? 0 : allot / InitialPrice;
        double PerPrice = orders == 0 ? 0 : allot / orders;
        double UnitPrice = qty == 0 ? 0 : allot / qty;
        double Rate = orders == 0 ? 0 : qty / orders;

        map.put("newVips", newVips);
        map.put("orders", orders);
        map.put("vAmt", vAmt);
        map.put("amt", amt);
        map.put("vips", vips);
        map.put("bVips", bVips);
        map.put("allotRate", allotRate);
        map.put("backRate", backRate);
        map.put("qty", qty);
        map.put("vorders", vorders);
        map.put("allot", allot);
        map.put("cut", cut);
        map.put("PerPrice", PerPrice);
        map.put("UnitPrice", UnitPrice);
        map.put("Rate", Rate);

        return map;
    }

    /**
     * Returns one row per calendar day from d1 to d2 with that day's AllotSales, order count and
     * new member count. Days without data are filled with zeros and the list is sorted by date.
     * The three per-day aggregates are combined with full joins on the yyyy-MM-dd text that
     * CONVERT style 121 gives when cut to 10 characters.
     */
    @Override
    public List<HashMap<String, Object>> deptLineData(String channels, String address,
            String department, String d1, String d2, String type) {
        String sql = "select AllotSales,CONVERT(varchar(10),Date,121) Date from WD_Orders a ";
        sql = addCondition(sql, channels, address, department, d1, d2, "", "", "");
        // Sales are summed per day in an outer query over the converted date, while orders group
        // directly on the CONVERT expression. Both yield one row per day.
        sql = "select SUM(t.AllotSales)AllotSales,Date from (" + sql + ")t group by Date";
        String sql2 = "select COUNT(*) Orders,CONVERT(varchar(10),Date,121) Date from WD_Orders a ";
        sql2 = addCondition(sql2, channels, address, department, d1, d2, "", "", "");
        sql2 += " group by CONVERT(varchar(10),Date,121)";
        String sql3 = "select COUNT(*)Vips, CONVERT(varchar(10),a.BeginDate,121) Date from VIP a";
        // Registrations use their own BeginDate window instead of the order window, so
        // addCondition gets empty dates here.
        sql3 = addCondition(sql3, channels, address, department, "", "", "", "", "");
        sql3 += " and a.BeginDate is not null and a.BeginDate between '" + escapeSql(d1)
                + " 00:00:00.000' and '" + escapeSql(d2)
                + " 23:59:59.998' group by CONVERT(varchar(10),a.BeginDate,121)";
        // ISNULL picks whichever side has the date, and missing measures become 0. A day present
        // in only one aggregate still gets all three columns.
        sql = "select ISNULL(a.Date,ISNULL(b.Date,c.Date))Date,ISNULL(a.AllotSales,0)AllotSales,ISNULL(b.Orders,0)Orders,ISNULL(c.Vips,0)Vips from ("
                + sql + ")a full join (" + sql2 + ") b on a.Date=b.Date full join (" + sql3
                + ") c on a.Date=c.Date order by Date";
        List<HashMap<String, Object>> list = baseMapper.sqlStr(sql);

        // If a date fails to parse it stays at the current time, and the day list is built from
        // whatever range results.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = new Date();
        Date lastDate = new Date();
        try {
            date1 = sdf.parse(d1);
            lastDate = sdf.parse(d2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        List<String> dateList = new ArrayList<String>();
        long lastTimestamp = lastDate.getTime();
        // Steps one day at a time from d1 through d2 inclusive. Example: d1 and d2 two days apart
        // give three entries.
        while (calendar.getTime().getTime() <= lastTimestamp) {// 循环添加区间内的每一天
            dateList.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Every expected day missing from the query result gets a zero row appended. The check
        // scans all result rows for each day, so the cost grows with days times rows.
        if (list != null && list.size() > 0) {
            // 判断有没有缺少的天数
            for (int j = 0; j < dateList.size(); j++) {
                boolean isExis = false;
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, Object> map = list.get(i);
                    String date = map.get("Date").toString();
                    if (date.equals(dateList.get(j))) {
                        isExis = true;
                        break;
                    }
                }
                if (!isExis) {
                    HashMap<String, Object> m = new HashMap<String, Object>();
                    m.put("AllotSales", 0);
                    m.put("Orders", 0);
                    m.put("Vips", 0);
                    m.put("Date", dateList.get(j));
                    list.add(m);
                }
            }
        } else {
            for (String string : dateList) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("AllotSales", 0);
                map.put("Orders", 0);
                map.put("Vips", 0);
                map.put("Date", string);
                list.add(map);
            }
        }
        // 升序排列
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            // Compares rows by parsing their Date text. Zero rows were appended at the end of the
            // list, so this sort is what puts them in calendar order.
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String d1 = o1.get("Date").toString();
                String d2 = o2.get("Date").toString();
                int flag = 0;
                try {
                    Date date1 = sdf.parse(d1);
                    Date date2 = sdf.parse(d2);
                    if (date1.getTime() > date2.getTime()) {
                        flag = 1;
                    } else
                        flag = -1;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return flag;
            }
        });
        return list;
    }

    /**
     * Returns one page of per-guide totals from W_GuideDayRpt for the date range, joined to the
     * number of members each guide owns with registration up to the end of d2. department and
     * guide match as substrings through LIKE. sort picks one of twelve orderings; any other value
     * leaves the order to the database.
     */
    @Override
    public HashMap<String, Object> guideData(String d1, String d2, String department, String guide,
            String pageNo, String pageSize, String sort) {
        // RptDate is compared as text against the dates with dashes removed, so yyyy-MM-dd becomes
        // yyyyMMdd. d1 and d2 must be non-null.
        String sql = "select * from W_GuideDayRpt where RptDate>='" + escapeSql(d1.replaceAll("-", ""))
                + "' and RptDate<='" + escapeSql(d2.replaceAll("-", "")) + "'";
        if (department != null && !department.isEmpty())
            sql += " and Department like '%" + department.replace("'", "''") + "%' ";
        if (guide != null && !guide.isEmpty())
            sql += " and GuideName like '%" + guide.replace("'", "''") + "%' ";
        // The inner query sums each guide's daily rows. The left join keeps guides who own no
        // members, and ISNULL turns their missing count into 0.
        sql = "select a.*,ISNULL(tt.Vips,0)Vips from (select GuideID,GuideName,Department,"
                + "SUM(TotalVip)TotalVip,SUM(TotalOrder)TotalOrder,SUM(TotalNum)TotalNum,"
                + "SUM(TotalSale)TotalSale,SUM(TotalSales)TotalSales,SUM(GuideAmt)GuideAmt "
                + "from (" + sql
                + ")t group by GuideID,GuideName,Department)a left join (select COUNT(*)Vips,BelongGuide "
                + "from vip where BelongGuide is not null and BeginDate<='" + escapeSql(d2)
                + " 23:59:59.998'  group by BelongGuide) tt on a.GuideID=tt.BelongGuide";

        // sort is compared with equals, so it must not be null.
        if (sort.equals("sales_up")) {
            sql += " order by TotalSales";
        } else if (sort.equals("sales_down")) {
            sql += " order by TotalSales DESC";
        } else if (sort.equals("num_up")) {
            sql += " order by TotalNum ";
        } else if (sort.equals("num_down")) {
            sql += " order by TotalNum DESC";
        } else if (sort.equals("order_up")) {
            sql += " order by TotalOrder ";
        } else if (sort.equals("order_down")) {
            sql += " order by TotalOrder DESC";
        } else if (sort.equals("new_up")) {
            sql += " order by TotalVip ";
        } else if (sort.equals("new_down")) {
            sql += " order by TotalVip DESC";
        } else if (sort.equals("amt_up")) {
            sql += " order by GuideAmt ";
        } else if (sort.equals("amt_down")) {
            sql += " order by GuideAmt DESC";
        } else if (sort.equals("vip_up")) {
            sql += " order by Vips ";
        } else if (sort.equals("vip_down")) {
            sql += " order by Vips DESC";
        }

        // pageSize and pageNo are parsed as integers, so a non-numeric value throws. Note the
        // constructor receives the size first. The same PagingView is returned under page.
        PagingView page = new PagingView(Integer.valueOf(pageSize), Integer.valueOf(pageNo));
        List<HashMap<String, Object>> list = baseMapper.sqlStrPage(sql, page);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("list", list);
        return map;
    }

    /**
     * Counts members per label under the department and member type filters, then splits the rows
     * into eight lists by LabelType 1 to 8. Rows of any other type are dropped. The total member
     * count under the same department filters, without the type filter, is returned with them.
     */
    @SuppressWarnings("unchecked")
    @Override
    public HashMap<String, Object> labelData(String channels, String address, String department,
            String type) {
        // The filters are built inline because here alias a is W_VipLabel and the department comes
        // from the member table c, whereas addCondition joins Department on a.departmentid.
        String sql = "select count(*) val,b.LabelName type,b.LabelType from W_VipLabel a "
                + "join W_Label b on a.LabelID=b.LabelID join vip c on a.VIPID=c.VIPID join Department d on "
                + "c.DepartmentID=d.DepartmentID where 1=1 ";
        String channelsStr = "";
        String addrStr = "";
        String deptStr = "";
        String vipStr = "";
        // These checks call equals on the raw arguments, so all four must be non-null. An empty
        // string skips that filter.
        if (!channels.equals("")) {
            String[] channelsL = escapeSql(channels).split(",");
            for (int i = 0; i < channelsL.length; i++) {
                channelsStr += ",'" + channelsL[i] + "'";
            }
            channelsStr = channelsStr.substring(1);
            sql += " and d.DepartmentTypeID in (" + channelsStr + ")";
        }
        if (!address.equals("")) {
            String[] addrL = escapeSql(address).split(",");
            for (int i = 0; i < addrL.length; i++) {
                addrStr += ",'" + addrL[i] + "'";
            }
            addrStr = addrStr.substring(1);
            sql += " and d.DistrictID in (" + addrStr + ")";
        }
        if (!department.equals("")) {
            String[] deptL = escapeSql(department).split(",");
            for (int i = 0; i < deptL.length; i++) {
                deptStr += ",'" + deptL[i] + "'";
            }
            deptStr = deptStr.substring(1);
            sql += " and d.DepartmentID in (" + deptStr + ")";
        }
        if (!type.equals("")) {
        	String[] vipL = escapeSql(type).split(",");
            for (int i = 0; i < vipL.length; i++) {
            	vipStr += ",'" + vipL[i] + "'";
            }
            vipStr = vipStr.substring(1);
            sql += " and c.VipTypeID in (" + vipStr + ")";
        }
        // Ordering by LabelType and then by count descending means each of the lists filled below
        // is already sorted largest first.
        sql += " group by b.LabelType,b.LabelID,b.LabelName order by b.LabelType,val desc";
        List<HashMap<String, Object>> list = baseMapper.sqlStr(sql);
        List<HashMap<String, Object>> bodys = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> shoppings = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> works = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> familys = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> interests = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> goods = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> rfm = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> ages = new ArrayList<HashMap<String, Object>>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> map = list.get(i);
                // LabelType is matched through its toString form, so a numeric column value of 3
                // matches "3".
                String labelType = map.get("LabelType").toString();
                if (labelType.equals("1")) {
                    bodys.add(map);
                } else if (labelType.equals("2")) {
                    goods.add(map);
                } else if (labelType.equals("3")) {
                    rfm.add(map);
                } else if (labelType.equals("4")) {
                    shoppings.add(map);
                } else if (labelType.equals("5")) {
                    works.add(map);
                } else if (labelType.equals("6")) {
                    familys.add(map);
                } else if (labelType.equals("7")) {
                    interests.add(map);
                } else if (labelType.equals("8")) {
                    ages.add(map);
                }
            }
        }
        String vipCountSql = "select count(*) vipCount from vip a ";
        // The total is filtered by department only; the member type filter applied to the label
        // counts is not passed here.
        vipCountSql = addCondition(vipCountSql, channels, address, department, "", "", "", "", "");
        HashMap<String, Object> m = baseMapper.sqlStrMap(vipCountSql);
        int vipCount = (int) m.get("vipCount");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("vipCount", vipCount);
        map.put("bodys", bodys);
        map.put("goods", goods);
        map.put("rfm", rfm);
        map.put("shoppings", shoppings);
        map.put("works", works);
        map.put("familys", familys);
        map.put("interests", interests);
        map.put("ages", ages);
        return map;
    }

    /**
     * Fetches goods label rows for a condition string and sorts them in memory. orderby needs at
     * least two characters. A first character of 1 sorts by val; anything else sorts by val
     * divided by gnum. A second character of 1 then means descending for val but ascending for the
     * ratio, and any other value means the reverse.
     */
    @Override
    //商品
    public List<LinkedHashMap<String, Object>> labelData(String orderby, String conditions) {
         HashMap<String, Object> map=new HashMap<>();
         map.put("conditions", conditions);
         List<LinkedHashMap<String, Object>> goodslabel =wLableMapper.selectgoodslabel(map);
     	// An orderby shorter than two characters throws StringIndexOutOfBoundsException.
     	String strtype = orderby.substring(0,1);
     	String type = orderby.substring(1,2);
     	if(strtype.equals("1")){
    	if(type.equals("1")){
    		Collections.sort(goodslabel, new Comparator<LinkedHashMap<String, Object>>() {
     			@Override
     			public int compare(LinkedHashMap<String, Object> o1, LinkedHashMap<String, Object> o2) {
     				// val is cast to int, so the mapper must return it as an Integer.
     				if((int)o1.get("val") > (int)o2.get("val")){
     					return -1;
     				} else if((int)o1.get("val") == (int)o2.get("val")){
     					return 0;
     				} else {
     					return 1;
     				}
     					
     			}
     		});
    	}else {
    		Collections.sort(goodslabel, new Comparator<LinkedHashMap<String, Object>>() {
     			@Override
     			public int compare(LinkedHashMap<String, Object> o1, LinkedHashMap<String, Object> o2) {
     				if((int)o1.get("val") > (int)o2.get("val")){
						return 1;
					} else if((int)o1.get("val") == (int)o2.get("val")){
						return 0;
					} else {
						return -1;
					}
     			}
     		});
    	}
     	}else {
     		if(type.equals("1")){
        		Collections.sort(goodslabel, new Comparator<LinkedHashMap<String, Object>>() {
         			@Override
         			public int compare(LinkedHashMap<String, Object> o1, LinkedHashMap<String, Object> o2) {
						int o1val = (int)o1.get("val");
						// A gnum of 0 is treated as 1 so the ratio never divides by zero. Example:
						// val 12 with gnum 0 gives 12, and with gnum 4 gives 3.
						int o1gnum = (int)o1.get("gnum") == 0 ? 1 : (int)o1.get("gnum");
         				int o2val = (int)o2.get("val");
						int o2gnum = (int)o2.get("gnum") == 0 ? 1 : (int)o2.get("gnum");
						double result = (double) o1val / o1gnum;
						double result1 = (double) o2val / o2gnum;
							if (result > result1) {
         					return 1;
         				} else if (result == result1) {
         					return 0;
         				} else{
         					return -1;
         				}
         					
         			}
         		});
        	}else {
        		Collections.sort(goodslabel, new Comparator<LinkedHashMap<String, Object>>() {
         			@Override
         			public int compare(LinkedHashMap<String, Object> o1, LinkedHashMap<String, Object> o2) {
						int o1val = (int)o1.get("val");
						int o1gnum = (int)o1.get("gnum") == 0 ? 1 : (int)o1.get("gnum");
         				int o2val = (int)o2.get("val");
						int o2gnum = (int)o2.get("gnum") == 0 ? 1 : (int)o2.get("gnum");
						double result = (double) o1val / o1gnum;
						double result1 = (double) o2val / o2gnum;
							if (result < result1) {
         					return 1;
         				} else if (result == result1) {
         					return 0;
         				} else{
         					return -1;
         				}
         			}
         		});
        	}
     	} 		    	
     	return goodslabel;
	}

    //导购微信沟通

	@Override
	public HashMap<String, Object> chatlist(String conditions,PagingView page) {
		// Returns a page of chat records, newest first. Each record carries the guide's
		// department, a display time with date and time separated by an HTML line break, and the
		// sender shown as member for 1 or guide for 2.
		HashMap<String, Object> map = new HashMap<String, Object>();
		 page.setOrderBy(" order by SendTime desc");
		 // The database name is cut from jdbc.url in the config bundle, between its last = and its
		 // last semicolon. Example: a URL ending in databaseName=shop; yields shop, which
		 // qualifies the Vip, Employee and Department tables while w_chat stays unqualified.
		 ResourceBundle bundle = ResourceBundle.getBundle("config");
	     int index=bundle.getString("jdbc.url").lastIndexOf("=");	
	     int index1=bundle.getString("jdbc.url").lastIndexOf(";");	
	     String dbName=bundle.getString("jdbc.url").substring(index+1,index1);
		String sql = "select  a.*,ISNULL(d.Department,'') as  GuideDepartment,CONVERT(varchar(10),SendTime, 121) + '<br/>'+ CONVERT(varchar(10),SendTime, 108) AS ChatTime,case when a.sender =1 then '会员' when a.sender=2 then '导购' end as Send  from w_chat a  "
				+ "left join "+dbName+".dbo.Vip b on a.vipid=b.VIPID  left join "+dbName+".dbo.Employee c  on a.GuideID=c.EmployeeID  "
				+ " left join "+dbName+".dbo.Department d on d.DepartmentID=c.DepartmentID ";
		// conditions is appended as given, so it must bring its own WHERE keyword, since the query
		// built here has none. Null or empty adds nothing.
		if(conditions!=null && !conditions.equalsIgnoreCase("")) {
			sql +=conditions;
		}
		List<HashMap<String, Object>> list = baseMapper.sqlStrPage(sql, page);
		map.put("pv", page);
		map.put("list", list);
		return map;
	}

	/**
	 * Returns the Integers 1 through the number of days in the given month, with month counted
	 * from 1. Example: month 2 of a leap year gives 1 to 29, and month 4 gives 1 to 30.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List getDayListOfMonth(int year, int month) {
		List monthdays = new ArrayList();
		Calendar a = Calendar.getInstance();
		a.set(Calendar.YEAR, year);
		a.set(Calendar.MONTH, month - 1);//月份是从0开始的， 所以要减1
		a.set(Calendar.DATE, 1);// 避免当前日期超出目标月天数导致跨月
		// 所需要取的日数
		int day = a.getActualMaximum(Calendar.DATE);
		for (int i = 1; i <= day; i++) {
			int aDate = i;
			monthdays.add(aDate);
		}
		return monthdays;
	}
	
	
	
/**
 * Builds the monthly department detail: one row per department from the month report with target,
 * yield, last year's figure, change against last year and member share. One Day column per day of
 * the month sums that day's RealMoney. The numeric columns are then totalled across rows into
 * sumlist.
 */
@Override
public HashMap<String, Object> deptDetail(String channels,String address, String department, String year, String month,String sort) {
	channels = escapeSql(channels);
	address = escapeSql(address);
	department = escapeSql(department);
	HashMap<String, Object> map = new HashMap<String, Object>();	
	// month must be numeric. Single digits are zero-padded so that year plus month forms a
	// six-character DataMonth; for example, month 3 gives 03.
	if(Integer.parseInt(month)<10) {
		month = "0"+month;
	}
	String datamonth= year+month;
	// The subtraction runs first, and the resulting int is then concatenated with the padded month
	// string, giving the same month one year earlier.
	String lastmonth=Integer.parseInt(year)-1 +month;
	List monthdays = getDayListOfMonth(Integer.parseInt(year), Integer.parseInt(month));
	// Yield is RealMoney as a percentage of SellAim, or 0 when the target is 0 or missing.
	// Example: RealMoney 1200 against SellAim 1000 gives 120.00. YoY divides by 1 when last year's
	// RealMoney is 0, and becomes 0 when last year's row is missing.
	String detailsql = "select a.Department,a.RealMoney,a.SellNum,a.SellBillNum,a.Discount,a.VipPrice, a.AveragePrice,a.UnionRate, isnull(e.SellAim, 0 ) as Target,"
			+ "CASE WHEN e.SellAim= 0 THEN\tCONVERT ( DECIMAL ( 18, 2 ), 0 ) \tWHEN e.SellAim  IS NULL THEN CONVERT ( DECIMAL ( 18, 2 ), 0 ) ELSE CONVERT (DECIMAL ( 18, 2 ),(100 * a.RealMoney /  e.SellAim)) END AS Yield, "
			+ "ISNULL(c.RealMoney, 0) as LastYear,isnull(100 * (a.RealMoney - c.RealMoney) / case when  c.RealMoney=0 then 1 else c.RealMoney end,0) AS YoY ,a.VipSell,a.VipMoney,ISNULL(a.VipMoney / case when a.RealMoney=0 then 1 else a.RealMoney end  * 100,0) AS Ratio, ";
	// 获取每月的天数
	for (int i = 0; i < monthdays.size(); i++) {
		String day="";
		if(Integer.parseInt(monthdays.get(i).toString())<10) {
			day = "0"+monthdays.get(i).toString();
		}else {
			day = monthdays.get(i).toString();
		}
		String dataday=datamonth+day;
	    // Each day adds a conditional sum aliased Day1, Day2 and so on. No column is generated
	    // past the month's length, so a 30-day month has no Day31.
	    detailsql = detailsql +"sum(case b.DATADAY when '"+dataday+"' then b.RealMoney else 0 end) as 'Day"+monthdays.get(i).toString()+"',";
	}
	// Removes the trailing comma after the last Day column so the select list ends cleanly before
	// FROM.
	int indx = detailsql.lastIndexOf(",");
	detailsql = detailsql.substring(0, indx) + detailsql.substring(indx + 1, detailsql.length());
	// Year and month go unquoted into numeric comparisons, so they must be digits. The left joins
	// keep departments that have no target or no row for last year.
	detailsql = detailsql+" "
			+ " from WD_RptDeptMonth  a join Department d on a.DepartmentID=d.DepartmentID   JOIN WD_RptDeptDay b on a.departmentid=b.departmentid " + 
			" left join W_DeptMonthAim e on a.departmentid = e.departmentid and e.AimYear = "+year+" and e.AimMonth="+month + 
			" left JOIN (select * from WD_RptDeptMonth where  DataMonth="+lastmonth+"  ) c on a.departmentid=c.departmentid " + 
			" where a.DataMonth="+datamonth+" ";
	String channelsStr = "";
	String addrStr = "";
	String deptStr = "";
	// Filter values were quote-doubled at the top of the method. Each list becomes an IN clause on
	// the joined Department row.
	if (!channels.equals("")) {
		String[] channelsL = channels.split(",");
		for (int i = 0; i < channelsL.length; i++) {
			channelsStr += ",'" + channelsL[i] + "'";
		}
		channelsStr = channelsStr.substring(1);
		detailsql += " and d.DepartmentTypeID in (" + channelsStr + ")";
	}
	if (!address.equals("")) {
		String[] addrL = address.split(",");
		for (int i = 0; i < addrL.length; i++) {
			addrStr += ",'" + addrL[i] + "'";
		}
		addrStr = addrStr.substring(1);
		detailsql += " and d.DistrictID in (" + addrStr + ")";
	}
	if (!department.equals("")) {
		String[] deptL = department.split(",");
		for (int i = 0; i < deptL.length; i++) {
			deptStr += ",'" + deptL[i] + "'";
		}
		deptStr = deptStr.substring(1);
		detailsql += " and d.DepartmentID in (" + deptStr + ")";
	}
	// Grouping by the monthly columns returns one row per department, while the Day sums add up
	// that department's daily rows.
	detailsql = detailsql 
            + " group by e.SellAim,a.Department,a.RealMoney,a.SellNum,a.SellBillNum,a.Discount,a.VipPrice,a.VipPrice,a.AveragePrice,a.UnionRate , a.VipSell,a.VipPrice,a.VipMoney,c.RealMoney,d.Code ";

	
	// deptno_up is checked on its own. Any other key selects at most one ORDER BY from the chains
	// below, and an unknown key leaves the row order to the database.
	if(sort.equals("deptno_up")) {
		detailsql += " order by d.Code  ";
	}

	if(sort.equals("dept_up")) {
		detailsql += " order by a.Department";	
	}else if(sort.equals("dept_down")) {
		detailsql += " order by a.Department DESC";	
	}
	if(sort.equals("sales_up")) {
		detailsql += " order by a.RealMoney";
	}else if(sort.equals("sales_down")) {
		detailsql += " order by a.RealMoney DESC";	
	}else if(sort.equals("num_up")) {
		detailsql += " order by a.SellNum ";
	}else if(sort.equals("num_down")) {
		detailsql += " order by a.SellNum DESC";	
	}else if(sort.equals("order_up")) {
		detailsql += " order by a.SellBillNum ";
	}else if(sort.equals("order_down")) {
		detailsql += " order by a.SellBillNum DESC";	
	}else if(sort.equals("dic_up")) {
		detailsql += " order by a.Discount ";
	}else if(sort.equals("dic_down")) {
		detailsql += " order by a.Discount DESC";	
	}else if(sort.equals("vipprice_up")) {
		detailsql += " order by a.VipPrice";
	}else if(sort.equals("vipprice_down")) {
		detailsql += " order by a.VipPrice DESC";
	}else if(sort.equals("averageprice_up")) {
		detailsql += " order by a.AveragePrice";
	}else if(sort.equals("averageprice_down")) {
		detailsql += " order by a.AveragePrice DESC";
	}else if(sort.equals("unionrate_up")) {
		detailsql += " order by a.UnionRate";
	}else if(sort.equals("unionrate_down")) {
		detailsql += " order by a.UnionRate DESC";
	}else if(sort.equals("target_up")) {
		detailsql += " order by Target";
	}else if(sort.equals("target_down")) {
		detailsql += " order by Target DESC";
	}else if(sort.equals("yield_up")) {
		detailsql += " order by Yield";
	}else if(sort.equals("yield_down")) {
		detailsql += " order by Yield DESC";
	}else if(sort.equals("lastyear_up")) {
		detailsql += " order by LastYear";
	}else if(sort.equals("lastyear_down")) {
		detailsql += " order by LastYear DESC";
	}else if(sort.equals("yoy_up")) {
		detailsql += " order by YoY";
	}else if(sort.equals("yoy_down")) {
		detailsql += " order by YoY DESC";
	}else if(sort.equals("vipsell_up")) {
		detailsql += " order by a.VipSell ";
	}else if(sort.equals("vipsell_down")) {
		detailsql += " order by a.VipSell DESC";
	}else if(sort.equals("vipmoney_up")) {
		detailsql += " order by a.VipMoney ";
	}else if(sort.equals("vipmoney_down")) {
		detailsql += " order by a.VipMoney DESC";
	}else if(sort.equals("ratio_up")) {
		detailsql += " order by Ratio ";
	}else if(sort.equals("ratio_down")) {
		detailsql += " order by Ratio DESC";
	}else if(sort.equals("day1_up")) {
		detailsql += " order by Day1 ";
	}else if(sort.equals("day1_down")) {
		detailsql += " order by Day1 DESC";
	}else if(sort.equals("day2_up")) {
		detailsql += " order by Day2 ";
	}else if(sort.equals("day2_down")) {
		detailsql += " order by Day2 DESC";
	}else if(sort.equals("day3_up")) {
		detailsql += " order by Day3 ";
	}else if(sort.equals("day3_down")) {
		detailsql += " order by Day3 DESC";
	}else if(sort.equals("day4_up")) {
		detailsql += " order by Day4 ";
	}else if(sort.equals("day4_down")) {
		detailsql += " order by Day4 DESC";
	}else if(sort.equals("day5_up")) {
		detailsql += " order by Day5 ";
	}else if(sort.equals("day5_down")) {
		detailsql += " order by Day5 DESC";
	}else if(sort.equals("day6_up")) {
		detailsql += " order by Day6 ";
	}else if(sort.equals("day6_down")) {
		detailsql += " order by Day6 DESC";
	}else if(sort.equals("day7_up")) {
		detailsql += " order by Day7 ";
	}else if(sort.equals("day7_down")) {
		detailsql += " order by Day7 DESC";
	}else if(sort.equals("day8_up")) {
		detailsql += " order by Day8 ";
	}else if(sort.equals("day8_down")) {
		detailsql += " order by Day8 DESC";
	}else if(sort.equals("day9_up")) {
		detailsql += " order by Day9 ";
	}else if(sort.equals("day9_down")) {
		detailsql += " order by Day9 DESC";
	}else if(sort.equals("day10_up")) {
		detailsql += " order by Day10 ";
	}else if(sort.equals("day10_down")) {
		detailsql += " order by Day10 DESC";
	}else if(sort.equals("day11_up")) {
		detailsql += " order by Day11 ";
	}else if(sort.equals("day11_down")) {
		detailsql += " order by Day11 DESC";
	}else if(sort.equals("day12_up")) {
		detailsql += " order by Day12 ";
	}else if(sort.equals("day12_down")) {
		detailsql += " order by Day12 DESC";
	}else if(sort.equals("day13_up")) {
		detailsql += " order by Day13 ";
	}else if(sort.equals("day13_down")) {
		detailsql += " order by Day13 DESC";
	}else if(sort.equals("day14_up")) {
		detailsql += " order by Day14 ";
	}else if(sort.equals("day14_down")) {
		detailsql += " order by Day14 DESC";
	}else if(sort.equals("day15_up")) {
		detailsql += " order by Day15 ";
	}else if(sort.equals("day15_down")) {
		detailsql += " order by Day15 DESC";
	}else if(sort.equals("day16_up")) {
		detailsql += " order by Day16 ";
	}else if(sort.equals("day16_down")) {
		detailsql += " order by Day16 DESC";
	}else if(sort.equals("day17_up")) {
		detailsql += " order by Day17 ";
	}else if(sort.equals("day17_down")) {
		detailsql += " order by Day17 DESC";
	}else if(sort.equals("day18_up")) {
		detailsql += " order by Day18 ";
	}else if(sort.equals("day18_down")) {
		detailsql += " order by Day18 DESC";
	}else if(sort.equals("day19_up")) {
		detailsql += " order by Day19 ";
	}else if(sort.equals("day19_down")) {
		detailsql += " order by Day19 DESC";
	}else if(sort.equals("day20_up")) {
		detailsql += " order by Day20 ";
	}else if(sort.equals("day20_down")) {
		detailsql += " order by Day20 DESC";
	}else if(sort.equals("day21_up")) {
		detailsql += " order by Day21 ";
	}else if(sort.equals("day21_down")) {
		detailsql += " order by Day21 DESC";
	}else if(sort.equals("day22_up")) {
		detailsql += " order by Day22 ";
	}else if(sort.equals("day22_down")) {
		detailsql += " order by Day22 DESC";
	}else if(sort.equals("day23_up")) {
		detailsql += " order by Day23 ";
	}else if(sort.equals("day23_down")) {
		detailsql += " order by Day23 DESC";
	}else if(sort.equals("day24_up")) {
		detailsql += " order by Day24 ";
	}else if(sort.equals("day24_down")) {
		detailsql += " order by Day24 DESC";
	}else if(sort.equals("day25_up")) {
		detailsql += " order by Day25 ";
	}else if(sort.equals("day25_down")) {
		detailsql += " order by Day25 DESC";
	}else if(sort.equals("day26_up")) {
		detailsql += " order by Day26 ";
	}else if(sort.equals("day26_down")) {
		detailsql += " order by Day26 DESC";
	}else if(sort.equals("day27_up")) {
		detailsql += " order by Day27 ";
	}else if(sort.equals("day27_down")) {
		detailsql += " order by Day27 DESC";
	}else if(sort.equals("day28_up")) {
		detailsql += " order by Day28 ";
	}else if(sort.equals("day28_down")) {
		detailsql += " order by Day28 DESC";
	}else if(sort.equals("day29_up")) {
		detailsql += " order by Day29 ";
	}else if(sort.equals("day29_down")) {
		detailsql += " order by Day29 DESC";
	}else if(sort.equals("day30_up")) {
		detailsql += " order by Day30 ";
	}else if(sort.equals("day30_down")) {
		detailsql += " order by Day30 DESC";
	}else if(sort.equals("day31_up")) {
		detailsql += " order by Day31 ";
	}else if(sort.equals("day31_down")) {
		detailsql += " order by Day31 DESC";
	}
	List<HashMap<String, Object>> m = baseMapper.sqlStr(detailsql);
	// Totals are summed as doubles over every row. Day29 to Day31 are read only when present
	// because shorter months have no such column, while Day1 to Day28 always exist.
	double RealMoneysum =0;
	double sellnumsum =0;
	double targetsum=0;
	double lastyearsum=0;
	double vipsellsum=0;
	double vipmoneysum=0;
	double ratiosum=0;
	double day1sum=0;
	double day2sum=0;
	double day3sum=0;
	double day4sum=0;
	double day5sum=0;
	double day6sum=0;
	double day7sum=0;
	double day8sum=0;
	double day9sum=0;
	double day10sum=0;
	double day11sum=0;
	double day12sum=0;
	double day13sum=0;
	double day14sum=0;
	double day15sum=0;
	double day16sum=0;
	double day17sum=0;
	double day18sum=0;
	double day19sum=0;
	double day20sum=0;
	double day21sum=0;
	double day22sum=0;
	double day23sum=0;
	double day24sum=0;
	double day25sum=0;
	double day26sum=0;
	double day27sum=0;
	double day28sum=0;
	double day29sum=0;
	double day30sum=0;
	double day31sum=0;
	List<HashMap<String,Object>> sumlist=new ArrayList<>();
	HashMap<String,Object> summap=new HashMap<>();
	for(int i=0;i<m.size();i++) {
		// Every column read here must be non-null in each row, or toString throws.
		RealMoneysum +=Double.parseDouble(m.get(i).get("RealMoney").toString());	
		sellnumsum +=Double.parseDouble(m.get(i).get("SellNum").toString());	
		targetsum +=Double.parseDouble(m.get(i).get("Target").toString());
		lastyearsum +=Double.parseDouble(m.get(i).get("LastYear").toString());
		vipsellsum +=Double.parseDouble(m.get(i).get("VipSell").toString());
		vipmoneysum +=Double.parseDouble(m.get(i).get("VipMoney").toString());
		ratiosum +=Double.parseDouble(m.get(i).get("Ratio").toString());
		day1sum +=Double.parseDouble(m.get(i).get("Day1").toString());
		day2sum +=Double.parseDouble(m.get(i).get("Day2").toString());
		day3sum +=Double.parseDouble(m.get(i).get("Day3").toString());
		day4sum +=Double.parseDouble(m.get(i).get("Day4").toString());
		day5sum +=Double.parseDouble(m.get(i).get("Day5").toString());
		day6sum +=Double.parseDouble(m.get(i).get("Day6").toString());
		day7sum +=Double.parseDouble(m.get(i).get("Day7").toString());
		day8sum +=Double.parseDouble(m.get(i).get("Day8").toString());
		day9sum +=Double.parseDouble(m.get(i).get("Day9").toString());
		day10sum +=Double.parseDouble(m.get(i).get("Day10").toString());
		day11sum +=Double.parseDouble(m.get(i).get("Day11").toString());
		day12sum +=Double.parseDouble(m.get(i).get("Day12").toString());
		day13sum +=Double.parseDouble(m.get(i).get("Day13").toString());
		day14sum +=Double.parseDouble(m.get(i).get("Day14").toString());
		day15sum +=Double.parseDouble(m.get(i).get("Day15").toString());
		day16sum +=Double.parseDouble(m.get(i).get("Day16").toString());
		day17sum +=Double.parseDouble(m.get(i).get("Day17").toString());
		day18sum +=Double.parseDouble(m.get(i).get("Day18").toString());
		day19sum +=Double.parseDouble(m.get(i).get("Day19").toString());
		day20sum +=Double.parseDouble(m.get(i).get("Day20").toString());
		day21sum +=Double.parseDouble(m.get(i).get("Day21").toString());
		day22sum +=Double.parseDouble(m.get(i).get("Day22").toString());
		day23sum +=Double.parseDouble(m.get(i).get("Day23").toString());
		day24sum +=Double.parseDouble(m.get(i).get("Day24").toString());
		day25sum +=Double.parseDouble(m.get(i).get("Day25").toString());
		day26sum +=Double.parseDouble(m.get(i).get("Day26").toString());
		day27sum +=Double.parseDouble(m.get(i).get("Day27").toString());
		day28sum +=Double.parseDouble(m.get(i).get("Day28").toString());
		if(m.get(i).get("Day29")!=null) {
		day29sum +=Double.parseDouble(m.get(i).get("Day29").toString());
		}
		if(m.get(i).get("Day30")!=null) {
		day30sum +=Double.parseDouble(m.get(i).get("Day30").toString());
		}
		if(m.get(i).get("Day31")!=null) {
		day31sum +=Double.parseDouble(m.get(i).get("Day31").toString());
		}
		
		summap.put("RealMoneysum", RealMoneysum);
		summap.put("sellnumsum", sellnumsum);
		summap.put("targetsum",targetsum );
		summap.put("lastyearsum", lastyearsum);
		summap.put("vipsellsum", vipsellsum);
		summap.put("vipmoneysum", vipmoneysum);
		summap.put("ratiosum", ratiosum);
		summap.put("day1sum", day1sum);
		summap.put("day2sum", day2sum);
		summap.put("day3sum", day3sum);
		summap.put("day4sum", day4sum);
		summap.put("day5sum", day5sum);
		summap.put("day6sum", day6sum);
		summap.put("day7sum", day7sum);
		summap.put("day8sum", day8sum);
		summap.put("day9sum", day9sum);
		summap.put("day10sum", day10sum);
		summap.put("day11sum", day11sum);
		summap.put("day12sum", day12sum);
		summap.put("day13sum", day13sum);
		summap.put("day14sum", day14sum);
		summap.put("day15sum", day15sum);
		summap.put("day16sum", day16sum);
		summap.put("day17sum", day17sum);
		summap.put("day18sum", day18sum);
		summap.put("day19sum", day19sum);
		summap.put("day20sum", day20sum);
		summap.put("day21sum", day21sum);
		summap.put("day22sum", day22sum);
		summap.put("day23sum", day23sum);
		summap.put("day24sum", day24sum);
		summap.put("day25sum", day25sum);
		summap.put("day26sum", day26sum);
		summap.put("day27sum", day27sum);
		summap.put("day28sum", day28sum);
		summap.put("day29sum", day29sum);
		summap.put("day30sum", day30sum);
		summap.put("day31sum", day31sum);
		sumlist.add(summap);
	}
	map.put("list", m);
	map.put("sumlist", sumlist);
	return map;
}


/**
 * Returns one page of goods carrying the chosen labels that sold between begindate and enddate,
 * ranked by quantity sold in that window, and sets the page's row count. The count query runs
 * first so the page number can be clamped before the ranked query selects rows by row number.
 */
@Override
public HashMap<String,Object> labelDetail(String begindate,String enddate,String labelid,PagingView page) throws ParseException {
	begindate = escapeSql(begindate);
	enddate = escapeSql(enddate);
	labelid = escapeSql(labelid);
	HashMap<String,Object> map=new HashMap<String,Object>();
	 String date="1=1";
	   if(!begindate.equalsIgnoreCase("") && !enddate.equalsIgnoreCase("") || begindate!=null && enddate!=null) {
		   date="";
		   date=" o.[Date] BETWEEN '"+begindate+" 00:00:00' and '"+enddate+" 23:59:59'";
	   }
	   //参数
	   String labelidStr=" 1=1";
		// labelid is a comma-separated list turned into an IN clause on g.Labelid. When it is
		// empty the condition stays 1=1 and matches every label.
		if(!labelid.equals("")){
			labelidStr="";
		String[] labelidsL = labelid.split(",");
			for (int i = 0; i < labelidsL.length; i++) {
				labelidStr += ",'" + labelidsL[i] + "'";
			}
		labelidStr = labelidStr.substring(1);
		labelidStr =" g.Labelid in("+ labelidStr+")";
		}
		// Counts goods-label pairs for the selected labels whose goods code appears on an order
		// paid in the window. EXISTS checks for any such order line without multiplying rows.
		String sql1 ="SELECT COUNT(*) as count  from W_GoodsLabel g with(nolock)  inner join W_Label l with(nolock) on l.LabelID=g.LabelID  INNER JOIN W_Goods gd with(nolock) on gd.goodsid=g.goodsid  where    "+labelidStr+" and  exists(select 1 from WD_Ordersdtl od with(nolock)  inner join WD_Orders o with(nolock) on od.OrderID = o.OrderID where    o.pay_time BETWEEN '"+begindate+" 00:00:00' and '"+enddate+" 23:59:59' and od.Code=gd.Code)";
		HashMap<String, Object> countrow=baseMapper.sqlStrMap(sql1);
		String count="0";
		if(countrow!=null) {
		 count = countrow.get("count").toString();
		}
		// With no matches the page is reset to 1. Otherwise, a page that starts past the last row
		// is moved to the last page. Example: count 25, page size 10 and page 5 give p 50; since
		// 25 <= 40, the page becomes (25 + 9) / 10 = 3.
		if(Integer.parseInt(count)==0){
			//定位到第一页
			page.setPageNow(1);              
		}else{                                                
			int p = page.getPageNow()*page.getPageSize();              
			if(Integer.parseInt(count)<=(p-page.getPageSize())){          
				int newpagenow = (Integer.parseInt(count)+page.getPageSize()-1)/page.getPageSize();               
				page.setPageNow(newpagenow);                                      
    		}                                                 
		}  
		// begin and end are 1-based row numbers. Example: page 3 of size 10 gives rows 21 to 30.
		int begin= (page.getPageNow()-1)*page.getPageSize()+1;
		int end= page.getPageNow()*page.getPageSize();
	   //按销量分页获取该标签下的商品
		String sql = "WITH query AS ("
				+" SELECT l.LabelName,g.goodsid ,gd.GoodName,gd.ImgPath,gd.Code,gt.GoodsType,gd.Price,other.LabelName as OtherName  from W_GoodsLabel g  with(nolock) inner join W_Label l  with(nolock) on l.LabelID=g.LabelID  INNER JOIN W_Goods gd with(nolock) on gd.goodsid=g.goodsid  left join GoodsType gt on gt.GoodsTypeID=gd.GoodsTypeID  join ( "
				+" \t\tSELECT g.goodsid, LabelName = (STUFF(( SELECT '，' + b.labelname  "
				+" \t\tFROM W_GoodsLabel a join W_Label b on a.labelid=b.labelid WHERE goodsid = g.goodsid FOR XML PATH('') ), 1, 1, '') "
				+" \t\t) FROM W_GoodsLabel  "
				+" \t\tAS g  "
				+" \t\tjoin W_Goods gd on gd.goodsid=g.goodsid  "
				+" \t\twhere   "+labelidStr+" GROUP BY g.goodsid ) other on other.goodsid=g.goodsid  "
				+" \t\twhere exists(select 1 from WD_Ordersdtl od with(nolock) inner join WD_Orders o with(nolock) on od.OrderID = o.OrderID WHERE  "
				+" \t\t o.pay_time BETWEEN  '"+begindate+"  00:00:00' and '"+enddate+"  23:59:59'  and od.code=gd.code and  "+labelidStr+" "
				+" \t\t) ), query1 AS ("
				+" SELECT TOP 100 PERCENT ROW_NUMBER() OVER (ORDER BY temp.GoodsNum desc) as __row_number__,  query.*,temp.GoodsNum FROM query inner join  "
				+"   ( "
				+" \tselect tb.Code,tb.GoodsNum   from (select dt.Code,sum(quantity) as GoodsNum   "
				+" \tfrom (select distinct od.code,od.OrderID,od.GoodsID,od .ColorID,od.SizeID,od.Quantity from WD_Ordersdtl od with(nolock)  "
				+" \tinner join WD_Orders o with(nolock) on od.OrderID = o.OrderID  WHERE o.pay_time BETWEEN  '"+begindate+"    00:00:00' and '"+enddate+"   23:59:59') dt group by dt.Code  ) "
				+" \ttb  group by tb.Code,tb.GoodsNum  "
				+"   )  temp on query.Code=temp.Code )  select labelname,GoodName,imgpath,query1.code,goodstype,price,othername,goodsnum,SUM(dt.Quantity) as totalQty from query1  inner join (select distinct od.code,od.OrderID,od.GoodsID,od.ColorID,od.SizeID,od.Quantity from WD_Ordersdtl od with(nolock)) dt on dt.code=query1.Code  WHERE __row_number__ BETWEEN  "+begin+" AND "+end+" group by labelname,GoodName,imgpath,query1.code,goodstype,price,othername,goodsnum,__row_number__ ORDER BY __row_number__  ";
	   // query1 ranks the goods by GoodsNum, the quantity sold per code within the window, and
	   // rows begin to end are kept. totalQty sums Quantity over distinct detail lines of every
	   // order for that code. OtherName lists all labels of the goods, joined with a full-width
	   // comma by FOR XML PATH, and STUFF removes the leading separator.
	   List<HashMap<String, Object>> list = baseMapper.sqlStr(sql);
	   // The total from the count query, not the size of this page, is reported as the row count.
	   page.setRowCount(Long.parseLong(count));
	   map.put("pv", page);
	   map.put("list", list);
	   return map;
   }

	//会员
	@Override
	public HashMap<String, Object> deptVipData(String channels,String address, String department, String year, String month,String viptype,String sort) {
		// Builds the monthly member report per department from WD_RptDeptVipMonth. It returns
		// current month totals, the same month of the previous year as the tq columns, the
		// previous month as the sq columns, and ratio columns comparing the current month with
		// each. The base columns are then totalled into sumlist. Filter strings are quote-doubled
		// first.
		channels = escapeSql(channels);
		address = escapeSql(address);
		department = escapeSql(department);
		viptype = escapeSql(viptype);
		if(Integer.parseInt(month)<10) {
			month = "0"+month;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		String datamonth= year+month;
		// Same month one year earlier: the subtraction happens before concatenation with the
		// padded month.
		String lastyear =Integer.parseInt(year) -1+month;
		String lastmm = "";
		// Previous month within the same year. Example: month 3 gives 02 and month 11 gives 10.
		// Month 1 gives 00 here and is replaced just below with December of the previous year.
		if(Integer.parseInt(month)-1<10) {
			lastmm = "0" + (Integer.parseInt(month)-1);
		}else {
			lastmm = lastmm +(Integer.parseInt(month)-1);
		}
		String lastmonth =year +lastmm;
		// 一月的上月为上一年十二月
		if(Integer.parseInt(month)==1) {
			lastmonth = (Integer.parseInt(year)-1) + "12";
		}
		String viptypesql ="";
		String viptypeStr = "";
		// viptype restricts report rows by a.VipTypeID before grouping, so all three months are
		// filtered the same way.
		if (!viptype.equals("")) {
			String[] viptypeL = viptype.split(",");
			for (int i = 0; i < viptypeL.length; i++) {
				viptypeStr += ",'" + viptypeL[i] + "'";
			}
			viptypeStr = viptypeStr.substring(1);
			viptypesql = "  and a.VipTypeID in (" + viptypeStr + ")";
		}

		// The inner query reads all three months in one pass and spreads them into separate
		// columns with conditional sums. Each outer ratio is 0 when its base is 0. Example:
		// AddVipNum 30 against tqAddVipNum 20 gives tbaddvipNum 0.50. vipproportion is rounded to
		// two decimals before being multiplied by 100, so VipMoney 300 of RealMoney 900 gives
		// 33.00.
		String deptvipdatasql="select  t.*,case when t.RealMoney <> 0 then convert(decimal(10,2),t.VipMoney/ convert(decimal(10,2),t.RealMoney)) *100 else 0 end as vipproportion ,case when t.tqAddVipNum <> 0 then convert(decimal(10,2),(t.AddVipNum-t.tqAddVipNum)/ convert(decimal(10,2),t.tqAddVipNum)) else 0 end as tbaddvipNum ," +
				"case when t.tqVipSell <> 0 then convert(decimal(10,2),(t.VipSell-t.tqVipSell)/convert(decimal(10,2),t.tqVipSell))  else 0 end as tbvipsell,case when t.tqRealMoney <> 0 then convert(decimal(10,2),(t.RealMoney- t.tqRealMoney)/convert(decimal(10,2),t.tqRealMoney))   else 0 end as tbRealMoney," +
				"case when t.tqVipMoney <> 0 then convert(decimal(10,2),(t.VipMoney- t.tqVipMoney)/ convert(decimal(10,2),t.tqVipMoney))  else 0 end as tbvipmoney ,case when t.sqAddVipNum <> 0 then convert(decimal(10,2),(t.AddVipNum-t.sqAddVipNum)/ convert(decimal(10,2),t.sqAddVipNum))  else 0 end as hbaddvipNum ," +
				"case when t.sqVipSell <> 0 then convert(decimal(10,2),(t.VipSell-t.sqVipSell)/ convert(decimal(10,2),t.sqVipSell)) else 0 end as hbvipsell,case when t.sqRealMoney <> 0 then convert(decimal(10,2),(t.RealMoney- t.sqRealMoney)/ convert(decimal(10,2),t.sqRealMoney))  else 0 end as hbRealMoney," +
				"case when t.sqVipMoney <> 0 then convert(decimal(10,2),(t.VipMoney- t.sqVipMoney)/convert(decimal(10,2),t.sqVipMoney))   else 0 end as hbvipmoney   " +
				"from (select a.Department,a.departmentid, sum(case when a.DataMonth='"+datamonth+"'  then a.TotalVipNum  else 0 end )as TotalVipNum,  sum(case when a.DataMonth='"+datamonth+"'  then a.RealMoney  else 0 end )as RealMoney, " +
				"sum(case when a.DataMonth='"+datamonth+"'  then a.VipMoney  else 0 end )as VipMoney , sum(case when a.DataMonth='"+datamonth+"'  then a.VipSell  else 0 end )as VipSell, sum(case when a.DataMonth='"+datamonth+"'  then a.AddVipNum  else 0 end )as AddVipNum," +
				" sum(case when a.DataMonth='"+lastyear+"'  then a.RealMoney  else 0 end )as tqRealMoney, sum(case when a.DataMonth='"+lastyear+"'   then a.VipMoney  else 0 end )as tqVipMoney ," +
				" sum(case when a.DataMonth='"+lastyear+"'  then a.VipSell  else 0 end )as tqVipSell,  sum(case when a.DataMonth='"+lastyear+"'  then a.AddVipNum  else 0 end )as tqAddVipNum," +
				" sum(case when a.DataMonth='"+lastmonth+"'  then a.RealMoney  else 0 end )as sqRealMoney , sum(case when a.DataMonth='"+lastmonth+"'  then a.VipMoney  else 0 end )as sqVipMoney, " +
				" sum(case when a.DataMonth='"+lastmonth+"'  then a.VipSell  else 0 end )as sqVipSell, sum(case when a.DataMonth='"+lastmonth+"'  then a.AddVipNum  else 0 end )as sqAddVipNum  " +
				"from WD_RptDeptVipMonth a where (a.DataMonth='"+datamonth+"' or a.DataMonth='"+lastmonth+"' or a.DataMonth='"+lastyear+"')  "+viptypesql+"" +
				"group by a.Department ,a.departmentid ) t LEFT JOIN Department d on t.Departmentid=d.DepartmentID where 1=1";
		String channelsStr = "";
		String addrStr = "";
		String deptStr = "";
		if (!channels.equals("")) {
			String[] channelsL = channels.split(",");
			for (int i = 0; i < channelsL.length; i++) {
				channelsStr += ",'" + channelsL[i] + "'";
			}
			channelsStr = channelsStr.substring(1);
			deptvipdatasql += " and d.DepartmentTypeID in (" + channelsStr + ")";
		}
		if (!address.equals("")) {
			String[] addrL = address.split(",");
			for (int i = 0; i < addrL.length; i++) {
				addrStr += ",'" + addrL[i] + "'";
			}
			addrStr = addrStr.substring(1);
			deptvipdatasql += " and d.DistrictID in (" + addrStr + ")";
		}
		if (!department.equals("")) {
			String[] deptL = department.split(",");
			for (int i = 0; i < deptL.length; i++) {
				deptStr += ",'" + deptL[i] + "'";
			}
			deptStr = deptStr.substring(1);
			deptvipdatasql += " and d.DepartmentID in (" + deptStr + ")";
		}
		// deptno_up and the department keys are checked separately. Any other key picks at most
		// one ORDER BY from the chain below.
		if(sort.equals("deptno_up")) {
			deptvipdatasql += " order by d.Code  ";
		}
		if(sort.equals("dept_up")) {
			deptvipdatasql += " order by t.Department ";
		}else if(sort.equals("dept_down")) {
			deptvipdatasql += " order by t.Department DESC";
		}

		if(sort.equals("totalvipnum_up")) {
			deptvipdatasql += " order by t.totalvipnum";
		}else if(sort.equals("totalvipnum_down")) {
			deptvipdatasql += " order by t.totalvipnum DESC";
		}else if(sort.equals("addvipnum_up")) {
			deptvipdatasql += " order by t.addvipnum ";
		}else if(sort.equals("addvipnum_down")) {
			deptvipdatasql += " order by t.addvipnum DESC";
		}else if(sort.equals("vipsell_up")) {
			deptvipdatasql += " order by t.vipsell ";
		}else if(sort.equals("vipsell_down")) {
			deptvipdatasql += " order by t.vipsell DESC";
		}else if(sort.equals("RealMoney_up")) {
			deptvipdatasql += " order by t.RealMoney ";
		}else if(sort.equals("RealMoney_down")) {
			deptvipdatasql += " order by t.RealMoney DESC";
		}else if(sort.equals("vipmoney_up")) {
			deptvipdatasql += " order by t.vipmoney";
		}else if(sort.equals("vipmoney_down")) {
			deptvipdatasql += " order by t.vipmoney DESC";
		}else if(sort.equals("vipproportion_up")) {
			deptvipdatasql += " order by vipproportion";
		}else if(sort.equals("vipproportion_down")) {
			deptvipdatasql += " order by vipproportion DESC";
		}else if(sort.equals("tqaddvipnum_up")) {
			deptvipdatasql += " order by t.tqaddvipnum";
		}else if(sort.equals("tqaddvipnum_down")) {
			deptvipdatasql += " order by t.tqaddvipnum DESC";
		}else if(sort.equals("tbaddvipNum_up")) {
			deptvipdatasql += " order by tbaddvipNum";
		}else if(sort.equals("tbaddvipNum_down")) {
			deptvipdatasql += " order by tbaddvipNum DESC";
		}else if(sort.equals("tqvipsell_up")) {
			deptvipdatasql += " order by t.tqvipsell";
		}else if(sort.equals("tqvipsell_down")) {
			deptvipdatasql += " order by  t.tqvipsell DESC";
		}else if(sort.equals("tbvipsell_up")) {
			deptvipdatasql += " order by tbvipsell";
		}else if(sort.equals("tbvipsell_down")) {
			deptvipdatasql += " order by tbvipsell DESC";
		}else if(sort.equals("tqRealMoney_up")) {
			deptvipdatasql += " order by t.tqRealMoney";
		}else if(sort.equals("tqRealMoney_down")) {
			deptvipdatasql += " order by t.tqRealMoney DESC";
		}else if(sort.equals("tbRealMoney_up")) {
			deptvipdatasql += " order by tbRealMoney ";
		}else if(sort.equals("tbRealMoney_down")) {
			deptvipdatasql += " order by tbRealMoney DESC";
		}else if(sort.equals("tqvipmoney_up")) {
			deptvipdatasql += " order by t.tqVipMoney ";
		}else if(sort.equals("tqvipmoney_down")) {
			deptvipdatasql += " order by t.tqVipMoney DESC";
		}else if(sort.equals("tbvipmoney_up")) {
			deptvipdatasql += " order by tbvipmoney ";
		}else if(sort.equals("tbvipmoney_down")) {
			deptvipdatasql += " order by tbvipmoney DESC";
		}else if(sort.equals("sqaddvipnum_up")) {
			deptvipdatasql += " order by t.sqAddVipNum ";
		}else if(sort.equals("sqaddvipnum_down")) {
			deptvipdatasql += " order by t.sqAddVipNum DESC";
		}else if(sort.equals("hbaddvipnum_up")) {
			deptvipdatasql += " order by hbaddvipnum ";
		}else if(sort.equals("hbaddvipnum_down")) {
			deptvipdatasql += " order by hbaddvipnum DESC";
		}else if(sort.equals("sqvipsell_up")) {
			deptvipdatasql += " order by t.sqvipsell ";
		}else if(sort.equals("sqvipsell_down")) {
			deptvipdatasql += " order by t.sqvipsell DESC";
		}else if(sort.equals("hbvipsell_up")) {
			deptvipdatasql += " order by hbvipsell ";
		}else if(sort.equals("hbvipsell_down")) {
			deptvipdatasql += " order by hbvipsell DESC";
		}else if(sort.equals("sqRealMoney_up")) {
			deptvipdatasql += " order by t.sqRealMoney ";
		}else if(sort.equals("sqRealMoney_down")) {
			deptvipdatasql += " order by t.sqRealMoney DESC";
		}else if(sort.equals("hbRealMoney_up")) {
			deptvipdatasql += " order by hbRealMoney ";
		}else if(sort.equals("hbRealMoney_down")) {
			deptvipdatasql += " order by hbRealMoney DESC";
		}else if(sort.equals("sqvipmoney_up")) {
			deptvipdatasql += " order by t.sqvipmoney ";
		}else if(sort.equals("sqvipmoney_down")) {
			deptvipdatasql += " order by t.sqvipmoney DESC";
		}else if(sort.equals("hbvipmoney_up")) {
			deptvipdatasql += " order by hbvipmoney ";
		}else if(sort.equals("hbvipmoney_down")) {
			deptvipdatasql += " order by hbvipmoney DESC";
		}
		// Each row is one department that has report rows in any of the three months.
		List<HashMap<String, Object>> m = baseMapper.sqlStr(deptvipdatasql);


		//合计
		double totalvipnumsum =0;
		double addvipnumsum =0;
		double vipsellsum=0;
		double RealMoneysum=0;
		double vipmoneysum=0;

		double tqaddvipnum=0;
		double tqvipsellsum=0;
		double tqRealMoneysum=0;
		double tqvipmoneysum=0;
		double sqaddvipnumsum=0;
		double sqvipsellsum=0;
		double sqRealMoneysum=0;
		double sqvipmoneysum=0;
		List<HashMap<String,Object>> sumlist=new ArrayList<>();
		HashMap<String,Object> summap=new HashMap<>();
		// Every row must have all thirteen listed columns non-null. The conditional sums in the
		// SQL yield 0 rather than null for a month with no data.
		for(int i=0;i<m.size();i++) {
			totalvipnumsum +=Double.parseDouble(m.get(i).get("TotalVipNum").toString());
			addvipnumsum +=Double.parseDouble(m.get(i).get("AddVipNum").toString());
			vipsellsum +=Double.parseDouble(m.get(i).get("VipSell").toString());
			RealMoneysum +=Double.parseDouble(m.get(i).get("RealMoney").toString());
			vipmoneysum +=Double.parseDouble(m.get(i).get("VipMoney").toString());

			tqaddvipnum +=Double.parseDouble(m.get(i).get("tqAddVipNum").toString());

			tqvipsellsum +=Double.parseDouble(m.get(i).get("tqVipSell").toString());
			tqRealMoneysum +=Double.parseDouble(m.get(i).get("tqRealMoney").toString());
			tqvipmoneysum +=Double.parseDouble(m.get(i).get("tqVipMoney").toString());

			sqaddvipnumsum +=Double.parseDouble(m.get(i).get("sqAddVipNum").toString());
			sqvipsellsum +=Double.parseDouble(m.get(i).get("sqVipSell").toString());
			sqRealMoneysum +=Double.parseDouble(m.get(i).get("sqRealMoney").toString());
			sqvipmoneysum +=Double.parseDouble(m.get(i).get("sqVipMoney").toString());
			summap.put("totalvipnumsum", totalvipnumsum);
			summap.put("addvipnumsum", addvipnumsum);
			summap.put("vipsellsum",vipsellsum);
			summap.put("RealMoneysum", RealMoneysum);
			summap.put("vipmoneysum", vipmoneysum);

			summap.put("tqaddvipnum", tqaddvipnum);
			summap.put("tqvipsellsum", tqvipsellsum);
			summap.put("tqRealMoneysum", tqRealMoneysum);

			summap.put("tqvipmoneysum", tqvipmoneysum);

			summap.put("sqaddvipnumsum", sqaddvipnumsum);
			summap.put("sqvipsellsum", sqvipsellsum);
			summap.put("sqRealMoneysum", sqRealMoneysum);
			summap.put("sqvipmoneysum", sqvipmoneysum);
			sumlist.add(summap);
		}
		map.put("list",m);
		map.put("sumlist", sumlist);
		return map;
	}


	/**
	 * Assembles the RFM page: the 5x5 recency and purchase grid from dealWithForRFM, purchase
	 * count buckets for recently registered members and for all members, the total and recent
	 * member counts, and member counts per label of type 3. Every query is filtered by department
	 * through addCondition without dates, so no order window applies.
	 */
	@Override
	public HashMap<String, Object> getRfmVipData(String channels, String address, String department,String day) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// day defaults to -1. It is trimmed and parsed to normalize it, so " 07 " becomes 7, and a
		// non-numeric value throws NumberFormatException.
		if(day==null || day.isEmpty()){
			day = "-1";
		}
		day = String.valueOf(Integer.parseInt(day.trim()));
		// rfm
		String vipSql = "select BuyTimes,LastPurchasedDate from vip a ";
		vipSql = addCondition(vipSql, channels, address, department, "", "", "", "", "");
		// BuyTimes and LastPurchasedDate for every filtered member go to dealWithForRFM, and its
		// rfm1 to rfm5 lists are merged into the result.
		HashMap<String, Object> rfmMap = dealWithForRFM(baseMapper.sqlStr(vipSql));
		map.putAll(rfmMap);

		//新增会员
		String newvipsql="select '0次' as name, COUNT(*) as num from vip a ";
		newvipsql = addCondition(newvipsql, channels, address, department, "", "", "", "", "");
		// datediff in days from BeginDate to now must be at most day. Day 7 keeps members
		// registered within the last seven calendar days, today included. With the default -1,
		// only a BeginDate later than today qualifies.
		newvipsql += " and datediff(day,a.BeginDate,getdate()) <="+day +" and  isnull(a.BuyTimes,0)=0";
		newvipsql += " UNION ALL select '1次' as name,COUNT(*) as num from vip a ";
		// addCondition appends to the end of the whole string, which at this point ends with the
		// newest from vip a. Its joins and WHERE therefore land in the newest UNION ALL branch.
		newvipsql = addCondition(newvipsql, channels, address, department, "", "", "", "", "");
		newvipsql += " and datediff(day,a.BeginDate,getdate()) <="+day+" and  isnull(a.BuyTimes,0)=1";
	
		newvipsql += " UNION ALL select '2次' as name,COUNT(*) as num from vip a ";
		newvipsql = addCondition(newvipsql, channels, address, department, "", "", "", "", "");
		newvipsql += " and datediff(day,a.BeginDate,getdate()) <="+day+" and  isnull(a.BuyTimes,0)=2";

		newvipsql += " UNION ALL select '>=3次' as name,COUNT(*) as num from vip a ";
		newvipsql = addCondition(newvipsql, channels, address, department, "", "", "", "", "");
		// The >=3 bucket compares BuyTimes directly, so a null count never lands there. The 0
		// bucket treats null as 0.
		newvipsql += " and datediff(day,a.BeginDate,getdate()) <="+day+" and  a.BuyTimes>=3";
		List<LinkedHashMap<String, Object>> newvipdate = vipMapper.getRegentData(newvipsql);
		map.put("newvipdate", newvipdate);
		//会员总数品牌购买次数
		String sql="select '0次' as name, COUNT(*) as num from vip a  ";
		sql = addCondition(sql, channels, address, department, "", "", "", "", "");
		// In this all-member breakdown only the 0 bucket applies isnull. Buckets 1 and 2 compare
		// BuyTimes directly and so skip nulls.
		sql +=" and  isnull(a.BuyTimes,0)=0 UNION ALL select '1次' as name,COUNT(*) as num from vip a ";
		sql = addCondition(sql, channels, address, department, "", "", "", "", "");
		sql +="   and  a.BuyTimes=1"
		+" UNION ALL select '2次' as name,COUNT(*) as num from vip a ";
		sql = addCondition(sql, channels, address, department, "", "", "", "", "");
		sql +=" and  a.BuyTimes=2";
		sql +=" UNION ALL select '>=3次' as name,COUNT(*) as num from vip a   ";
		sql = addCondition(sql, channels, address, department, "", "", "", "", "");
		sql += " and  a.BuyTimes>=3";
		List<LinkedHashMap<String, Object>> vipdate = vipMapper.getRegentData(sql);
		map.put("vipdate", vipdate);
		sql = "select count(*)  from vip a ";
		sql = addCondition(sql, channels, address, department, "", "", "", "", "");
		// selectVipsNum receives the finished SQL text and its single count is stored under
		// vipCount.
		int vipCount = vipMapper.selectVipsNum(sql);
		map.put("vipCount", vipCount); 
		//新增会员
		sql = "select count(*) from vip a ";
		sql = addCondition(sql, channels, address, department, "", "", "", "", "");
		sql += " and datediff(day,a.BeginDate,getdate()) <="+day;
		int num = vipMapper.selectVipsNum(sql);
		map.put("num", num);
		// Starting from W_Label with left joins keeps labels that have no members. Each joined row
		// counts 1 only when a member link exists.
		StringBuffer sbsql = new StringBuffer("select l.LabelName as name,sum(case when  b.VIPID IS NULL then 0 else 1 end) as num,l.ShowIndex from W_Label l ");
		sbsql.append(" left join W_vipLabel b on l.LabelID=b.LabelID left join VIP a on b.VIPID=a.VIPID  ");
		// The StringBuffer overload adds a left join to Department and its WHERE; the label type
		// condition is appended after it.
		String rfmsql = addCondition(sbsql, channels, address, department);
		rfmsql +=" and l.LabelType=3 group by l.LabelName ,l.ShowIndex ";
	 	List<LinkedHashMap<String, Object>> rfmdate = vipMapper.getRegentData(rfmsql);
		map.put("rfmdate", rfmdate);
		return map;
	}



	/**
	 * Variant of the filter builder that appends to the given StringBuffer in place and returns
	 * its text, so the caller's buffer changes too. It left-joins Department when any filter is
	 * set, always adds where 1=1, and adds no date or member type conditions. Arguments must not
	 * be null, as they are compared with equals after escaping.
	 */
	public String addCondition(StringBuffer sql, String channels, String address, String department) {
		channels = escapeSql(channels);
		address = escapeSql(address);
		department = escapeSql(department);
		String channelsStr = "";
		String addrStr = "";
		String deptStr = "";
		// A left join is used here, so rows whose department is missing stay in the result when no
		// filter is given.
		if (!channels.equals("") || !address.equals("") || !department.equals("")) {
			sql.append("left join Department d on a.departmentid=d.DepartmentID  ");
		}
		sql.append(" where 1=1 ");
		if (StringUtils.isNotBlank(channels)) {
			String[] channelsL = channels.split(",");
			for (int i = 0; i < channelsL.length; i++) {
				channelsStr += ",'" + channelsL[i] + "'";
			}
			channelsStr = channelsStr.substring(1);
			sql.append( " and d.DepartmentTypeID in (" + channelsStr + ")");
		}
		if (StringUtils.isNotBlank(address)) {
			String[] addrL = address.split(",");
			for (int i = 0; i < addrL.length; i++) {
				addrStr += ",'" + addrL[i] + "'";
			}
			addrStr = addrStr.substring(1);
			sql.append( " and d.DistrictID in (" + addrStr + ")");
		}
		if (StringUtils.isNotBlank(department)) {
			String[] deptL = department.split(",");
			for (int i = 0; i < deptL.length; i++) {
				deptStr += ",'" + deptL[i] + "'";
			}
			deptStr = deptStr.substring(1);
			sql.append( " and d.DepartmentID in (" + deptStr + ")");
		}
		return sql.toString();
	}

	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal; for example ab'c
	 * becomes ab''c. Null is returned as null, so callers that then call equals on the result
	 * still need a non-null input.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
