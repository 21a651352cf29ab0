/*
 * Saves a batch of monthly WGuidemonthaim targets with the same rule as the per-date targets:
 * insert directly into an empty table, otherwise delete each incoming row's stored match by
 * employee, year and month, then insert the batch. A static list-difference helper sits alongside.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGuidemonthaimMapper;
import com.telmedor.ws.data.entity.WGuidemonthaim;
import com.telmedor.ws.data.entity.WGuidemonthaimKey;
import com.telmedor.ws.service.IWGuidemonthaimService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGuidemonthaimService")
public class WGuidemonthaimService implements IWGuidemonthaimService {
	@Autowired
	WGuidemonthaimMapper wGuidemonthaimMapper;
	
	// returns the elements of ls that are not contained in ls2
	public static List<?> diff(List ls, List ls2) {  
        // Collections.copy needs a destination at least as long as the source, so the list is
        // first filled with ls.size() nulls; removeAll then drops every element equal to any
        // element of ls2, duplicates included, e.g. ls [a,b,a,c] and ls2 [a] give [b,c].
        List backls = new ArrayList(Arrays.asList(new Object[ls.size()]));  
        Collections.copy(backls, ls);  
        backls.removeAll(ls2);  
        return backls;  
    }

	@Override
	public void saveTasksetting(List<WGuidemonthaim> wGuidemonthaims,
			HttpServletRequest request) throws Exception {
		List<WGuidemonthaim> list = wGuidemonthaimMapper.selectByExample(null);
		
		if(list.size() == 0){
			for(int j = 0; j < wGuidemonthaims.size() ; j++){
				WGuidemonthaim w = wGuidemonthaims.get(j);
				wGuidemonthaimMapper.insert(w);
			}
		}else{
			// replace existing targets: delete by key first, then insert
			for(int i = 0; i < wGuidemonthaims.size();i++){
				WGuidemonthaim wGuidemonthaim = wGuidemonthaims.get(i);
				// The key is built from employee, year and month, so a stored row for another
				// month of the same employee stays in place.
				WGuidemonthaimKey w = new WGuidemonthaimKey();
				w.setEmployeeid(wGuidemonthaim.getEmployeeid());
				w.setAimyear(wGuidemonthaim.getAimyear());
				w.setAimmonth(wGuidemonthaim.getAimmonth());
				wGuidemonthaimMapper.deleteByPrimaryKey(w);
			}
			for(int i = 0; i < wGuidemonthaims.size();i++){
				WGuidemonthaim wGuidemonthaim = wGuidemonthaims.get(i);
				wGuidemonthaimMapper.insert(wGuidemonthaim);
			}
		}
	}

}
