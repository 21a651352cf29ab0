/*
 * Handles withdrawal requests. Plain CRUD and queries go straight to WGetcashMapper, while
 * handlecash and allow move a request out of status 0. Approval goes through the private cash
 * method, which runs in one TransactionTemplate transaction: it checks the distributer's current
 * rebate, moves the amount from currrebate to outrebate, and marks the request status 1 with the
 * confirmer and the time. Refusal only stamps the request with status 2 and leaves every balance
 * alone. Both entry points are synchronized on the service instance, and they return any
 * exception's message instead of throwing it.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WGetcashMapper;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WGetcash;
import com.telmedor.ws.data.entity.WGetcashExample;
import com.telmedor.ws.service.IWGetcashService;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Service("WGetcashService")
public class WGetcashService implements IWGetcashService {
		
	@Autowired
	WGetcashMapper wGetcashMapper;
	@Autowired
	WDistributerMapper distributerMapper;
	/**
	 * Used only by cash(), which builds a new TransactionTemplate from it for each approval.
	 */
	@Autowired
	PlatformTransactionManager transactionManager;

	@Override
	public int countByExample(WGetcashExample example) {
		return wGetcashMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long getcashid) {
		return wGetcashMapper.deleteByPrimaryKey(getcashid);
	}

	@Override
	public int insert(WGetcash record) {
		return wGetcashMapper.insert(record);
	}

	@Override
	public int insertSelective(WGetcash record) {
		return wGetcashMapper.insertSelective(record);
	}

	@Override
	public List<WGetcash> selectByExample(WGetcashExample example) {
		return wGetcashMapper.selectByExample(example);
	}

	@Override
	public WGetcash selectByPrimaryKey(Long getcashid) {
		return wGetcashMapper.selectByPrimaryKey(getcashid);
	}

	@Override
	public int updateByPrimaryKeySelective(WGetcash record) {
		return wGetcashMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGetcash record) {
		return wGetcashMapper.updateByPrimaryKey(record);
	}
	
	
	public String usableApply(String vipid){
		return wGetcashMapper.usableApply(vipid);
	}
	
	public String noRefuseApply(String vipid){
		return wGetcashMapper.noRefuseApply(vipid);
	}
	
	public Double exceptionApply(String receiveTime, String nowTime, String vipid){
		return wGetcashMapper.exceptionApply(receiveTime, nowTime, vipid);
	}
	
	public String applyWithdraw(){
		return null;
	}

	@Override
	public HashMap<String, Object> selectGetCash(String conditions, int pageno, int pagesize) {
		// The PagingView built from pageno and pagesize is passed to the mapper under "page", next
		// to the raw conditions string. The same instance is returned beside the rows, so any
		// values the mapper sets on it reach the caller.
		PagingView page=new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map=new HashMap<String,Object>();
		map.put("conditions", conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> cash=wGetcashMapper.selectGetCash(map);
		HashMap<String, Object> map1=new HashMap<String,Object>();
		map1.put("cash", cash);
		map1.put("page", page);
		return map1;
	}

	@Override
	public synchronized String handlecash(Long getcashid, String confirmer,String handletype) throws Exception {
		try{
			WGetcash cash=wGetcashMapper.selectByPrimaryKey(getcashid);
			if(cash==null){
				return "提现单信息有误";
			}
			if(handletype.equals("1")){
				if(cash.getStatus()==1){
					return "已经处理的记录，不能重复操作";
				}else if(cash.getStatus()==2){
					return "已经拒绝的记录，不能再同意";
				}else if(cash.getStatus()==0){
					return cash(cash,confirmer);
				}else{
					return "";
				}
			}else if(handletype.equals("2")){				
				if(cash.getStatus()==2){
					return "已经拒绝的记录，不能重复操作";
				}else if(cash.getStatus()==1){
					return "已经处理的记录，不能拒绝";
				}else if(cash.getStatus()==0){
					cash.setConfirmed(new Date());
					cash.setConfirmer(confirmer);
					cash.setStatus(Byte.valueOf("2"));
					wGetcashMapper.updateByPrimaryKeySelective(cash);
					return "已拒绝";
				}else{
					return "";
				}
			}
			return "";
		}catch (Exception ex){
			return ex.getMessage();
		}
	}

	@Override
	public synchronized String allow(String getcashids, String confirmer) throws Exception {
		try{
			// ids are separated by '^'
			String[] ids=getcashids.split("\\^");
			int success=0;
			int fail=0;
			// fail counts missing requests, failAgreed already approved, failRefused already
			// refused, and failBalance too little balance. A status outside 0..2 is counted nowhere.
			int failAgreed=0;
			int failRefused=0;
			int failBalance=0;
			WGetcash cash;
			String cashmsg="";
			for(String getcashid:ids){
				cash=wGetcashMapper.selectByPrimaryKey(Long.valueOf(getcashid));
				if(cash==null){
					fail++;
					continue;
				}
				if(cash.getStatus()==1){
					failAgreed++;
				}else if(cash.getStatus()==2){
					failRefused++;
				}else if(cash.getStatus()==0){
					cashmsg=cash(cash,confirmer);
					// Any text other than the success marker from cash() counts as a balance
					// failure, so the two strings must stay in step.
					if(!cashmsg.equals("已处理")){
						failBalance++;
					}else {
						success++;
					}
				}				
			}
			String msg="";
			// With exactly one success and no failures the message has no count. Otherwise it
			// starts with the number approved; for example, success 2 and failRefused 1 give the
			// count line, then " <br/>" and the refused line.
			if(success>=1){
				if(success==1&&failRefused==0&&fail==0&&failAgreed==0&&failBalance==0){
					msg="成功同意。";
				}else{
					msg=String.valueOf(success)+" 笔提现单已同意。";
				}
			}
			if(success>0){
				if(failRefused>0){
					msg=msg+" <br/>"+String.valueOf(failRefused)+" 笔已经拒绝的单，不能再同意。";
				}
				if(failAgreed>0){
					msg=msg+" <br/>"+String.valueOf(failAgreed)+" 笔已经同意的单，不能重复同意。";
				}
				if(fail>0){
					msg=msg+" <br/>"+String.valueOf(fail)+" 笔提现单信息有误。";
				}
				if(failBalance>0){
					msg=msg+" <br/>"+String.valueOf(failBalance)+" 笔余额不足,提现处理失败。";
				}
			}else{
				// With no success, a single failure category gives a message without a count. Two
				// or more categories fall to the last branch, which joins each count with "
				// <br/>". If every status was outside 0..2, all counts are zero and the empty
				// string is returned.
				if(failRefused>0&&fail==0&&failAgreed==0&&failBalance==0){
					msg="已经拒绝的单，不能再同意。";
				}else if(failAgreed>0&&failRefused==0&&fail==0&&failBalance==0){
					msg="已经同意的单，不能重复同意。";
				}else if(fail>0&&failRefused==0&&failAgreed==0&&failBalance==0){
					msg="提现单信息有误。";
				}else if(failBalance>0&&failRefused==0&&failAgreed==0&&fail==0){
					msg="余额不足,提现处理失败。";
				}else{
					if(failRefused>0){
						msg=String.valueOf(failRefused)+" 笔已经拒绝的单，不能再同意。";
					}
					if(failAgreed>0){
						// msg is still the original empty literal until a part is appended, so
						// this reference test tells whether a separator is needed.
						if(msg!=""){
							msg=msg+" <br/>";
						}
						msg=msg+String.valueOf(failAgreed)+" 笔已经同意的单，不能重复同意。";
					}
					if(fail>0){
						if(msg!=""){
							msg=msg+" <br/>";
						}
						msg=msg+String.valueOf(fail)+" 笔提现单信息有误。";
					}
					if(failBalance>0){
						if(msg!=""){
							msg=msg+" <br/>";
						}
						msg=msg+String.valueOf(failBalance)+" 笔余额不足,提现处理失败。";
					}
				}
			}
			return msg;
		}catch (Exception ex){
			return ex.getMessage();
		}
	}

	@Transactional(rollbackFor=Exception.class)
	private String cash(final WGetcash cash,final String confirmer){
		return new TransactionTemplate(transactionManager).execute(new TransactionCallback<String>(){
			@Override
			public String doInTransaction(TransactionStatus status){
				// The distributer is found by the request's vipid. If no row exists, the next line
				// throws; the transaction rolls back and the caller's catch returns the message.
				WDistributer distributer=distributerMapper.selectByPrimaryKey(cash.getVipid());
				if(distributer.getCurrrebate().compareTo(cash.getCashnum())>=0){
					distributer.setCurrrebate(distributer.getCurrrebate().subtract(cash.getCashnum()));
					distributer.setOutrebate(distributer.getOutrebate().add(cash.getCashnum()));
					distributerMapper.updateByPrimaryKeySelective(distributer);
					cash.setConfirmed(new Date());
					cash.setConfirmer(confirmer);
					cash.setStatus(Byte.valueOf("1"));
					wGetcashMapper.updateByPrimaryKeySelective(cash);
					return "已处理";
				}else{
					return "余额不足,提现处理失败";
				}
			}
		});
	}
	
	@Override
	public LinkedHashMap<String, Object> selectGetCashByID(Long getcashid) {
		return wGetcashMapper.selectGetCashByID(getcashid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> outputCash(String conditions) {
		HashMap<String, Object> map=new HashMap<String,Object>();
		map.put("conditions", conditions);
		return wGetcashMapper.selectGetCash(map);
	}


}
