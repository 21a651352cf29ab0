/*
 * Manages user accounts. Most methods forward to WUserMapper, while insert and deleteByKey add
 * validation and write an operation log through savelog and IWLogsService. insert handles both
 * creation and editing: a user id of 0 creates a user with an id from ProcedureDao. Otherwise it
 * updates the existing record after checking that the user number is not taken by someone else.
 * userList wraps the free-form conditions and a PagingView into the mapper's parameter map and
 * returns the rows with the same page object.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WRoleMapper;
import com.telmedor.ws.data.dao.WUserMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.WRole;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WUserExample;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWUserService;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value="wuserService")
public class WUserService implements IWUserService {

	@Autowired
	WUserMapper userMapper;
	@Autowired 
	ProcedureDao procedureDao;
	@Autowired
	IWLogsService logsService;
	@Autowired
	WRoleMapper roleMapper;
	
	@Override
	public int countByExample(WUserExample example) {
		return userMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer userid) {
		return userMapper.deleteByPrimaryKey(userid);
	}
	
	@Override
	public int deleteByKey(Integer userid,Integer editUserid,String EditUserName) {
		
		// The user is read before deletion so the log can still describe it. If no user exists,
		// nothing is logged and the mapper's count is returned.
		WUser user = userMapper.selectByPrimaryKey(userid);
		
		Integer result = userMapper.deleteByPrimaryKey(userid);
		
		if (user!=null)
		{
			WRole role=roleMapper.selectByPrimaryKey(user.getRoleid());
			// A missing role is logged as an empty role name, and 704004 is the operation id for
			// deletion.
			savelog(user,role==null?"":role.getRolename(),"删除",editUserid,EditUserName,704004);
		}
			
		return result;
	}
	
	/*
	 * 保存用户操作日志
	 */
	private void savelog(WUser user, String rolename,String editType,Integer editUserid,String EditUserName,Integer operid)
	{
		String userType="";
		// User types 1 to 4 get a label, and any other value leaves it empty.
		if (user.getUsertype()==1)
			userType="总部";
		else if (user.getUsertype()==2)
			userType="门店";
		else if (user.getUsertype()==3)
			userType="店主";
		else if (user.getUsertype()==4)
			userType="自定义";
		// The detail text joins number, name, role and type label with slashes, for example
		// "u01/name/role/label", under module 704.
		logsService.insert(new Date(), (byte)1,editUserid,EditUserName,704,"用户列表",operid,editType,user.getUserno()+"/"+user.getUsername()+"/"+rolename+"/"+userType);
	}

	@Override
	public int insert(WUser user,Integer editUserid,String EditUserName) throws Exception {
		
		// Users of type 2 must have a store, and a blank value after trimming counts as missing.
		if (user.getUsertype()==2&&(user.getDepartmentid()==null ||user.getDepartmentid().trim().equals("")))
			throw new Exception("用户没有选择所属门店！");
		
		Integer userid = user.getUserid();
		// An empty password becomes null, which the create branch rejects below.
		if (!user.getPassword().equals(""))
			user.setPassword(Encryption.encrypt(user.getPassword()));
		else
			user.setPassword(null);
		
		WRole role=roleMapper.selectByPrimaryKey(user.getRoleid());
		
		WUserExample example=new WUserExample();
		// The uniqueness lookup uses the trimmed user number.
		example.createCriteria().andUsernoEqualTo(user.getUserno().trim());
		List<WUser> oUser = userMapper.selectByExample(example);
		// A user id of 0 means create, and any other id means edit.
		if (userid == 0)
		{
			if (oUser.size()>0)
				throw new Exception("用户编号已经存在！");
			else
			{
				if (user.getPassword()==null||user.getPassword().equals(""))
					throw new Exception("新用户密码不能空！");
				else
				{
					// The new id comes from ProcedureDao for the UserID column of W_User.
					userid = Integer.valueOf(procedureDao.generateTableID("W_User", "UserID"));
					user.setUserid(userid);
					
					Integer result = userMapper.insertSelective(user);
					
					savelog(user,role==null?"":role.getRolename(),"新增",editUserid,EditUserName,704002);
					
					return result;
				}
			}
			
		}else
		{		
			Integer result =0;
			if (oUser.size()>0)
			{
				// Editing keeps the user's own number: for user 5, a match on user 5 passes, while
				// a match on user 7 throws.
				if(oUser.get(0).getUserid().intValue()!=userid.intValue())
					throw new Exception("用户编号已经存在！");
				else
					result = userMapper.updateByPrimaryKeySelective(user);
			}else
				result = userMapper.updateByPrimaryKeySelective(user);
			
			savelog(user,role==null?"":role.getRolename(),"修改",editUserid,EditUserName,704003);
			
			return result;
		}
	}

	@Override
	public int insertSelective(WUser record) {
		return userMapper.insertSelective(record);
	}

	@Override
	public List<WUser> selectByExample(WUserExample example) {
		return userMapper.selectByExample(example);
	}

	@Override
	public WUser selectByPrimaryKey(Integer userid) {
		return userMapper.selectByPrimaryKey(userid);
	}

	@Override
	public int updateByPrimaryKeySelective(WUser record) {
		return userMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WUser record) {
		return userMapper.updateByPrimaryKey(record);
	}
	
	@Override
	public HashMap<String, Object> userList(String conditions, int pageno,
			int pagesize) {
		
		// The conditions string is passed to the mapper as given, with no checks here.
		PagingView pv= new PagingView(pageno);

		pv.setPageSize(pagesize);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		
		List<LinkedHashMap<String, Object>> user=userMapper.wuserList(map);
		map.clear();
		map.put("users", user);
		map.put("page", pv);
		
		return map;
		
	}

}
