/*
 * Provides generic MyBatis create, read, update and delete for one entity type by turning a short
 * statement name into a full mapped statement id and running it on the injected session. A DAO
 * must subclass it with a concrete type argument, because the entity class is read from the
 * generic superclass at runtime.
 */
package com.telmedor.ws.base;

import com.telmedor.ws.util.PagingView;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.support.SqlSessionDaoSupport;

/**
 * 基本DAO实现：语句id为实体类全名 + "." + 语句名
 */
public class BaseDaoImpl<T> extends SqlSessionDaoSupport implements IBaseDao<T> {

	@Override
	@Resource
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		super.setSqlSessionFactory(sqlSessionFactory);
	}

	protected String statement(String key) {
		// For a subclass of BaseDaoImpl<Vip>, statement("query") gives
		// com.telmedor.ws.data.entity.Vip.query; a direct BaseDaoImpl instance has no
		// parameterized superclass and this cast fails.
		Class<?> entity = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		return entity.getCanonicalName() + "." + key;
	}

	@Override
	public List<T> query(PagingView pagingView, T entity) {
		// The paging view goes under the key page, which PageInterceptor checks first, and the
		// filter object goes under entity.
		Map<String, Object> param = new HashMap<>();
		param.put("page", pagingView);
		param.put("entity", entity);
		return getSqlSession().selectList(statement("query"), param);
	}

	@Override
	public List<T> queryAll(T entity) {
		return getSqlSession().selectList(statement("queryAll"), entity);
	}

	@Override
	public void delete(String id) {
		getSqlSession().delete(statement(BaseEntity.DELETEBYPRIMARYKEY), id);
	}

	@Override
	public void modify(T entity) {
		getSqlSession().update(statement(BaseEntity.UPDATEBYPRIMARYKEYSELECTIVE), entity);
	}

	@Override
	public T getById(String id) {
		return getSqlSession().selectOne(statement(BaseEntity.SELECTBYPRIMARYKEY), id);
	}

	@Override
	public void add(T entity) {
		getSqlSession().insert(statement(BaseEntity.INSERT), entity);
	}

	@Override
	public List<Map<String, Object>> customSqlQuery(String sql, Map<String, Object> condition) {
		// sql is used as a complete mapped statement id, not as raw SQL, and is not prefixed with
		// the entity name.
		return getSqlSession().selectList(sql, condition);
	}
}
