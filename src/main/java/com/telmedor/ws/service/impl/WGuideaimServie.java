/*
 * Saves a batch of WGuideaim targets: when the table holds no rows the batch is inserted directly,
 * otherwise the stored row for each incoming employee and date key is deleted and then the whole
 * batch is inserted.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGuideaimMapper;
import com.telmedor.ws.data.entity.WGuideaim;
import com.telmedor.ws.data.entity.WGuideaimKey;
import com.telmedor.ws.service.IWGuideaimServie;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGuideaimServie")
public class WGuideaimServie implements IWGuideaimServie{
	@Autowired
	WGuideaimMapper wGuideaimMapper;
	
	@Override
	public void saveTasksetting(List<WGuideaim> wGuideaims,
			HttpServletRequest request) throws Exception {
		// Read with a null example only to test whether any target exists yet; the returned rows
		// are used for nothing but their count.
		List<WGuideaim> list = wGuideaimMapper.selectByExample(null);
		
		// An empty input list writes nothing in either branch.
		if(list.size() == 0){
			for(int j = 0; j < wGuideaims.size() ; j++){
				WGuideaim w = wGuideaims.get(j);
				wGuideaimMapper.insert(w);
			}
		}else{
			// replace existing targets: delete by key first, then insert
			for(int i = 0; i < wGuideaims.size();i++){
				WGuideaim wGuideaim = wGuideaims.get(i);
				WGuideaimKey w = new WGuideaimKey();
				w.setEmployeeid(wGuideaim.getEmployeeid());
				w.setAimdate(wGuideaim.getAimdate());
				wGuideaimMapper.deleteByPrimaryKey(w);
			}
			for(int i = 0; i < wGuideaims.size();i++){
				WGuideaim wGuideaim = wGuideaims.get(i);
				wGuideaimMapper.insert(wGuideaim);
			}
		}
	}

}
