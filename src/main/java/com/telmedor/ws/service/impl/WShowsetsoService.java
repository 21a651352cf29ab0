package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WMicroformMapper;
import com.telmedor.ws.data.dao.WShowsetdtlsoMapper;
import com.telmedor.ws.data.dao.WShowsetlinesoMapper;
import com.telmedor.ws.data.dao.WShowsetsoMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WShowsetdtlso;
import com.telmedor.ws.data.entity.WShowsetdtlsoExample;
import com.telmedor.ws.data.entity.WShowsetdtlsoKey;
import com.telmedor.ws.data.entity.WShowsetlineso;
import com.telmedor.ws.data.entity.WShowsetlinesoExample;
import com.telmedor.ws.data.entity.WShowsetso;
import com.telmedor.ws.data.entity.WShowsetsoExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWShowsetsoService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WShowsetSo")
public class WShowsetsoService implements IWShowsetsoService
{
	@Autowired
	IWConfigService  iConfigService;
    @Autowired
    WShowsetsoMapper      wShowsetsoMapper;
    @Autowired
    DBUtil                dbutil;
    @Autowired
    WShowsetlinesoMapper  linemMapper;
    @Autowired
    WShowsetdtlsoMapper   dtlMapper;
    @Autowired
    WMicroformMapper      microformMapper;

    /**
     * Concrete WShowsetService bean, used by microPage to post-process the rows it loads.
     */
    @Autowired
    WShowsetService   showsetService;
    
    /**
     * The methods from here down to updateByPrimaryKey pass their arguments unchanged to the
     * show-set mapper. By the MyBatis Generator convention their names follow, the Selective
     * variants write only the record's non-null fields. That is what lets the update paths below
     * send a header carrying just the id, modifier and modified date.
     */
    @Override
    public int countByExample(WShowsetsoExample example)
    {
        return wShowsetsoMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Short showsetid)
    {
        return wShowsetsoMapper.deleteByPrimaryKey(showsetid);
    }

    @Override
    public int insert(WShowsetso record)
    {
        return wShowsetsoMapper.insert(record);
    }

    @Override
    public int insertSelective(WShowsetso record)
    {
        return wShowsetsoMapper.insertSelective(record);
    }

    @Override
    public List<WShowsetso> selectByExample(WShowsetsoExample example)
    {
        return wShowsetsoMapper.selectByExample(example);
    }

    @Override
    public WShowsetso selectByPrimaryKey(Short showsetid)
    {
        return wShowsetsoMapper.selectByPrimaryKey(showsetid);
    }

    @Override
    public int updateByPrimaryKeySelective(WShowsetso record)
    {
        return wShowsetsoMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WShowsetso record)
    {
        return wShowsetsoMapper.updateByPrimaryKey(record);
    }

    @Override
    public List<LinkedHashMap<String, Object>> showSetConfig()
    {
        return wShowsetsoMapper.showSetConfig();
    }

    /**
     * Loads the page's block rows with microPagePre, keyed by the string formid, and returns
     * whatever showsetService.dealWithData makes of them; no filtering happens in this method.
     */
    @Override
    public List<LinkedHashMap<String, Object>> microPage(String formid)
    {
        List<LinkedHashMap<String, Object>> showSet = wShowsetsoMapper.microPagePre(formid);        
        return showsetService.dealWithData(showSet);
    }

    @Override
    public List<LinkedHashMap<String, Object>> selectshowSetByformid(Integer formid)
    {
        return wShowsetsoMapper.selectshowSetByformid(formid);
    }

    /**
     * Per-block lookups by showsetid; each returns the mapper's rows as they come.
     */
    @Override
    public List<LinkedHashMap<String, Object>> selectGoodsShowById(Short showsetid)
    {
        return wShowsetsoMapper.selectGoodsShowById(showsetid);
    }

    @Override
    public List<LinkedHashMap<String, Object>> selectAdShowGyId(Short showsetid)
    {
        return wShowsetsoMapper.selectAdShowGyId(showsetid);
    }

    /**
     * Reorders blocks. The input is a list of entries joined by F, each entry being showsetid, Z,
     * new showindex; for example "12Z3F15Z4" sets block 12 to index 3 and block 15 to index 4.
     * Entries are applied in order inside one transaction, so an unknown id or an unparsable part
     * rolls back the entries already written. The CacheEvict clears every entry of myCache once
     * the call returns normally.
     */
    @Override
    @CacheEvict(value = "myCache", allEntries = true) 
    @Transactional(rollbackFor=Exception.class)
    public void adjustShowset(String showses) throws Exception
    {
        // An empty string means nothing to reorder, so the method returns before any database
        // work.
        if(showses.equals(""))
        {
            return;
        }
        
        String[] showset = showses.split("F");
        
        for(String s : showset)
        {
            // Each entry is split on Z. Part 0 must parse as a Short and part 1 as a Byte, so an
            // index above 127 or an entry without Z throws, which rolls back the whole call.
            Short showsetid = Short.valueOf(s.split("Z")[0]);
            Byte showindex = Byte.valueOf(s.split("Z")[1]);
            // The full row is read first so a missing id fails with a message; only showindex is
            // changed before the selective write.
            WShowsetso show = wShowsetsoMapper.selectByPrimaryKey(showsetid);
            if(show == null)
            {
                throw new Exception("提交信息有误，调整失败！");
            }
            show.setShowindex(showindex);
            wShowsetsoMapper.updateByPrimaryKeySelective(show);
        }
    }

    //取建块位置
    private Byte getShowArea(Integer formid)
    {
        // Returns the showarea of the first block the mapper returns for this page, so a new block
        // joins the area its siblings use; a page with no blocks yet yields 0.
        WShowsetsoExample sExample = new WShowsetsoExample();
        sExample.createCriteria().andFormidEqualTo(formid);
        List<WShowsetso> ssoList = wShowsetsoMapper.selectByExample(sExample);
        if(ssoList.size()>0)
        {
            return ssoList.get(0).getShowarea();
        }
        return (byte)0;
    }
    
