/*
 * Spring service for micro-form records that passes CRUD calls through to WMicroformMapper. It
 * also saves forms from request maps, deletes a form together with its WShowset rows through
 * IWShowsetService, and builds a paged list. Most writing methods carry CacheEvict on "myCache"
 * with allEntries, so every cached entry is dropped after they run. The two savemicroform methods
 * are also transactional and roll back on any Exception.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WMicroformMapper;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WMicroformExample;
import com.telmedor.ws.data.entity.WShowset;
import com.telmedor.ws.data.entity.WShowsetExample;
import com.telmedor.ws.service.IWMicroFormService;
import com.telmedor.ws.service.IWShowsetService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("microFormService")
public class WMicroFormService implements IWMicroFormService {
    @Autowired
    WMicroformMapper microformMapper;
    @Autowired
    IWShowsetService showsetService;

    @Override
    public long countByExample(WMicroformExample example) {
        return microformMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer formid) {
        return microformMapper.deleteByPrimaryKey(formid);
    }

    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    public int insert(WMicroform record) {
        return microformMapper.insert(record);
    }

    @Override
    public int insertSelective(WMicroform record) {
        return microformMapper.insertSelective(record);
    }

    @Override
    public List<WMicroform> selectByExample(WMicroformExample example) {
        return microformMapper.selectByExample(example);
    }

    @Override
    public WMicroform selectByPrimaryKey(Integer formid) {
        return microformMapper.selectByPrimaryKey(formid);
    }

    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    public int updateByPrimaryKeySelective(WMicroform record) {
        return microformMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    public int updateByPrimaryKey(WMicroform record) {
        return microformMapper.updateByPrimaryKey(record);
    }

    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    public int setFormAsMain(Integer formid) {
        WMicroform form = microformMapper.selectByPrimaryKey(formid);
        form.setStatus(Byte.valueOf("1"));
        return microformMapper.updateByPrimaryKey(form);
    }



    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    @Transactional(rollbackFor = Exception.class)
    public void savemicroform(List<HashMap<String, Object>> map, String userno) throws Exception {
        // An empty list writes nothing.
        if(map.size()>0){
            for (HashMap<String, Object> show:map) {
                //得到楼层名称
                String  formtitle=show.get("formtitle").toString();
                if(show.get("formid").toString().equals("0")){
                    // The id is drawn from the mapper before the insert, so the new row carries it
                    // explicitly.
                    Integer formid= microformMapper.getFormID();
                    //新增
                    WMicroform form=new WMicroform();
                    form.setFormid(formid);
                    form.setFormtitle(show.get("formtitle").toString());
                    microformMapper.insertSelective(form);
                }
                else{
                    // A non-numeric formid throws NumberFormatException, and the transaction rolls
                    // back.
                    Integer formid= Integer.valueOf(show.get("formid").toString());
                    //修改
                    WMicroform form= microformMapper.selectByPrimaryKey(formid);
                    form.setFormtitle(formtitle);
                    // Selective update writes only non-null fields, so the form's other columns
                    // stay as loaded.
                    microformMapper.updateByPrimaryKeySelective(form);
                }

            }
        }
    }

    /**
     * Creates a form when "formid" is "0", otherwise edits it, and returns the id used in either
     * case. The keys "formtitle", "summary", "mouldid", "shownavigation", "showmenu" and
     * "navigationtype" must be present, because toString on a missing key throws. The edit branch
     * does not change mouldid.
     */
    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    @Transactional(rollbackFor = Exception.class)
    public Integer savemicroform(HashMap<String, Object> map,String formurl,String userno) throws Exception {
        //得到楼层名称
        String  formtitle=map.get("formtitle").toString();
        String summary = map.get("summary").toString();
        // Parsed before the branch, so a bad mouldid fails even on an edit that never uses it.
        Short mouldid = Short.valueOf(map.get("mouldid").toString());
        //微楼层ID
        Integer formid;
        //新增操作
        if(map.get("formid").toString().equals("0")){
            //获取楼层ID
            formid= microformMapper.getFormID();
            WMicroform form=new WMicroform();
            form.setFormid(formid);
            form.setFormtitle(formtitle);
            form.setSummary(summary);
            form.setMouldid(mouldid);
            // The URL is the given prefix plus the id. For example, formurl "/m?f=" with id 17
            // gives "/m?f=17".
            form.setFormurl(formurl+formid.toString());
            // Byte.valueOf accepts only -128 to 127. Other text throws NumberFormatException and
            // rolls back.
            form.setShownavigation(Byte.valueOf((map.get("shownavigation").toString())));
            form.setShowmenu(Byte.valueOf((map.get("showmenu").toString())));
            form.setNavigationtype(Byte.valueOf((map.get("navigationtype").toString())));
            microformMapper.insertSelective(form);
        }
        //修改微楼层
        else{
            formid= Integer.valueOf(map.get("formid").toString());
            WMicroform form= microformMapper.selectByPrimaryKey(formid);
            form.setFormtitle(formtitle);
            form.setSummary(summary);
            // The URL is rebuilt from the current prefix on every edit.
            form.setFormurl(formurl+formid.toString());
            form.setShownavigation(Byte.valueOf(map.get("shownavigation").toString()));
            form.setShowmenu(Byte.valueOf(map.get("showmenu").toString()));
            form.setNavigationtype(Byte.valueOf(map.get("navigationtype").toString()));
            microformMapper.updateByPrimaryKeySelective(form);
        }
        return formid;
    }

    /**
     * For a form with status 1, each WShowset whose formid matches is deleted first, then the
     * form, and the method returns 1. For any other status, it returns the mapper's delete count.
     * An unknown id deletes nothing and still returns 1. A null status throws when unboxed at the
     * comparison.
     */
    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    /**
     * 删除微楼层
     * 状态为1时先删除该页的楼层，再删除微楼层
     */
    public int deleteFrom(Integer formid) {
        WMicroform form=microformMapper.selectByPrimaryKey(formid);
        if(form!=null){
            if(form.getStatus()==1){
                //删除楼层
                WShowsetExample example=new WShowsetExample();
                example.createCriteria().andFormidEqualTo(formid);
                List<WShowset> showlist=showsetService.selectByExample(example);
                // With no matching show sets, only the form row is deleted.
                if(showlist.size()>0){
                    for (WShowset wShowset:showlist
                         ) {
                        showsetService.deleteByPrimaryKey(wShowset.getShowsetid());
                    }
                }
                // The count from this delete is discarded, and the method falls through to return
                // 1.
                microformMapper.deleteByPrimaryKey(formid);
            }else{
                return microformMapper.deleteByPrimaryKey(formid);
            }
        }
        return 1;
    }

    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    @Transactional(rollbackFor = Exception.class)
    public int setMicroFromOn(Integer formid) {
        // The state change itself happens in the mapper's statement. This method adds the cache
        // eviction and a transaction around it.
        return microformMapper.setMicroFromOn(formid);
    }

    /**
     * 查询微楼层列表
     * @return
     */
    @Override
    public HashMap<String, Object> mocroformList(String conditions,int pageno,int pagesize) {
        // PagingView is built from the page number and then given the page size. Both go to the
        // mapper together with the raw conditions string.
        PagingView pv = new PagingView(pageno);
        pv.setPageSize(pagesize);
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("conditions",conditions);
        map.put("page", pv);
        List<LinkedHashMap<String ,Object>> forms=microformMapper.mocroformList(map);
        // The map is cleared and reused as the result. Only "forms" and the same PagingView object
        // are returned, so any state the query sets on pv reaches the caller.
        map.clear();
        map.put("forms",forms);
        map.put("page", pv);
        return map;
    }

    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    public int setAsFirstPage(Integer formid) {
        return microformMapper.setAsFirstPage(formid);
    }

    @Override
    @CacheEvict(value = "myCache", allEntries = true)
    public int setMicroFromOff(Integer formid) {
        return microformMapper.setMicroFromOff(formid);
    }
}
