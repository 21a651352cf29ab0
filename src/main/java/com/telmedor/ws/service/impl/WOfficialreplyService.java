/*
 * Spring service for official-account reply texts, stored as WOfficialreply rows, on top of
 * WOfficialreplyMapper. Most methods pass straight through. addWOfficialreply checks the text,
 * chooses insert or update from whether an id string was given, stamps the user and time, and
 * reports the outcome in a JsonMessage with code "1" or "0" instead of throwing.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WOfficialreplyMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WOfficialreply;
import com.telmedor.ws.data.entity.WOfficialreplyExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWOfficialreplyService;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公众号话术信息Service
 */
@Service("WOfficialreplyService")
public class WOfficialreplyService implements IWOfficialreplyService {

    @Autowired
    WOfficialreplyMapper wOfficialreplyMapper;

    @Override
    public int countByExample(WOfficialreplyExample example) {
        return wOfficialreplyMapper.countByExample(example);
    }

    /**
     * Takes a primitive int id, unlike delWOfficialreply, which takes an Integer.
     */
    @Override
    public int deleteByPrimaryKey(int id) {
        return wOfficialreplyMapper.deleteByPrimaryKey(id);
    }

    @Override
    public int insert(WOfficialreply record) {
        return wOfficialreplyMapper.insert(record);
    }

    @Override
    public int insertSelective(WOfficialreply record) {
        return wOfficialreplyMapper.insertSelective(record);
    }

    @Override
    public List<WOfficialreply> selectByExample(WOfficialreplyExample example) {
        return wOfficialreplyMapper.selectByExample(example);
    }

    @Override
    public WOfficialreply selectByPrimaryKey(int id) {
        return wOfficialreplyMapper.selectByPrimaryKey(id);
    }

    @Override
    public int updateByPrimaryKeySelective(WOfficialreply record) {
        return wOfficialreplyMapper.updateByPrimaryKeySelective(record);

    }

    @Override
    public int updateByPrimaryKey(WOfficialreply record) {
        return wOfficialreplyMapper.updateByPrimaryKey(record);
    }

    /**
     * 获取话术信息列表
     * @return
     */
    @Override
    public List<LinkedHashMap<String, Object>> getWOfficialreplyList() {
        // Rows come back as ordered maps from the mapper's selectdate statement rather than as
        // entities.
        return wOfficialreplyMapper.selectdate();
    }

    /**
     * 删除话术信息
     * @param id
     */
    @Override
    public void delWOfficialreply(Integer id) {

        // The delete count is discarded, so callers cannot tell whether a row existed.
        wOfficialreplyMapper.deleteByPrimaryKey(id);
    }

    /**
     * 获取话术信息（根据ID）
     * @param id
     * @return
     */
    @Override
    public WOfficialreply getWOfficialreply(Integer id) {
        return wOfficialreplyMapper.selectByPrimaryKey(id);
    }

    /**
     * 添加或修改话术信息
     * @param user
     * @param id
     * @param content
     * @return
     */
    @Override
    public JsonMessage addWOfficialreply(WUser user, String id, String content) {
        // A fresh entity is filled field by field, so only the fields set below reach the
        // database.
        JsonMessage jsonMessage = new JsonMessage();
        WOfficialreply officialreply = new WOfficialreply();
        try {
            // Null, empty or whitespace-only content returns code "0" before any database write.
            if (content==null||content.trim().equals("")) {
                jsonMessage.setCode("0");
                jsonMessage.setMessage("话术内容不能为空");
                return jsonMessage;
            }
            officialreply.setReplycontent(content);
            // A non-blank id means update. Integer.parseInt throws on non-numeric text such as
            // "a1", and the catch below turns that into code "0".
            if (id != null && !id.trim().equals("")) {
                officialreply.setModified(new Date());
                officialreply.setId(Integer.parseInt(id));
                officialreply.setModifier(user.getUserno());
                // Selective update writes only the content, modified and modifier fields, so
                // created and creater stay as stored.
                wOfficialreplyMapper.updateByPrimaryKeySelective(officialreply);
                jsonMessage.setMessage("修改话术内容成功！");
            } else {
                officialreply.setCreated(new Date());
                officialreply.setCreater(user.getUserno());
                wOfficialreplyMapper.insertSelective(officialreply);
                jsonMessage.setMessage("增加话术内容成功！");
            }
            // Reached only when the write did not throw.
            jsonMessage.setCode("1");
        } catch (Exception e) {
            // Failures are returned, not rethrown, so the message field carries the exception's
            // own text.
            e.printStackTrace();
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
        }

        return jsonMessage;
    }
}