    /**
     * Saves the slots of one ad block from a list of maps, one map per slot. The first map fixes
     * showsetid, and the page lookups run only once. If that showsetid is 0, the first slot
     * creates the block and the generated id then stays, so every later slot goes through the
     * update branch. For example, three maps with showsetid 0 give one insert of header, line and
     * detail, then two header stamps with detail upserts.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void saveShopAd(HttpServletRequest request, List<HashMap<String, Object>> adList, String userno) throws Exception
    {
        Short showsetid = 0;
        Short mouldid = 0;
        Byte showarea = null;
		String rootUrl = request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
		if(!rootUrl.endsWith("/")){
			if(rootUrl.endsWith("\\")){
				rootUrl = rootUrl.replace("\\", "/");
			}else{
				rootUrl +="/";
			}
		}
        for(HashMap<String, Object> hp:adList)
        {
            // Only the first map's showsetid is read; later maps reuse it, including an id
            // generated while handling the first map.
            if(showsetid ==0)
            {
                showsetid = Short.valueOf(hp.get("showsetid").toString());
            }
            // Each map must hold every key read below. A missing key makes get return null and
            // toString throw, which rolls back all the slots already saved.
            Integer formid = Integer.valueOf(hp.get("formid").toString());
            Short showsetdtlid = Short.valueOf(hp.get("showsetdtlid").toString());
            
            // mouldid and showarea come from the first map's formid and are reused for all slots,
            // so every map is expected to name the same page.
            if(mouldid==0)
            {
                WMicroform mform = microformMapper.selectByPrimaryKey(formid);
                mouldid = mform.getMouldid();
            }
            
            if(showarea==null)
            {
                showarea = getShowArea(formid);
            }
            
            String imgpath = hp.get("imgpath").toString();
            String adurl = hp.get("adurl").toString();
            String goodid = hp.get("goodid").toString();
            String showkind = hp.get("showkind").toString();
            String ticketid = hp.get("ticketid").toString();
            String goodstypeid = hp.get("goodstypeid").toString();
			 // Link rewriting. Ticketid 1 replaces adurl with a goods detail link, so goodid 42
			 // gives rootUrl + mallgoods/42/goodslist.html. Ticketid 2 with a goods type gives a
			 // list link built from 5_42 when a goodid is also given, or from just 5 otherwise,
			 // followed by /goodslist.html?t=type. Any other ticketid keeps the submitted adurl.
			 if(ticketid!=null && ticketid.equals("1")){//跳转值商品详情
				adurl = rootUrl+"mallgoods/"+goodid+"/goodslist.html";
			}else if(ticketid!=null && ticketid.equals("2") && goodstypeid!=null && !goodstypeid.equals("")){//跳转值商品列表
				if(goodid!=null && !goodid.equals("")){
					adurl = rootUrl+"mallgoods/"+goodstypeid+"_"+goodid+"/goodslist.html?t=type";
				}else{
					adurl = rootUrl+"mallgoods/"+goodstypeid+"/goodslist.html?t=type";
				}	
			}
            // Create branch. The block gets a new id, the next showindex from selectshowindex,
            // zeroed display flags and the showkind sent by the client, which must parse as a
            // Byte.
            if(showsetid==0)
            {
                showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
                Byte index = wShowsetsoMapper.selectshowindex();
                WShowsetso showset = new WShowsetso();
                showset.setShowsetid(showsetid);
                showset.setShowsetname("");
                showset.setShowsetdec("");
                showset.setFormid(formid);
                showset.setShowarea(showarea);
                showset.setShowindex(index);
                showset.setShowgoodsname(Byte.valueOf("0"));
                showset.setShowtag(Byte.valueOf("0"));
                showset.setShowpirce(Byte.valueOf("0"));
                showset.setShowlabel(Byte.valueOf("0"));
                showset.setLabelplace(Byte.valueOf("0"));
                showset.setLabelurl("");
                showset.setCartstyle("");
                showset.setShowkind(Byte.valueOf(showkind));
                showset.setMouldid(mouldid);
                showset.setCreated(new Date());
                showset.setCreater(userno);
                
                //插入块属性
                WShowsetlineso line = new WShowsetlineso();
                // Ad blocks use a single line with id 1, index 1 and showstyle 1; the detail rows
                // and the update key below assume lineid 1.
                line.setShowsetid(showsetid);
                line.setLineid(Byte.valueOf("1"));
                line.setLineindex(Byte.valueOf("1"));
                line.setShowstyle(Short.valueOf("1"));
                
                //插入块内容
                WShowsetdtlso dtl = new WShowsetdtlso();
                dtl.setShowsetid(showsetid);
                dtl.setLineid(Byte.valueOf("1"));
                dtl.setShowsetdtlid(showsetdtlid);
                // clumindex is the slot number itself, so the column order of the slots follows
                // their detail ids.
                dtl.setClumindex(showsetdtlid);
                dtl.setGoodstypeid(goodstypeid);
                dtl.setGoodsid(goodid);
                // ticketid is parsed as a Long here, so an empty ticketid throws
                // NumberFormatException; saveShopHead maps an empty value to 0 instead.
                dtl.setTicketid(Long.valueOf(ticketid));
                dtl.setImgpath(imgpath);
                dtl.setAdurl(adurl);
                dtl.setFocusimg("");
                // The header is written first, then the line, then the detail, so child rows are
                // written after the block they belong to; the create branch does not check the
                // returned counts.
                wShowsetsoMapper.insertSelective(showset);
                
                linemMapper.insertSelective(line);
                dtlMapper.insertSelective(dtl);
            }
            else
            {
                // Update branch. The header carries only the id, modified date and modifier, so
                // the selective update just stamps it. A count other than 1 means no block has
                // that id, and the whole call is aborted.
                WShowsetso showset = new WShowsetso();
                showset.setShowsetid(showsetid);
                showset.setModified(new Date());
                showset.setModifier(userno);
                WShowsetdtlso dtl = new WShowsetdtlso();
                dtl.setShowsetid(showsetid);
                dtl.setLineid(Byte.valueOf("1"));
                dtl.setShowsetdtlid(showsetdtlid);
                dtl.setClumindex(showsetdtlid);
                dtl.setGoodstypeid(goodstypeid);
                dtl.setGoodsid(goodid);
                dtl.setTicketid(Long.valueOf(ticketid));
                dtl.setImgpath(imgpath);
                dtl.setAdurl(adurl);
                dtl.setModified(new Date());
                int i = wShowsetsoMapper.updateByPrimaryKeySelective(showset);
                if(i!=1)
                {
                    throw new Exception("修改失败！");
                } 
                WShowsetdtlsoKey key = new WShowsetdtlsoKey();
                key.setLineid(Byte.valueOf("1"));
                key.setShowsetid(showsetid);
                key.setShowsetdtlid(showsetdtlid);
                
                // A slot sent with an empty imgpath has its detail row deleted, so clearing an
                // image removes the slot. The delete count is not checked, so a missing row is not
                // an error.
                if(imgpath.equals(""))
                {                    
                    //无图片时
                    dtlMapper.deleteByPrimaryKey(key);
                }
                else
                {
                    // Upsert by key: insert when no row exists, otherwise update, and both require
                    // a count of exactly 1. On update focusimg stays null, so the selective write
                    // keeps the stored value.
                    WShowsetdtlso odtl = dtlMapper.selectByPrimaryKey(key);
                    //有图片且无原表信息时
                    if(odtl==null)
                    {
                        dtl.setAdurl(adurl);
                        dtl.setFocusimg("");
                        i=dtlMapper.insertSelective(dtl);
                        if(i!=1)
                        {
                            throw new Exception("修改失败！");
                        }
                    }
                    //有图片有原表信息
                    else
                    {
                        i=dtlMapper.updateByPrimaryKeySelective(dtl);
                        if(i!=1)
                        {
                            throw new Exception("修改失败！");
                        }
                    }
                }
            }                       
        }
        // Runs once after all the slots, in the same transaction, with the block id in use at the
        // end of the loop.
        wShowsetsoMapper.deleteShowsetDtl(showsetid);
    }
	
    /**
     * Single-map version of saveShopAd for a video ad block. With no loop, the three first-time
     * guards below are always taken, because the locals were just set to 0 and null. Link
     * rewriting, create and update match saveShopAd, including deleting the detail row when
     * imgpath is empty.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void saveAdVideo(HttpServletRequest request, HashMap<String, Object> map, String userno) throws Exception
    {
        Short showsetid = 0;
        Short mouldid = 0;
        Byte showarea = null;
		
		// Same site-root rule as in saveShopAd, so the result always ends in a slash.
		String rootUrl = request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
		if(!rootUrl.endsWith("/")){
			if(rootUrl.endsWith("\\")){
				rootUrl = rootUrl.replace("\\", "/");
			}else{
				rootUrl +="/";
			}
		}
		
		
            if(showsetid ==0)
            {
                showsetid = Short.valueOf(map.get("showsetid").toString());
            }
            // formid and showsetdtlid must be numeric strings; a showsetid of 0 in the map selects
            // the create branch below.
            Integer formid = Integer.valueOf(map.get("formid").toString());
            Short showsetdtlid = Short.valueOf(map.get("showsetdtlid").toString());
            
            if(mouldid==0)
            {
                WMicroform mform = microformMapper.selectByPrimaryKey(formid);
                mouldid = mform.getMouldid();
            }
            
            if(showarea==null)
            {
                showarea = getShowArea(formid);
            }
            
            String imgpath = map.get("imgpath").toString();
            String adurl = map.get("adurl").toString();
            String goodid = map.get("goodid").toString();
            String showkind = map.get("showkind").toString();
            String ticketid = map.get("ticketid").toString();
            String goodstypeid = map.get("goodstypeid").toString();
			
			 // Same link rules as saveShopAd: ticketid 1 builds a detail link from goodid,
			 // ticketid 2 with a goods type builds a list link, and other values keep the
			 // submitted adurl.
			 if(ticketid!=null && ticketid.equals("1")){//跳转值商品详情
				adurl = rootUrl+"mallgoods/"+goodid+"/goodslist.html";
			}else if(ticketid!=null && ticketid.equals("2") && goodstypeid!=null && !goodstypeid.equals("")){//跳转值商品列表
				if(goodid!=null && !goodid.equals("")){
					adurl = rootUrl+"mallgoods/"+goodstypeid+"_"+goodid+"/goodslist.html?t=type";
				}else{
					adurl = rootUrl+"mallgoods/"+goodstypeid+"/goodslist.html?t=type";
				}	
			}
			
            if(showsetid==0)
            {
                showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
                Byte index = wShowsetsoMapper.selectshowindex();
                WShowsetso showset = new WShowsetso();
                showset.setShowsetid(showsetid);
                showset.setShowsetname("");
                showset.setShowsetdec("");
                showset.setFormid(formid);
                showset.setShowarea(showarea);
                showset.setShowindex(index);
                showset.setShowgoodsname(Byte.valueOf("0"));
                showset.setShowtag(Byte.valueOf("0"));
                showset.setShowpirce(Byte.valueOf("0"));
                showset.setShowlabel(Byte.valueOf("0"));
                showset.setLabelplace(Byte.valueOf("0"));
                showset.setLabelurl("");
                showset.setCartstyle("");
                showset.setShowkind(Byte.valueOf(showkind));
                showset.setMouldid(mouldid);
                showset.setCreated(new Date());
                showset.setCreater(userno);
                
                //插入块属性
                WShowsetlineso line = new WShowsetlineso();
                line.setShowsetid(showsetid);
                line.setLineid(Byte.valueOf("1"));
                line.setLineindex(Byte.valueOf("1"));
                line.setShowstyle(Short.valueOf("1"));
                
                //插入块内容
                WShowsetdtlso dtl = new WShowsetdtlso();
                dtl.setShowsetid(showsetid);
                dtl.setLineid(Byte.valueOf("1"));
                dtl.setShowsetdtlid(showsetdtlid);
                dtl.setClumindex(showsetdtlid);
                dtl.setGoodstypeid(goodstypeid);
                dtl.setGoodsid(goodid);
                // An empty ticketid throws here, as it does in saveShopAd.
                dtl.setTicketid(Long.valueOf(ticketid));
                dtl.setImgpath(imgpath);
                dtl.setAdurl(adurl);
                dtl.setFocusimg("");
                wShowsetsoMapper.insertSelective(showset);
                
                linemMapper.insertSelective(line);
                dtlMapper.insertSelective(dtl);
            }
            else
            {
                WShowsetso showset = new WShowsetso();
                showset.setShowsetid(showsetid);
                showset.setModified(new Date());
                showset.setModifier(userno);
                WShowsetdtlso dtl = new WShowsetdtlso();
                dtl.setShowsetid(showsetid);
                dtl.setLineid(Byte.valueOf("1"));
                dtl.setShowsetdtlid(showsetdtlid);
                dtl.setClumindex(showsetdtlid);
                dtl.setGoodstypeid(goodstypeid);
                dtl.setGoodsid(goodid);
                dtl.setTicketid(Long.valueOf(ticketid));
                dtl.setImgpath(imgpath);
                dtl.setAdurl(adurl);
                dtl.setModified(new Date());
                // The header stamp must hit exactly one row; otherwise the call aborts and rolls
                // back.
                int i = wShowsetsoMapper.updateByPrimaryKeySelective(showset);
                if(i!=1)
                {
                    throw new Exception("修改失败！");
                } 
                WShowsetdtlsoKey key = new WShowsetdtlsoKey();
                key.setLineid(Byte.valueOf("1"));
                key.setShowsetid(showsetid);
                key.setShowsetdtlid(showsetdtlid);
                
                // An empty imgpath removes the slot's detail row instead of updating it.
                if(imgpath.equals(""))
                {                    
                    //无资料时
                    dtlMapper.deleteByPrimaryKey(key);
                }
                else
                {
                    // Insert or update by the composite key, each checked for a count of 1.
                    WShowsetdtlso odtl = dtlMapper.selectByPrimaryKey(key);
                    //有图片且无原表信息时
                    if(odtl==null)
                    {
                        dtl.setAdurl(adurl);
                        dtl.setFocusimg("");
                        i=dtlMapper.insertSelective(dtl);
                        if(i!=1)
                        {
                            throw new Exception("修改失败！");
                        }
                    }
                    //有图片有原表信息
                    else
                    {
                        i=dtlMapper.updateByPrimaryKeySelective(dtl);
                        if(i!=1)
                        {
                            throw new Exception("修改失败！");
                        }
                    }
                }
            }                       
        
        // Runs after the single slot is saved, using the id generated above when the map asked for
        // a new block.
        wShowsetsoMapper.deleteShowsetDtl(showsetid);
    }
    
    
    /**
     * Saves the shop head block, one map per slot, with the same first-map rules as saveShopAd. It
     * differs from saveShopAd in four ways. An empty ticketid becomes 0, showindex is forced to 0
     * on both create and update, an optional imgpath1 becomes the detail's focusimg, and a detail
     * row is upserted even when imgpath is empty. No deleteShowsetDtl call follows the loop.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void saveShopHead(HttpServletRequest request, List<HashMap<String, Object>> headList, String userno) throws Exception
    {
        Short showsetid = 0;
        Short mouldid = 0;
        String shopimg="";
        Byte showarea = null;
		
        for(HashMap<String, Object> hp:headList)
        {
            if(showsetid ==0)
            {
                showsetid = Short.valueOf(hp.get("showsetid").toString());
            }
            Integer formid = Integer.valueOf(hp.get("formid").toString());
            Short showsetdtlid = Short.valueOf(hp.get("showsetdtlid").toString());
            
            if(mouldid==0)
            {
                WMicroform mform = microformMapper.selectByPrimaryKey(formid);
                mouldid = mform.getMouldid();
            }
            
            if(showarea==null)
            {
                showarea = getShowArea(formid);
            }
            
            String imgpath = hp.get("imgpath").toString();
            String adurl = hp.get("adurl").toString();
            String goodid = hp.get("goodid").toString();
            String goodstypeid = hp.get("goodstypeid").toString();
            String showkind = hp.get("showkind").toString();
            // An empty ticketid maps to 0; any other value must parse as a Long, so "15" gives 15.
            Long ticketid = "".equals(hp.get("ticketid").toString())?0:Long.valueOf(hp.get("ticketid").toString());
			
			if(!goodstypeid.equals("0")){
				String rootUrl = request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
				if(!rootUrl.endsWith("/")){
					if(rootUrl.endsWith("\\")){
						rootUrl = rootUrl.replace("\\", "/");
					}else{
						rootUrl +="/";
					}
				}
				adurl = rootUrl+adurl;
			}
			
			
            // Create branch; the first map may create the block, after which later maps update it,
            // as in saveShopAd.
            if(showsetid==0)
            {
                showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
                WShowsetso showset = new WShowsetso();
                showset.setShowsetid(showsetid);
                showset.setShowsetname("");
                showset.setShowsetdec("");
                showset.setFormid(formid);
                showset.setShowarea(showarea);
                // The head block gets showindex 0 instead of a value from selectshowindex, and the
                // update branch resets it to 0 as well.
                showset.setShowindex((byte)0);
                showset.setShowgoodsname(Byte.valueOf("0"));
                showset.setShowtag(Byte.valueOf("0"));
                showset.setShowpirce(Byte.valueOf("0"));
                showset.setShowlabel(Byte.valueOf("0"));
                showset.setLabelplace(Byte.valueOf("0"));
                showset.setLabelurl("");
                showset.setCartstyle("");
                showset.setShowkind(Byte.valueOf(showkind));
                showset.setMouldid(mouldid);
                showset.setCreated(new Date());
                showset.setCreater(userno);
                
                //插入块属性
                WShowsetlineso line = new WShowsetlineso();
                line.setShowsetid(showsetid);
                line.setLineid(Byte.valueOf("1"));
                line.setLineindex(Byte.valueOf("1"));
                line.setShowstyle(Short.valueOf("1"));
                
                //插入块内容
                WShowsetdtlso dtl = new WShowsetdtlso();
                dtl.setShowsetid(showsetid);
                dtl.setLineid(Byte.valueOf("1"));
                dtl.setShowsetdtlid(showsetdtlid);
                dtl.setClumindex(showsetdtlid);
                dtl.setGoodsid(goodid);
                dtl.setGoodstypeid(goodstypeid);
                dtl.setImgpath(imgpath);
                dtl.setAdurl(adurl);
                dtl.setTicketid(ticketid);
                
                // imgpath1 is optional; when present it becomes focusimg, otherwise a new detail
                // gets an empty focusimg.
                if(hp.get("imgpath1")!=null)
                {
                    shopimg = hp.get("imgpath1").toString();
                    dtl.setFocusimg(shopimg);
                }
                else
                {
                    dtl.setFocusimg("");
                }
                
                wShowsetsoMapper.insertSelective(showset);
                
                linemMapper.insertSelective(line);
                dtlMapper.insertSelective(dtl);
            }
            else
            {
                WShowsetso showset = new WShowsetso();
                showset.setShowsetid(showsetid);
                showset.setShowindex((byte)0);
                showset.setModified(new Date());
                showset.setModifier(userno);
                WShowsetdtlso dtl = new WShowsetdtlso();
                dtl.setShowsetid(showsetid);
                dtl.setLineid(Byte.valueOf("1"));
                dtl.setShowsetdtlid(showsetdtlid);
                dtl.setClumindex(showsetdtlid);
                dtl.setImgpath(imgpath);
                dtl.setAdurl(adurl);
                dtl.setGoodsid(goodid);
                dtl.setTicketid(ticketid);
                dtl.setGoodstypeid(goodstypeid);
                dtl.setModified(new Date());
                
                // On update an absent imgpath1 leaves focusimg null. An existing row then keeps
                // its stored value, while a missing row is given an empty one below.
                if(hp.get("imgpath1")!=null)
                {
                    shopimg = hp.get("imgpath1").toString();
                    dtl.setFocusimg(shopimg);
                }
                
                int i = wShowsetsoMapper.updateByPrimaryKeySelective(showset);
                if(i!=1)
                {
                    throw new Exception("修改失败！");
                } 
                WShowsetdtlsoKey key = new WShowsetdtlsoKey();
                key.setLineid(Byte.valueOf("1"));
                key.setShowsetid(showsetid);
                key.setShowsetdtlid(showsetdtlid);
                
                {
                    WShowsetdtlso odtl = dtlMapper.selectByPrimaryKey(key);
                    //无原表信息时
                    if(odtl==null)
                    {
                        dtl.setAdurl(adurl);
                        if(hp.get("imgpath1")==null)
                        {
                            dtl.setFocusimg("");
                        }
                        i=dtlMapper.insertSelective(dtl);
                        if(i!=1)
                        {
                            throw new Exception("修改失败！");
                        }
                    }
                    //有原表信息
                    else
                    {
                        i=dtlMapper.updateByPrimaryKeySelective(dtl);
                        if(i!=1)
                        {
                            throw new Exception("修改失败！");
                        }
                    }
                }
            }                       
        }
    }

    /**
     * Saves a goods-type block with showkind 7. Shared settings come from the first map only, and
     * every map then becomes one detail row holding just its goodstypeid. An empty list returns
     * without changes. On update the header settings are rewritten, and delByShowSetID drops the
     * old detail rows before the new ones are inserted.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void savegoodstype(List<HashMap<String, Object>> goodsList, String userno) throws Exception
    {   
        if(goodsList.size()==0)
        {
            return;
        }        
        Short showsetid = Short.valueOf(goodsList.get(0).get("showsetid").toString());
        // The flags are read under keys named for other fields: goodid holds the goods-name flag,
        // adurl the price flag and focusimg the tag flag. numofrow and orderby are read by their
        // own names, and each of the five values must parse as a Byte.
        String ShowGoodsName = goodsList.get(0).get("goodid").toString();
        String ShowPirce = goodsList.get(0).get("adurl").toString();
        String ShowTag = goodsList.get(0).get("focusimg").toString();
        String NumOfRow = goodsList.get(0).get("numofrow").toString();
        String orderby = goodsList.get(0).get("orderby").toString();
        
        if(showsetid==0)
        {
            Integer formid = Integer.valueOf(goodsList.get(0).get("formid").toString());
            showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
            WMicroform mform = microformMapper.selectByPrimaryKey(formid);
            Short mouldid = mform.getMouldid();
            Byte showarea = getShowArea(formid);
            Byte index = wShowsetsoMapper.selectshowindex();
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setFormid(formid);
            showset.setShowsetname("");
            showset.setShowsetdec("");
            showset.setShowarea(showarea);
            showset.setShowindex(index);
            showset.setShowgoodsname(Byte.valueOf(ShowGoodsName));
            showset.setShowtag(Byte.valueOf(ShowTag));
            showset.setShowpirce(Byte.valueOf(ShowPirce));
            showset.setNumofrow(Byte.valueOf(NumOfRow));
            showset.setOrderby(Byte.valueOf(orderby));
            showset.setShowlabel(Byte.valueOf("0"));
            showset.setLabelplace(Byte.valueOf("0"));
            showset.setShowkind(Byte.valueOf("7"));
            showset.setMouldid(mouldid);
            showset.setCreated(new Date());
            showset.setCreater(userno);
            
            //插入块属性
            WShowsetlineso line = new WShowsetlineso();
            line.setShowsetid(showsetid);
            line.setLineid(Byte.valueOf("1"));
            line.setLineindex(Byte.valueOf("1"));
            line.setShowstyle(Short.valueOf("1"));
            
            wShowsetsoMapper.insertSelective(showset);            
            linemMapper.insertSelective(line);
        }
        else
        {
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setModified(new Date());
            showset.setModifier(userno);
            showset.setShowgoodsname(Byte.valueOf(ShowGoodsName));
            showset.setShowpirce(Byte.valueOf(ShowPirce));
            showset.setNumofrow(Byte.valueOf(NumOfRow));
            showset.setShowtag(Byte.valueOf(ShowTag));
            showset.setOrderby(Byte.valueOf(orderby));            
            // The header update stores the new flags without checking the count. Then every detail
            // row of the block is removed, so the loop below writes the full set again.
            wShowsetsoMapper.updateByPrimaryKeySelective(showset);
            dtlMapper.delByShowSetID(showsetid.toString());
        }
        
        for(HashMap<String, Object> hp:goodsList)
        {
            String goodstypeid = hp.get("goodstypeid").toString();
            Short showsetdtlid = Short.valueOf(hp.get("showsetdtlid").toString());
            WShowsetdtlso dtl = new WShowsetdtlso();
            dtl.setShowsetid(showsetid);
            dtl.setLineid(Byte.valueOf("1"));
            dtl.setShowsetdtlid(showsetdtlid);
            dtl.setClumindex(showsetdtlid);
            dtl.setGoodstypeid(goodstypeid);
            dtl.setGoodsid("");
            dtl.setImgpath("");
            dtl.setAdurl("");
            dtl.setModified(new Date());
            dtl.setFocusimg("");
            
            dtlMapper.insertSelective(dtl);            
        }
        // Called after the rebuild, inside the same transaction.
        wShowsetsoMapper.deleteShowsetDtl(showsetid);
    }

    /**
     * Same flow as savegoodstype but for showkind 11, with two differences. The goods-name flag is
     * read from the showgoodsname key, and each detail row also stores the map's goodsid.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void savegoodstypenew(List<HashMap<String, Object>> goodsList, String userno) throws Exception
    {   
        if(goodsList.size()==0)
        {
            return;
        }        
        Short showsetid = Short.valueOf(goodsList.get(0).get("showsetid").toString());
        String ShowGoodsName = goodsList.get(0).get("showgoodsname").toString();
        // The price and tag flags still come from the adurl and focusimg keys of the first map.
        String ShowPirce = goodsList.get(0).get("adurl").toString();
        String ShowTag = goodsList.get(0).get("focusimg").toString();
        String NumOfRow = goodsList.get(0).get("numofrow").toString();
        String orderby = goodsList.get(0).get("orderby").toString();
        
        if(showsetid==0)
        {
            Integer formid = Integer.valueOf(goodsList.get(0).get("formid").toString());
            showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
            WMicroform mform = microformMapper.selectByPrimaryKey(formid);
            Short mouldid = mform.getMouldid();
            Byte showarea = getShowArea(formid);
            Byte index = wShowsetsoMapper.selectshowindex();
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setFormid(formid);
            showset.setShowsetname("");
            showset.setShowsetdec("");
            showset.setShowarea(showarea);
            showset.setShowindex(index);
            showset.setShowgoodsname(Byte.valueOf(ShowGoodsName));
            showset.setShowtag(Byte.valueOf(ShowTag));
            showset.setShowpirce(Byte.valueOf(ShowPirce));
            showset.setNumofrow(Byte.valueOf(NumOfRow));
            showset.setOrderby(Byte.valueOf(orderby));
            showset.setShowlabel(Byte.valueOf("0"));
            showset.setLabelplace(Byte.valueOf("0"));
            showset.setShowkind(Byte.valueOf("11"));
            showset.setMouldid(mouldid);
            showset.setCreated(new Date());
            showset.setCreater(userno);
            
            //插入块属性
            WShowsetlineso line = new WShowsetlineso();
            line.setShowsetid(showsetid);
            line.setLineid(Byte.valueOf("1"));
            line.setLineindex(Byte.valueOf("1"));
            line.setShowstyle(Short.valueOf("1"));
            
            wShowsetsoMapper.insertSelective(showset);            
            linemMapper.insertSelective(line);
        }
        else
        {
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setModified(new Date());
            showset.setModifier(userno);
            showset.setShowgoodsname(Byte.valueOf(ShowGoodsName));
            showset.setShowpirce(Byte.valueOf(ShowPirce));
            showset.setNumofrow(Byte.valueOf(NumOfRow));
            showset.setShowtag(Byte.valueOf(ShowTag));
            showset.setOrderby(Byte.valueOf(orderby));            
            wShowsetsoMapper.updateByPrimaryKeySelective(showset);
            // All old details are removed before the list is inserted again, so a slot left out of
            // the list disappears.
            dtlMapper.delByShowSetID(showsetid.toString());
        }
        
        for(HashMap<String, Object> hp:goodsList)
        {
            String goodstypeid = hp.get("goodstypeid").toString();
            // goodsid is required in every map; if it is absent, toString throws and the call
            // rolls back.
            String goodsid = hp.get("goodsid").toString();
            Short showsetdtlid = Short.valueOf(hp.get("showsetdtlid").toString());
            WShowsetdtlso dtl = new WShowsetdtlso();
            dtl.setShowsetid(showsetid);
            dtl.setLineid(Byte.valueOf("1"));
            dtl.setShowsetdtlid(showsetdtlid);
            dtl.setClumindex(showsetdtlid);
            dtl.setGoodstypeid(goodstypeid);
            dtl.setGoodsid(goodsid);
            dtl.setImgpath("");
            dtl.setAdurl("");
            dtl.setModified(new Date());
            dtl.setFocusimg("");
            
            dtlMapper.insertSelective(dtl);            
        }
        wShowsetsoMapper.deleteShowsetDtl(showsetid);
    }
    
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void savebank(HashMap<String, Object> map, String userno) throws Exception
    {
        if(map.size()==0)
        {
            return;
        }
        Short showsetid = Short.valueOf(map.get("showsetid").toString());
        String showsetdec = map.get("showsetdec").toString();
        if(showsetid==0)
        {
            showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
            Integer formid = Integer.valueOf(map.get("formid").toString());
            Byte showarea = getShowArea(formid);
            WMicroform mform = microformMapper.selectByPrimaryKey(formid);
            Short mouldid = mform.getMouldid();
            Byte index = wShowsetsoMapper.selectshowindex();
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setFormid(formid);
            showset.setShowsetname("");
            showset.setShowsetdec(showsetdec);
            showset.setShowarea(showarea);
            showset.setShowindex(index);
            showset.setShowgoodsname(Byte.valueOf("0"));
            showset.setShowtag(Byte.valueOf("0"));
            showset.setShowpirce(Byte.valueOf("0"));
            showset.setShowlabel(Byte.valueOf("0"));
            showset.setLabelplace(Byte.valueOf("0"));
            showset.setShowkind(Byte.valueOf("8"));
            showset.setMouldid(mouldid);
            showset.setCreated(new Date());
            showset.setCreater(userno);
            
            //插入块属性
            WShowsetlineso line = new WShowsetlineso();
            line.setShowsetid(showsetid);
            line.setLineid(Byte.valueOf("1"));
            line.setLineindex(Byte.valueOf("1"));
            line.setShowstyle(Short.valueOf("1"));
            
            //插入块内容
            WShowsetdtlso dtl = new WShowsetdtlso();
            dtl.setShowsetid(showsetid);
            dtl.setLineid(Byte.valueOf("1"));
            // Placeholder detail: id 1, clumindex 0, goodstypeid "0" and empty text fields.
            dtl.setShowsetdtlid(Short.valueOf("1"));
            dtl.setClumindex(Short.valueOf("0"));
            dtl.setGoodstypeid("0");
            dtl.setGoodsid("");
            dtl.setImgpath("");
            dtl.setAdurl("");
            dtl.setModified(new Date());
            dtl.setFocusimg("");
            
            wShowsetsoMapper.insertSelective(showset);
            linemMapper.insertSelective(line);
            // The detail uses the full insert rather than insertSelective, so fields not set
            // above, such as ticketid, are written as null.
            dtlMapper.insert(dtl);            
        }
        else
        {
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setModified(new Date());
            showset.setModifier(userno);
            showset.setShowsetdec(showsetdec);            
            int i = wShowsetsoMapper.updateByPrimaryKeySelective(showset);
            if(i!=1)
            {
                throw new Exception("提交失败！");
            }            
        }
    }

    /**
     * Like savebank but for showkind 9, storing showsetdec, labelurl and cartstyle after passing
     * each through Common.unescape. All three keys must be present on both paths.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void savebulletin(HashMap<String, Object> map, String userno) throws Exception
    {
        if(map.size()==0)
        {
            return;
        }
        Short showsetid = Short.valueOf(map.get("showsetid").toString());
        String showsetdec = Common.unescape(map.get("showsetdec").toString());
        String labelurl = Common.unescape(map.get("labelurl").toString());
        String cartstyle = Common.unescape(map.get("cartstyle").toString());
        if(showsetid==0)
        {
            showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
            Byte index = wShowsetsoMapper.selectshowindex();
            Integer formid = Integer.valueOf(map.get("formid").toString());
            WMicroform mform = microformMapper.selectByPrimaryKey(formid);
            Short mouldid = mform.getMouldid();
            Byte showarea = getShowArea(formid);
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setFormid(formid);
            showset.setShowsetname("");
            showset.setShowsetdec(showsetdec);
            showset.setShowarea(showarea);
            showset.setShowindex(index);
            showset.setShowgoodsname(Byte.valueOf("0"));
            showset.setShowtag(Byte.valueOf("0"));
            showset.setShowpirce(Byte.valueOf("0"));
            showset.setShowlabel(Byte.valueOf("0"));
            showset.setLabelplace(Byte.valueOf("0"));
            showset.setShowkind(Byte.valueOf("9"));
            showset.setCartstyle(cartstyle);
            showset.setLabelurl(labelurl);
            showset.setMouldid(mouldid);
            showset.setCreated(new Date());
            showset.setCreater(userno);
            
            //插入块属性
            WShowsetlineso line = new WShowsetlineso();
            line.setShowsetid(showsetid);
            line.setLineid(Byte.valueOf("1"));
            line.setLineindex(Byte.valueOf("1"));
            line.setShowstyle(Short.valueOf("1"));
            
            //插入块内容
            WShowsetdtlso dtl = new WShowsetdtlso();
            dtl.setShowsetid(showsetid);
            dtl.setLineid(Byte.valueOf("1"));
            dtl.setShowsetdtlid(Short.valueOf("1"));
            dtl.setClumindex(Short.valueOf("0"));
            dtl.setGoodstypeid("0");
            dtl.setGoodsid("");
            dtl.setImgpath("");
            dtl.setAdurl("");
            dtl.setModified(new Date());
            dtl.setFocusimg("");
            
            wShowsetsoMapper.insertSelective(showset);
            linemMapper.insertSelective(line);
            // Full insert again, as in savebank.
            dtlMapper.insert(dtl);
        }
        else
        {
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setModified(new Date());
            showset.setModifier(userno);
            showset.setShowsetdec(showsetdec);
            showset.setCartstyle(cartstyle);
            showset.setLabelurl(labelurl);
            
            // The update writes the three text fields and the stamp; a count other than 1 aborts
            // the call.
            int i = wShowsetsoMapper.updateByPrimaryKeySelective(showset);
            if(i!=1)
            {
                throw new Exception("提交失败！");
            }
        }
    }
    
    /**
     * Saves a goods block with showkind 1 and lays its goods out two per line. An empty list
     * throws instead of returning. Header settings come from the first map. On update the header
     * is rewritten and the old line rows are removed before the loop rebuilds the lines and
     * details from the start.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void saveShopGoods(List<HashMap<String, Object>> goodsList, String userno) throws Exception
    {   
        if(goodsList.size()==0)
        {
            throw new Exception("商品为空，提交失败！");
        }
        Short showsetid = Short.valueOf(goodsList.get(0).get("showsetid").toString());
        
        // No line row is inserted in the create branch, because the loop below adds one at the
        // start of each line.
        if(showsetid==0)
        {
            showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
            Integer formid = Integer.valueOf(goodsList.get(0).get("formid").toString());
            Byte showarea = getShowArea(formid);
            WMicroform mform = microformMapper.selectByPrimaryKey(formid);
            Short mouldid = mform.getMouldid();
            Byte index = wShowsetsoMapper.selectshowindex();
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setFormid(formid);
            showset.setShowsetname("");
            showset.setShowsetdec("");
            showset.setShowarea(showarea);
            showset.setShowindex(index);
            showset.setShowgoodsname(Byte.valueOf(goodsList.get(0).get("showgoodsname").toString()));
            showset.setShowtag(Byte.valueOf(goodsList.get(0).get("showtag").toString()));
            showset.setShowpirce(Byte.valueOf(goodsList.get(0).get("showpirce").toString()));
            showset.setNumofrow(Byte.valueOf(goodsList.get(0).get("numofrow").toString()));
            showset.setShowlabel(Byte.valueOf("0"));
            showset.setLabelplace(Byte.valueOf("0"));
            showset.setLabelurl("");
            showset.setCartstyle("");
            showset.setShowkind(Byte.valueOf("1"));
            showset.setMouldid(mouldid);
            showset.setCreated(new Date());
            showset.setCreater(userno);
            
            wShowsetsoMapper.insertSelective(showset);            
        }
        else
        {
            showsetid = Short.valueOf(goodsList.get(0).get("showsetid").toString());
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setShowsetname("");
            showset.setShowsetdec("");
            // The update also takes showindex from the first map, so that key is required on this
            // path only.
            showset.setShowindex(Byte.valueOf(goodsList.get(0).get("showindex").toString()));
            showset.setShowgoodsname(Byte.valueOf(goodsList.get(0).get("showgoodsname").toString()));
            showset.setShowtag(Byte.valueOf(goodsList.get(0).get("showtag").toString()));
            showset.setShowpirce(Byte.valueOf(goodsList.get(0).get("showpirce").toString()));
            showset.setNumofrow(Byte.valueOf(goodsList.get(0).get("numofrow").toString()));
            showset.setShowlabel(Byte.valueOf("0"));
            showset.setLabelplace(Byte.valueOf("0"));
            showset.setLabelurl("");
            showset.setCartstyle("");
            showset.setShowkind(Byte.valueOf("1"));
            showset.setModified(new Date());
            showset.setModifier(userno);
            wShowsetsoMapper.updateByPrimaryKeySelective(showset);
            // Line rows are deleted and deleteShowsetDtl is called before the loop, which inserts
            // lines again starting from 1.
            linemMapper.deleteByShowSetId(showsetid);
            wShowsetsoMapper.deleteShowsetDtl(showsetid);
        }

        int lineid = 1;
        int dtlid = 1;
        for(HashMap<String, Object> st:goodsList)
        {
            // A line row is inserted when a new line starts, that is, when dtlid is back at 1.
            if(dtlid==1)
            {
                WShowsetlineso line = new WShowsetlineso();
                line.setShowsetid(showsetid);
                line.setLineid(Byte.valueOf(String.valueOf(lineid)));
                line.setLineindex(Byte.valueOf(String.valueOf(lineid)));
                line.setShowstyle(Short.valueOf("1"));
                linemMapper.insertSelective(line); 
            }            
            WShowsetdtlso dtl = new WShowsetdtlso();
            dtl.setShowsetid(showsetid);
            dtl.setLineid(Byte.valueOf(String.valueOf(lineid)));
            dtl.setShowsetdtlid(Short.valueOf(String.valueOf(dtlid)));
            dtl.setClumindex(Short.valueOf(String.valueOf(dtlid)));
            dtl.setGoodsid(st.get("goodsid").toString());
            dtl.setImgpath(st.get("imgpath").toString());
            dtl.setAdurl("");
            dtl.setFocusimg("");
            dtlMapper.insertSelective(dtl);
            dtlid+=1;
            // After two details, the next item opens a new line.
            if(dtlid>2)
            {
                lineid+=1;
                dtlid = 1;
            }            
        }
    }
    
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void saveShopSearch(String userno, String formid) throws Exception
    {   
            Short showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
            WMicroform mform = microformMapper.selectByPrimaryKey(Integer.valueOf(formid));
            Short mouldid = mform.getMouldid();
            Byte showarea = getShowArea(Integer.valueOf(formid));
            // The next showindex, as for other new blocks.
            Byte index = wShowsetsoMapper.selectshowindex();
            WShowsetso showset = new WShowsetso();
            showset.setShowsetid(showsetid);
            showset.setFormid(Integer.valueOf(formid));
            showset.setShowsetname("");
            showset.setShowsetdec("");
            showset.setShowarea(showarea);
            showset.setShowindex(index);
            showset.setShowgoodsname(Byte.valueOf("0"));
            showset.setShowtag(Byte.valueOf("0"));
            showset.setShowpirce(Byte.valueOf("0"));
            showset.setShowlabel(Byte.valueOf("0"));
            showset.setLabelplace(Byte.valueOf("0"));
            showset.setLabelurl("");
            showset.setCartstyle("");
            showset.setShowkind(Byte.valueOf("5"));
            showset.setMouldid(mouldid);
            showset.setCreated(new Date());
            showset.setCreater(userno);
            
            wShowsetsoMapper.insertSelective(showset);            

            WShowsetlineso line = new WShowsetlineso();
            line.setShowsetid(showsetid);
            line.setLineid(Byte.valueOf("1"));
            line.setLineindex(Byte.valueOf("1"));
            line.setShowstyle(Short.valueOf("1"));
            linemMapper.insertSelective(line); 
            
            WShowsetdtlso dtl = new WShowsetdtlso();
            dtl.setShowsetid(showsetid);
            dtl.setLineid(Byte.valueOf("1"));
            dtl.setShowsetdtlid(Short.valueOf("1"));
            dtl.setClumindex(Short.valueOf("1"));
            dtl.setGoodsid("");
            dtl.setImgpath("image/search_icon_box.png");
            dtl.setAdurl("");
            dtl.setFocusimg("");
            dtlMapper.insertSelective(dtl);
    }
    
    //新商品总数
    public int newGoodsCount(){
    	return wShowsetsoMapper.newGoodsCount();
    }
    
    //热门商品总数
    public int hotGoodsCount(){
    	return wShowsetsoMapper.hotGoodsCount();
    }

    /**
     * The coupon and bar lists come straight from the mapper, which takes no parameters.
     */
    @Override
    public List<LinkedHashMap<String, Object>> getCoupons()
    {
        return wShowsetsoMapper.getCoupons();
    }

