/*
 * Runs MyBatis statements for any entity through one generic service. Each method builds a
 * statement id from the given class's canonical name, a dot and the supplied key, then passes the
 * argument to the matching SqlSession call. For example, class com.a.Foo with key "countByExample"
 * runs statement "com.a.Foo.countByExample".
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.service.IBaseService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.stereotype.Service;

@Service("BaseService")
public class BaseService<T> extends SqlSessionDaoSupport implements IBaseService<T> {
    @Override
    @Resource
    public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactor) {
        super.setSqlSessionFactory(sqlSessionFactor);
    }


    @Override
    public int countByExample(T t,Class ObjectClass,String selectxxKey) {
        // A null result fails on unboxing, and selectOne throws if the statement returns more than
        // one row.
        return (Integer) getSqlSession().selectOne(ObjectClass.getCanonicalName() + "."+selectxxKey, t);
    }

    @Override
    public int deleteByPrimaryKey(Object id,Class ObjectClass,String deleteKey){
        return   getSqlSession().delete(ObjectClass.getCanonicalName() + "."+deleteKey, id);
    }

    @Override
    public int insert(T record,Class ObjectClass,String insertKey)
    {
        return getSqlSession().insert(ObjectClass.getCanonicalName() + "."+insertKey, record);
    }

    @Override
    public int insertSelective(T record,Class ObjectClass,String insertSelectiveKey) {
        return   getSqlSession().insert(ObjectClass.getCanonicalName() + "."+insertSelectiveKey, record);
    }

    @Override
    public List<T> selectByExample(T t,Class ObjectClass,String selectxxKey){
        return   getSqlSession().selectList(ObjectClass.getCanonicalName() + "."+selectxxKey, t);
    }

    @Override
    public T selectByPrimaryKey(Object id,Class ObjectClass,String selectPrimaryKey){
        // The cast to T is unchecked, so a mismatched result type fails only where the caller uses
        // the value.
        return (T) getSqlSession().selectOne(ObjectClass.getCanonicalName() + "."+selectPrimaryKey, id);
    }

    @Override
    public int updateByPrimaryKeySelective(T record,Class ObjectClass,String updateByPrimaryKey) {
        return getSqlSession().update(ObjectClass.getCanonicalName() + "."+updateByPrimaryKey, record);
    }

    @Override
    public int updateByPrimaryKey(T record,Class ObjectClass,String updateByPrimaryKey) {
        return  getSqlSession().update(ObjectClass.getCanonicalName() + "."+updateByPrimaryKey, record);
    }

}
