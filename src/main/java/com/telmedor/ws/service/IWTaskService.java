package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * copywtask takes an int task id, while finishList takes its conditions as a String.
 */
public interface IWTaskService {
    HashMap<String, Object> wtasklist(String conditions, int page, int pageSize);

    /**
     * Takes the employee list together with the task and departmentid in one call.
     */
    void publishtask(List<LinkedHashMap<String, Object>> employees, WTask task, String departmentid);

    // 任务发布下线
    void offpublishtask(WTask task, String departmentid);

    // 获取门店选择列表
    HashMap<String, Object> shopsList(String conditions, int page, int pageSize);

    HashMap<String, Object> finishList(String conditions, int page, int pageSize);

	//复制作业
	void copywtask(int taskid);
}