    @Override
    public List<LinkedHashMap<String, Object>> getBars()
    {
        return wShowsetsoMapper.getBars();
    }

    /**
     * showsetid is passed to the mapper as a string.
     */
    @Override
    public List<LinkedHashMap<String, Object>> indexTicketSet(String showsetid)
    {
        return wShowsetsoMapper.indexTicketSet(showsetid);
    }
    @Transactional(rollbackFor=Exception.class)
    @Override
    public void indexTicketAdd(List<WTicket> wTickets,String formid)
    {
        String ShowSetID= dbutil.generateTableID("W_ShowSet", "ShowSetID");
        Byte showindex = wShowsetsoMapper.selectshowindex();
        Byte showarea = getShowArea(Integer.valueOf(formid));
		// The page lookup supplies mouldid, so formid must name an existing page.
		WMicroform mform = microformMapper.selectByPrimaryKey(Integer.valueOf(formid));
		Short mouldid = mform.getMouldid();
        //创建块内容
        WShowsetso wShowset = new WShowsetso();
        wShowset.setShowsetid(Short.valueOf(ShowSetID));
        wShowset.setFormid(Integer.valueOf(formid));
        wShowset.setShowsetname("优惠卷");
        wShowset.setShowarea(showarea);
        wShowset.setShowkind((byte)3);
        wShowset.setShowindex(showindex);
		wShowset.setMouldid(mouldid);
        wShowset.setCreater("admin");
        wShowset.setCreated(new Date());
        wShowsetsoMapper.insertSelective(wShowset);
        //创建块属性
        WShowsetlineso wShowsetline = new WShowsetlineso();
        wShowsetline.setShowsetid(Short.valueOf(ShowSetID));
        wShowsetline.setLineid((byte)1);
        wShowsetline.setLineindex((byte)1);
        wShowsetline.setShowstyle((short)1);
        linemMapper.insertSelective(wShowsetline);
        //创建块明细
        short index = 1;
        // Each detail gets an id from generateTableID on W_ShowSetDtl, while clumindex counts 1,
        // 2, 3 in list order; ticketstyle comes from the ticket's goodstype.
        for(WTicket wTicket : wTickets) {
        	String ShowSetDtlId= dbutil.generateTableID("W_ShowSetDtl", "ShowSetDtlId");
			WShowsetdtlso wShowsetdtl = new WShowsetdtlso();
			wShowsetdtl.setShowsetid(Short.valueOf(ShowSetID));
			wShowsetdtl.setLineid((byte)1);
			wShowsetdtl.setShowsetdtlid(Short.valueOf(ShowSetDtlId));
			wShowsetdtl.setClumindex(index);
			wShowsetdtl.setImgpath("");
			wShowsetdtl.setTicketid(wTicket.getTicketid());
			wShowsetdtl.setTicketstyle(wTicket.getGoodstype());
			dtlMapper.insertSelective(wShowsetdtl);
			index++;
		}
    }
    /**
     * Replaces every detail of a coupon block with the given tickets; the header and line rows
     * stay as they are. New details are numbered 1 to n for both id and clumindex, so after an
     * update the ids no longer come from generateTableID as they do in indexTicketAdd. An empty
     * list leaves the block without details.
     */
    @Transactional(rollbackFor=Exception.class)
	@Override
	public void indexTicketUpdate(List<WTicket> wTickets, String wshowsetid) {
    	// The delete comes before the inserts, so the new ids cannot clash with old rows.
    	dtlMapper.delByShowSetID(wshowsetid);
    	short index = 1;
    	 for(WTicket wTicket : wTickets) {
         	WShowsetdtlso wShowsetdtl = new WShowsetdtlso();
			wShowsetdtl.setShowsetid(Short.valueOf(wshowsetid));
			wShowsetdtl.setLineid((byte)1);
			wShowsetdtl.setShowsetdtlid(index);
			wShowsetdtl.setClumindex(index);
			wShowsetdtl.setImgpath("");
			wShowsetdtl.setTicketid(wTicket.getTicketid());
			wShowsetdtl.setTicketstyle(wTicket.getGoodstype());
			dtlMapper.insertSelective(wShowsetdtl);
			index++;
 		}
	}
    
