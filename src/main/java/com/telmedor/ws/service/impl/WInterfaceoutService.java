/*
 * Service bean for WInterfaceout rows keyed by a subsystem name. Most methods forward to the
 * mapper. Two flag queries report whether the external interface is in use at all and whether
 * barcode use is switched on, each by checking that at least one matching row exists.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IWInterfaceoutService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wInterfaceoutService")
public class WInterfaceoutService implements IWInterfaceoutService {
	
	@Autowired
	WInterfaceoutMapper interfaceoutMapper;

	@Override
	public int countByExample(WInterfaceoutExample example) {
		return interfaceoutMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String subsystem) {
		return interfaceoutMapper.deleteByPrimaryKey(subsystem);
	}

	@Override
	public int insert(WInterfaceout record) {
		return interfaceoutMapper.insert(record);
	}

	@Override
	public int insertSelective(WInterfaceout record) {
		return interfaceoutMapper.insertSelective(record);
	}

	@Override
	public List<WInterfaceout> selectByExample(WInterfaceoutExample example) {
		return interfaceoutMapper.selectByExample(example);
	}

	@Override
	public WInterfaceout selectByPrimaryKey(String subsystem) {
		return interfaceoutMapper.selectByPrimaryKey(subsystem);
	}

	@Override
	public int updateByPrimaryKeySelective(WInterfaceout record) {
		return interfaceoutMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WInterfaceout record) {
		return interfaceoutMapper.updateByPrimaryKey(record);
	}

	@Override
	public boolean useBarcode() {
		WInterfaceoutExample example = new WInterfaceoutExample();
		// Both flags must be 1 on the same row; e.g. one row with usesku 1 but active 0 and
		// another with active 1 but usesku 0 give false.
		example.createCriteria().andUseskuEqualTo(Byte.valueOf("1")).andActiveEqualTo(Byte.valueOf("1"));
		List<WInterfaceout> out = interfaceoutMapper.selectByExample(example);
		// An empty result gives false; the rows' contents are not inspected further.
		if (out.size()>0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean useInterface() {
		WInterfaceoutExample example = new WInterfaceoutExample();
		// Any active row counts, whatever its usesku value, so this is true whenever useBarcode is
		// true.
		example.createCriteria().andActiveEqualTo(Byte.valueOf("1"));
		List<WInterfaceout> out = interfaceoutMapper.selectByExample(example);
		if (out.size()>0){
			return true;
		}else{
			return false;
		}
	}

}
