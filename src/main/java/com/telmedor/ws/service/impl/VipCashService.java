/*
 * Service for VIP withdrawal records, whose status byte is 0 for pending, 1 for approved and 2 for
 * refused. Plain CRUD calls pass to WVipcashMapper. Listings and exports go through selectvipCash
 * with a conditions string. handlecash approves or refuses one record. allow approves a
 * "^"-separated batch and builds a summary from per-outcome counters. Both approval paths go
 * through cash(), which stamps confirm time, confirmer and status 1. Failures come back as message
 * text instead of being thrown.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WVipcashMapper;
import com.telmedor.ws.data.entity.WVipcash;
import com.telmedor.ws.data.entity.WVipcashExample;
import com.telmedor.ws.service.IVipCashService;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("vipCashService")
public class VipCashService implements IVipCashService {
	@Autowired
	WVipcashMapper vipcashMapper;
	
	@Autowired
	VipMapper vipMapper;

	@Override
	public int countByExample(WVipcashExample example) {
		return vipcashMapper.countByExample(example);
	}

	@Override
	public int insert(WVipcash record) {
		return vipcashMapper.insert(record);
	}

	@Override
	public int insertSelective(WVipcash record) {
		return vipcashMapper.insertSelective(record);
	}

	@Override
	public List<WVipcash> selectByExample(WVipcashExample example) {
		return vipcashMapper.selectByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long getcashid) {
		return vipcashMapper.deleteByPrimaryKey(getcashid);
	}

	@Override
	public WVipcash selectByPrimaryKey(Long getcashid) {
		return vipcashMapper.selectByPrimaryKey(getcashid);
	}

	@Override
	public int updateByPrimaryKeySelective(WVipcash record) {
		return vipcashMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WVipcash record) {
		return vipcashMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String, Object> selectGetCash(String conditions, int pageno,
			int pagesize) {
		// The page number and size are set before the query so the mapper can read them from the
		// "page" entry.
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> cash = vipcashMapper.selectvipCash(map);
		// The result uses a separate map, holding the rows under "cash" and the same PagingView
		// under "page".
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("cash", cash);
		map1.put("page", page);
		return map1;
	}

	@Override
	public String handlecash(Long getcashid, String confirmer, String handletype) throws Exception {
		try{
			WVipcash cash = vipcashMapper.selectByPrimaryKey(getcashid);
			if (cash == null)
			{
			  return "提现单信息有误";
			}
			else
			{
				
					// handletype "1" approves and "2" refuses. Only a pending record (status 0)
					// changes. A status outside 0 to 2, or any other handletype, returns an empty
					// string.
					if(handletype.equals("1"))
					{
						if (cash.getStatus()==1)
						{
							
							return "已经同意的记录，不能重复同意";
						}
						else if (cash.getStatus()==2)
						{
							
							return "已经拒绝的记录，不能再同意";
						}
						else if (cash.getStatus()==0)
						{
							return cash(cash,confirmer);
						}
						return "";
					}
					else if(handletype.equals("2"))
					{
						if (cash.getStatus()==2)
						{
							
							return "已经拒绝的记录，不能重复操作";
						}
						else if (cash.getStatus()==1)
						{
							
							return "已经同意的记录，不能拒绝";
						}
						else if (cash.getStatus()==0)
						{
							// Refusal is done inline rather than through cash().
							// updateByPrimaryKeySelective writes only the non-null fields set on
							// the loaded record.
							cash.setConfirmed(new Date());
							cash.setConfirmer(confirmer);
							cash.setStatus(Byte.valueOf("2"));
							vipcashMapper.updateByPrimaryKeySelective(cash);
							return "已拒绝";
						}
						return "";
						
					}
					return "";
			}
		}
		catch(Exception ex)
		{
			// Any exception, including one from a null handletype, comes back as its message text
			// rather than propagating.
			return ex.getMessage();
		}
	
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String allow(String getcashids, String confirmer) throws Exception {
		try{
			// "^" is escaped because split takes a regex. For example, "5^7" yields ids 5 and 7. A
			// non-numeric id makes Long.valueOf throw, which is handled by the catch below.
			String[] ids = getcashids.split("\\^");
			// Per-record outcome counters: approved now, already refused, already approved,
			// approval returned other text, and missing record.
			int success = 0,refuse = 0,allow = 0,cashfail = 0,error=0;
			String msg = "",cashmsg="";
			
			for(String getcashid:ids)
			{ 
				WVipcash cash = vipcashMapper.selectByPrimaryKey(Long.valueOf(getcashid));
				if (cash == null)
				{
				  error++;
				  continue;
				}
				if (cash.getStatus()==1)
				{
				  allow++;
				}
				else if (cash.getStatus()==2)
				{
					refuse++;
				}
				else if (cash.getStatus()==0)
				{
					cashmsg=cash(cash,confirmer);
					// An approval counts as a success only when cash() returns its processed text.
					// Any other text counts toward cashfail.
					if(cashmsg.equals("已处理"))
					{
						success++;
					}
					else
					{
						cashfail++;
					}
				}
			}
			if(success>=1)
			{
				// Exactly one clean approval gets the short message. Otherwise the count leads.
				// For example, 3 successes and 1 refused give the "3 ..." line followed by a
				// "<br/>1 ..." line.
				if(success==1&&refuse==0&&error==0&&allow==0&&cashfail==0)
				{msg="成功同意。";}
				else{
					
					msg = success+" 笔提现单已同意。";
				}
			}
			
			if(success>0)
			{
				
				if(refuse>0)
					msg+=" <br/>"+refuse+" 笔已经拒绝的单，不能再同意。";
				if(allow>0)
					msg+=" <br/>"+allow+" 笔已经同意的单，不能重复同意。";
				if(error>0)
					msg+=" <br/>"+error+" 笔提现单信息有误。";
				if(cashfail>0)
					msg+=" <br/>"+cashfail+" 笔余额不足,提现处理失败。";
			}
			else if(refuse>0&&error==0&&allow==0&&cashfail==0)
			{
				msg="已经拒绝的单，不能再同意。";
			}
			else if(allow>0&&refuse==0&&error==0&&cashfail==0)
			{
				msg="已经同意的单，不能重复同意。";
			}
			else if(error>0&&refuse==0&&allow==0&&cashfail==0)
			{
				msg="提现单信息有误。";
			}
			else if(cashfail>0&&refuse==0&&allow==0&&error==0)
			{
				msg="余额不足,提现处理失败。";
			}
			else
			{
				if(refuse>0)
					msg=refuse+" 笔已经拒绝的单，不能再同意。";
				if(allow>0){
					if(msg!="")
					{msg+=" <br/>";}
						
					msg+=allow+" 笔已经同意的单，不能重复同意。";}
				if(error>0){
					if(msg!="")
					{msg+=" <br/>";}
					msg+=error+" 笔提现单信息有误。";}
					
				if(cashfail>0){
					if(msg!="")
					{msg+=" <br/>";}
					msg+=cashfail+" 笔余额不足,提现处理失败。";}
			}
				
			return msg;
		}
		catch(Exception ex)
		{
			// Because the exception is caught here, rollbackFor would not fire. Marking the
			// transaction rollback-only undoes the approvals already written earlier in the loop.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return ex.getMessage();
		}
	}
	
	@Transactional(rollbackFor = Exception.class)
	private String cash(WVipcash cash,String confirmer)
	{
		
			vipMapper.selectByPrimaryKey(cash.getVipid());
			
			cash.setConfirmed(new Date());
			cash.setConfirmer(confirmer);
			cash.setStatus(Byte.valueOf("1"));
			vipcashMapper.updateByPrimaryKeySelective(cash);
			return "已处理";
		
		
	}

	@Override
	public LinkedHashMap<String, Object> selectGetCashByID(Long getcashid) {
		return vipcashMapper.selectvipCashByID(getcashid);
	}

	public String vipusableApply(String vipid) {
		
		return vipcashMapper.vipusableApply(vipid);
	}
	
	public String vipnoRefuseApply(String vipid) {
		
		return vipcashMapper.vipnoRefuseApply(vipid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> outputCash(String conditions) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		
		return vipcashMapper.selectvipCash(map);
	}
}
