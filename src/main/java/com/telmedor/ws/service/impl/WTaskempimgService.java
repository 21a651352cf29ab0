/*
 * Records an employee's completion of one task assignment. It saves or updates the assignment's
 * image rows from a JSON payload, then writes the remark, the modifier, the modified time and
 * status 2 onto the assignment row.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.WTaskempMapper;
import com.telmedor.ws.data.dao.WTaskempimgMapper;
import com.telmedor.ws.data.entity.WTaskemp;
import com.telmedor.ws.data.entity.WTaskempimg;
import com.telmedor.ws.service.IWTaskempimgService;

import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WTaskempimgService")
public class WTaskempimgService implements IWTaskempimgService {

    @Autowired
    WTaskempMapper wTaskempMapper;

    @Autowired
    WTaskempimgMapper wTaskempimgMapper;

    @Autowired
    IProcedureDao procedureDao;

    @Override
    public void saveremark(String employeename, String taskempid, String remarkinfo, String json) {
	Date date = new Date();

	JSONObject jsonObject = JSONObject.fromObject(json);

	// The payload must be an object whose "json" array holds elements with both "taskempimgid" and
	// "imgurl" keys; a missing key makes toString throw.
	JSONArray jsonArray = jsonObject.getJSONArray("json");
	for (int i = 0; i < jsonArray.size(); i++) {
	    JSONObject jsonobj = jsonArray.getJSONObject(i);

	    String taskempimgid = jsonobj.get("taskempimgid").toString().trim();
	    String imgurl = jsonobj.get("imgurl").toString();

	    WTaskempimg wTaskempimg = new WTaskempimg();
	    wTaskempimg.setTaskempid(Integer.parseInt(taskempid));
	    // The placeholder path image/photo.jpg is stored as an empty URL.
	    if (!"image/photo.jpg".equals(imgurl)) {
		wTaskempimg.setImageurl(imgurl);
	    } else {
		wTaskempimg.setImageurl("");
	    }
	    // A blank taskempimgid inserts a new image row; any other value updates the existing row
	    // with that id.
	    if (taskempimgid == null || "".equals(taskempimgid)) {

		wTaskempimgMapper.insertSelective(wTaskempimg);

	    } else {
		wTaskempimg.setTaskempimgid(Integer.parseInt(taskempimgid));
		wTaskempimg.setTaskempid(Integer.parseInt(taskempid));
		wTaskempimgMapper.updateByPrimaryKeySelective(wTaskempimg);
	    }
	}

	// The assignment must exist, or setResult throws. Status 2 is the value that finishList labels
	// as completed.
	WTaskemp wTaskemp = wTaskempMapper.selectByPrimaryKey(Integer.parseInt(taskempid));
	wTaskemp.setResult(remarkinfo);
	wTaskemp.setModified(date);
	wTaskemp.setModifier(employeename);
	wTaskemp.setStatus(Byte.valueOf("2"));
	wTaskempMapper.updateByPrimaryKeySelective(wTaskemp);
    }

}