    /**
     * Saves a subtitle block with showkind 6. A showsetid that is null, empty or "0" creates the
     * block, and any other value updates it. The page record is read before the branch, so formid
     * must be numeric and name an existing page on both paths.
     */
    @Transactional(rollbackFor=Exception.class)
	@Override
	public void savesubtittle(String userno,String showsetid, String goodstypeid, String adurl,String formid, String tittlename){
		WShowsetso showset = new WShowsetso();
		showset.setShowsetname(tittlename);
		WMicroform mform = microformMapper.selectByPrimaryKey(Integer.valueOf(formid));
		Short mouldid = mform.getMouldid();
		if(showsetid!=null && !"".equals(showsetid) && !"0".equals(showsetid)){
			//更新
			showset.setShowsetid(Short.valueOf(showsetid));
			wShowsetsoMapper.updateByPrimaryKeySelective(showset);
			WShowsetdtlso dtl = new WShowsetdtlso();
			dtl.setShowsetid(Short.valueOf(showsetid));
			// goodstypeid is stored in the goodsid field, and null becomes empty. adurl is
			// trimmed, so " /a " becomes "/a".
			dtl.setGoodsid(goodstypeid==null?"":goodstypeid);
			dtl.setAdurl(adurl==null?"":adurl.trim());
			dtl.setLineid(Byte.valueOf("1"));
			dtl.setShowsetdtlid(Short.valueOf("1"));
			dtlMapper.updateByPrimaryKeySelective(dtl);
		}else{
			//新增
			showsetid = dbutil.generateTableID("W_ShowSet", "ShowSetID");
			// New block: a fresh id, the page's showarea, the next showindex and zeroed flags.
			Byte showarea = getShowArea(Integer.valueOf(formid));
			showset.setShowsetid(Short.valueOf(showsetid));
			Byte index = wShowsetsoMapper.selectshowindex();
			showset.setShowindex(index);
			showset.setFormid(Integer.valueOf(formid));
			showset.setShowsetdec("");
			showset.setShowarea(showarea);
			showset.setShowgoodsname(Byte.valueOf("0"));
			showset.setShowtag(Byte.valueOf("0"));
			showset.setShowpirce(Byte.valueOf("0"));
			showset.setShowlabel(Byte.valueOf("0"));
			showset.setLabelplace(Byte.valueOf("0"));
			showset.setLabelurl("");
			showset.setCartstyle("");
			showset.setShowkind(Byte.valueOf("6"));
			showset.setMouldid(mouldid);
			showset.setCreated(new Date());
			showset.setCreater(userno);
			wShowsetsoMapper.insertSelective(showset);
			
			//插入块属性
			WShowsetlineso line = new WShowsetlineso();
			line.setShowsetid(Short.valueOf(showsetid));
			line.setLineid(Byte.valueOf("1"));
			line.setLineindex(Byte.valueOf("1"));
			line.setShowstyle(Short.valueOf("1"));
			linemMapper.insertSelective(line);
			
			//插入块明细
			WShowsetdtlso dtl = new WShowsetdtlso();
			dtl.setShowsetid(Short.valueOf(showsetid));
			dtl.setGoodsid(goodstypeid==null?"":goodstypeid);
			dtl.setAdurl(adurl==null?"":adurl.trim());
			dtl.setLineid(Byte.valueOf("1"));
			dtl.setShowsetdtlid(Short.valueOf("1"));
			dtl.setClumindex(Short.valueOf("1"));
			dtl.setImgpath("");
			dtl.setFocusimg("");
			dtlMapper.insertSelective(dtl);	
		}
	}

