/*
 * Service bean for WLabel labels. It wraps the mapper's CRUD with evictions from the myCache
 * Spring cache, reorders labels by show index from a compact string, and runs a batch job that
 * reassigns VIP labels from purchase history through a raw T-SQL statement. Per-label cache keys
 * take the form 'labelid' plus the id; several list queries clear the whole cache instead.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WLabelMapper;
import com.telmedor.ws.data.dao.WViplabelMapper;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.service.IWLabelService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;

@Service("labelService")
public class WLabelService implements IWLabelService {
	/**
	 * The label mapper serves almost every method; the VIP-label mapper is used only by the batch
	 * task.
	 */
	@Autowired
	WLabelMapper labelMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	WViplabelMapper wViplabelMapper;
	@Override
	public int countByExample(WLabelExample example) {
		return labelMapper.countByExample(example);
	}
	/**
	 * After a successful call, the entry keyed 'labelid' plus the id is removed, e.g. 'labelid7'
	 * for id 7; if the delete throws, nothing is evicted.
	 */
	@CacheEvict(value="myCache",key="'labelid'+#labelid")
	@Override
	public int deleteByPrimaryKey(Integer labelid) {
		return labelMapper.deleteByPrimaryKey(labelid);
	}
	@CacheEvict(value="myCache",key="'labelid'+#record.getLabelid()")
	@Override
	public int insert(WLabel record) {
		return labelMapper.insert(record);
	}
	@CacheEvict(value="myCache",key="'labelid'+#record.getLabelid()")
	@Override
	public int insertSelective(WLabel record) {
		return labelMapper.insertSelective(record);
	}
	@Override
	public List<WLabel> selectByExample(WLabelExample example) {
		return labelMapper.selectByExample(example);
	}
	/**
	 * A read that also evicts: each lookup removes that id's 'labelid' entry after returning, and
	 * the result itself is not cached here.
	 */
	@CacheEvict(value="myCache",key="'labelid'+#labelid")
	@Override
	public WLabel selectByPrimaryKey(Integer labelid) {
		return labelMapper.selectByPrimaryKey(labelid);
	}
	@CacheEvict(value="myCache",key="'labelid'+#record.getLabelid()")
	@Override
	public int updateByPrimaryKeySelective(WLabel record) {
		return labelMapper.updateByPrimaryKeySelective(record);
	}
	@CacheEvict(value="myCache",key="'labelid'+#record.getLabelid()")
	@Override
	public int updateByPrimaryKey(WLabel record) {
		return labelMapper.updateByPrimaryKey(record);
	}
	/**
	 * Clears every entry of myCache after the query returns, not only the label-id keys.
	 */
	@CacheEvict(value="myCache",allEntries=true)
	@Override
	public List<LinkedHashMap<String, Object>> selectlabel(
			Byte labeltype) {
		return labelMapper.selectlabel(labeltype);
	}
	@CacheEvict(value="myCache",allEntries=true)
	@Override
	public List<LinkedHashMap<String, Object>> noSelectLabel(
			List<String> param) {
		return labelMapper.noSelectLabel(param);
	}

	@Override
	public void updateVIPLabelTask() {
		try {
			// The mapper's delotherlabel call runs first, then the generated statement inserts new
			// assignments into W_VipLabel.
			wViplabelMapper.delotherlabel();
			// assigns each VIP the matching type-3 label with the lowest ShowIndex, based on days since last purchase, purchase count and amount
			String paramSQL = "with tb as (select a.vipid,case when a.LastPurchasedDate is null then 0 else Datediff(d,a.LastPurchasedDate,getdate()) end as Lastdays,isnull(a.PurchasedAmount,0) as PurchasedAmount,isnull(a.BuyTimes,0) as BuyTimes from VIP a (nolock) ) " +
					"select vipid, LabelID,ShowIndex into #viplb from (select tb.vipid,l.LabelID,l.ShowIndex from tb cross join W_Label l " +
					"where (l.MinLastBuy is not null and l.MaxLastBuy is not null and l.MinBuyNum is not null and l.MaxBuyNum is not null and l.MinBuyMoney is not null and l.MaxBuyMoney is not null and tb.Lastdays>=l.MinLastBuy and tb.Lastdays <= l.MaxLastBuy and tb.BuyTimes>=l.MinBuyNum and tb.BuyTimes <= l.MaxBuyNum and tb.PurchasedAmount>=l.MinBuyMoney and tb.PurchasedAmount <= l.MaxBuyMoney) or" +
					" (l.MinLastBuy is not null and l.MaxLastBuy is not null and l.MinBuyNum is not null and l.MaxBuyNum is not null and (l.MinBuyMoney is null or l.MaxBuyMoney is null) and tb.Lastdays>=l.MinLastBuy and tb.Lastdays <= l.MaxLastBuy and tb.BuyTimes>=l.MinBuyNum and tb.BuyTimes <= l.MaxBuyNum) or" +
					" (l.MinLastBuy is not null and l.MaxLastBuy is not null and (l.MinBuyNum is null or l.MaxBuyNum is null ) and l.MinBuyMoney is not null and l.MaxBuyMoney is not null and tb.Lastdays>=l.MinLastBuy and tb.Lastdays <= l.MaxLastBuy and tb.PurchasedAmount>=l.MinBuyMoney and tb.PurchasedAmount <= l.MaxBuyMoney) or" +
					" ((l.MinLastBuy is null or l.MaxLastBuy is null) and l.MinBuyNum is not null and l.MaxBuyNum is not null and l.MinBuyMoney is not null and l.MaxBuyMoney is not null and tb.BuyTimes>=l.MinBuyNum and tb.BuyTimes <= l.MaxBuyNum and tb.PurchasedAmount>=l.MinBuyMoney and tb.PurchasedAmount <= l.MaxBuyMoney) or" +
					" ((l.MinLastBuy is null or l.MaxLastBuy is null) and (l.MinBuyNum is null or l.MaxBuyNum is null ) and l.MinBuyMoney is not null and l.MaxBuyMoney is not null and tb.PurchasedAmount>=l.MinBuyMoney and tb.PurchasedAmount <= l.MaxBuyMoney) or" +
					" ((l.MinLastBuy is null or l.MaxLastBuy is null ) and (l.MinBuyMoney is null or l.MaxBuyMoney is null) and l.MinBuyNum is not null and l.MaxBuyNum is not null\tand tb.BuyTimes>=l.MinBuyNum and tb.BuyTimes <= l.MaxBuyNum) or" +
					" (l.MinLastBuy is not null and l.MaxLastBuy is not null and (l.MinBuyNum is null or l.MaxBuyNum is null) and (l.MinBuyMoney is null or l.MaxBuyMoney is null) and tb.Lastdays>=l.MinLastBuy and tb.Lastdays <= l.MaxLastBuy) and l.LabelType=3 " +
					") yy insert into W_VipLabel (vipid,labelid) select distinct t.VIPID,(select top 1 b.LabelID from #viplb b where b.VIPID=t.VIPID order by b.ShowIndex) as labelid from #viplb t drop table #viplb";
			// In the statement, a VIP with no last purchase date counts as 0 days, and a null
			// amount or count counts as 0. A label matches when the VIP falls inclusively inside
			// each of the label's ranges that has both min and max set, so a label with no
			// complete range matches no VIP. E.g. 30 days, 5 purchases and 800 spent match a label
			// with days 0–60, count 3–10 and no money bounds. The SQL Server temp table #viplb is
			// created, read and dropped within this one statement.
			wViplabelMapper.updateVIPLabelTask(paramSQL);
		} catch (Exception e) {
			// A failure in either mapper call is only printed, so the task returns normally and
			// the caller cannot tell that it failed.
			e.printStackTrace();
		}
	}
	@Override
	public void adjustShowset(String showses) throws Exception {
		// A null argument throws NullPointerException here; an empty string leaves every label
		// unchanged.
		if(showses.equals("")){
			return;
		}
		// entries are "labelid:showindex" separated by spaces; ids containing "new" are skipped
		String[] showset = showses.split(" ");
		// E.g. "12:1 new3:2 15:3" sets label 12 to index 1 and label 15 to index 3 and skips new3.
		// An entry without a colon, or with a non-numeric index or id, throws before any lookup is
		// made for it.
		for(String s : showset){
			String labelid = s.split(":")[0];
			Short showindex = Short.valueOf(s.split(":")[1]);
			
			if(labelid.indexOf("new") <= -1){
				WLabel wLabel = labelMapper.selectByPrimaryKey(Integer.valueOf(labelid));
				// An unknown id stops the loop with a checked exception; entries before it have
				// already been sent to the mapper.
				if(wLabel == null){
					throw new Exception("提交信息有误，调整失败！");
				}
				wLabel.setShowindex(showindex);
				labelMapper.updateByPrimaryKeySelective(wLabel);
			}
		}
		
	}
	@Override
	public List<LinkedHashMap<String, Object>> getAllLabel() {
		return labelMapper.getAllLabel();
	}
	@Override
	public int getlabeltypecountbygrouplabelid(String grouplabelid) {
		return labelMapper.getlabeltypecountbygrouplabelid(grouplabelid);
	}
	/**
	 * Like the other list queries, clears all of myCache after returning.
	 */
	@CacheEvict(value="myCache",allEntries=true)
	@Override
	public List<LinkedHashMap<String, Object>> selectlabelByQtid(Integer qtid) {
		return labelMapper.selectlabelByQtid(qtid);
	}

}
