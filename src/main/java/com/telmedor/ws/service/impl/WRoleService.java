/*
 * Manages roles through WRoleMapper and checks user assignments before a role is removed. saveRole
 * applies a batch of inserts, updates and deletes in one transaction and aborts the whole batch if
 * a role marked for deletion still has users. delRole deletes a comma-separated list of roles,
 * skips those still in use and reports their names in a JsonMessage. New role ids come from
 * ProcedureDao.generateTableID.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WRoleMapper;
import com.telmedor.ws.data.dao.WUserMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WRole;
import com.telmedor.ws.data.entity.WRoleExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WUserExample;
import com.telmedor.ws.service.IWRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("roleService")
public class WRoleService implements IWRoleService {
	@Autowired
	WRoleMapper roleMapper;
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	WUserService userService;
	@Autowired
	WUserMapper wUserMapper;
	@Override
	public int countByExample(WRoleExample example) {
		return roleMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer roleid) {
		return roleMapper.deleteByPrimaryKey( roleid);
	}

	@Override
	public int insert(WRole record) {
		return roleMapper.insert( record);
	}

	@Override
	public int insertSelective(WRole record) {
		return roleMapper.insertSelective( record);
	}

	@Override
	public List<WRole> selectByExample(WRoleExample example) {
		return roleMapper.selectByExample( example);
	}

	@Override
	public WRole selectByPrimaryKey(Integer roleid) {
		return roleMapper.selectByPrimaryKey( roleid);
	}

	@Override
	public int updateByPrimaryKeySelective(WRole record) {
		return roleMapper.updateByPrimaryKeySelective( record);
	}

	@Override
	public int updateByPrimaryKey(WRole record) {
		return roleMapper.updateByPrimaryKey( record);
	}
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveRole(List<WRole> records) throws Exception {
		for (WRole wRole : records) {
			// A roleid of 0 marks a new role; for an existing role a memo of "1" marks it for
			// deletion, and any other memo means an update.
			if (wRole.getRoleid()==0) {
				// generateTableID returns the id as a String, which is parsed to an Integer before
				// the insert.
				String roleid =procedureDao.generateTableID("W_Role", "RoleID");
				wRole.setRoleid(Integer.valueOf(roleid));
				roleMapper.insert(wRole);
			} else {
				if (wRole.getMemo().equals("1")){
					WUserExample example=new WUserExample();
					example.createCriteria().andRoleidEqualTo(wRole.getRoleid());
					List<WUser> use=userService.selectByExample(example);
					if (use.size()>0){
						// Throwing here rolls back every insert, update and delete already done
						// for earlier roles in the list.
						throw new Exception("已有使用的角色："+wRole.getRolename()+",不能删除！");
					}else {
						roleMapper.deleteByPrimaryKey(wRole.getRoleid());
					}
				}else {
					roleMapper.updateByPrimaryKeySelective(wRole);
				}
			}
		}
	}
	@Transactional(rollbackFor = Exception.class)
	@Override
	public JsonMessage delRole(String id) {
		JsonMessage jsonMessage=new JsonMessage();
		String[] roleid=id.split(",");
		String erro="";
		// Unlike saveRole, a role with users does not stop the loop; it is skipped and its name
		// appended to erro.
		for (int i=0;i<roleid.length;i++){
			WUserExample example=new WUserExample();
			example.createCriteria().andRoleidEqualTo(Integer.valueOf(roleid[i]));
			List<WUser> use=wUserMapper.selectByExample(example);
			if (use!= null && use.size()>0){
				WRole wRole=roleMapper.selectByPrimaryKey(Integer.valueOf(roleid[i]));
				erro+=","+wRole.getRolename();
			}else {
				roleMapper.deleteByPrimaryKey(Integer.valueOf(roleid[i]));
			}
		}
		jsonMessage.setCode("1");
		if (!"".equals(erro)){
			// Each name is added with a leading comma, so substring(1) drops the first one: roles
			// named A and B give ",A,B", then "A,B". The code is "1" whether or not any role was
			// skipped.
			erro=erro.substring(1,erro.length());
			jsonMessage.setMessage(erro+"已有用户使用，无法删除。");
		}else {
			jsonMessage.setMessage("删除成功！");
		}
		return jsonMessage;
	}
}