	/**
	 * Pages the goods query. The PagingView for pageno and pagesize goes to the mapper with the
	 * conditions string, and the same object is returned under page, so any totals the query
	 * writes into it reach the caller. The parameter map is then cleared and reused as the result,
	 * holding goods and page.
	 */
	@Override
	public HashMap<String, Object> goodsList(String conditions, int pageno, int pagesize) {
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> goods =  wShowsetsoMapper.goodsList(map);
		map.clear();
		map.put("goods", goods);
		map.put("page", pv);
		return map;
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectGoodstypeGyId(Short showsetid) {
		return wShowsetsoMapper.selectGoodstypeGyId(showsetid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectGoodstypenewGyId(Short showsetid)
	{
		return wShowsetsoMapper.selectGoodstypenewGyId(showsetid);
	}

	/**
	 * Copies a page with all its blocks, lines and details under new ids. The copy gets status 0,
	 * showindex 1 and its own formid in formurl, and its blocks get showarea 0. When the source
	 * page is missing, the message gets code 0 and a text and nothing is written. On success the
	 * JsonMessage is returned as constructed.
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
	public JsonMessage copyMicroform(Integer formid) {
		JsonMessage msg = new JsonMessage();
		WMicroform form = microformMapper.selectByPrimaryKey(formid);
		if (form != null) {
			// The new page id comes from the mapper; the source entity is then changed and
			// inserted under that id.
			Integer fid = microformMapper.getFormID();
			String formurl = form.getFormurl();
			// formurl keeps everything before ?formid= and appends the new id, so
			// page.html?formid=7 with new id 9 becomes page.html?formid=9. A url without ?formid=
			// makes indexOf return -1 and substring throw, which rolls back the copy.
			if (formurl != null) {
				formurl = formurl.substring(0, formurl.indexOf("?formid=")) + "?formid=" + fid;
			}
			form.setFormid(fid);
			form.setStatus(Byte.valueOf("0"));// 更新微页面状态为未启用
			form.setShowindex(Short.valueOf("1"));
			form.setFormurl(formurl);// 设置新的url
			microformMapper.insertSelective(form);
			WShowsetsoExample example = new WShowsetsoExample();
			example.createCriteria().andFormidEqualTo(formid);
			List<WShowsetso> showso = wShowsetsoMapper.selectByExample(example);
			if (showso.size() > 0) {
				for (WShowsetso so : showso) {
					// The old id is kept before the entity is overwritten, because the lines and
					// details are looked up by it.
					Short oShowsetid = so.getShowsetid();
					Short showsetid = Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
					so.setShowsetid(showsetid);
					so.setFormid(fid);
					// Copied blocks take showarea 0 and a fresh created date; other fields,
					// including showindex and showkind, are copied as read.
					so.setShowarea(Byte.valueOf("0"));// 更新展示位置为未启用
					Date date = new Date();
					so.setCreated(date);
					wShowsetsoMapper.insertSelective(so);
					WShowsetlinesoExample example2 = new WShowsetlinesoExample();
					example2.createCriteria().andShowsetidEqualTo(oShowsetid);
					List<WShowsetlineso> lso = linemMapper.selectByExample(example2);
					if (lso.size() > 0) {
						for (WShowsetlineso lo : lso) {
							// Lines and details keep their own ids and only switch showsetid, so
							// the copy has the same layout as the source.
							lo.setShowsetid(showsetid);
							linemMapper.insertSelective(lo);
						}
					}
					WShowsetdtlsoExample example3 = new WShowsetdtlsoExample();
					example3.createCriteria().andShowsetidEqualTo(oShowsetid);
					List<WShowsetdtlso> dso = dtlMapper.selectByExample(example3);
					if (dso.size() > 0) {						
						for (WShowsetdtlso d : dso) {
							d.setShowsetid(showsetid);
							// Details get the same timestamp as their block's created date.
							d.setModified(date);
							dtlMapper.insertSelective(d);							
						}
					}
					
				}
			}
		} else {
			msg.setCode("0");
			msg.setMessage("找不到原微页面。");
		}
		return msg;
	}

}
