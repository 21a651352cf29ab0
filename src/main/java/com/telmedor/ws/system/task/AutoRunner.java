/*
 * Every minute run() loads all auto-run settings through the injected service, asks due() whether
 * each row fires at that minute, and invokes the named public no-argument Ordertask method by
 * reflection. Each row has its own try, so a failing row is logged and the others still run.
 */
package com.telmedor.ws.system.task;

import com.telmedor.ws.data.entity.WAutorunset;
import com.telmedor.ws.data.entity.WAutorunsetExample;
import com.telmedor.ws.service.IWAutorunsetService;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 自动运行：每分钟读取自动运行项设置（W_AutoRunSet），运行到时的 Ordertask 方法（MethodName）。
 * RunType 1 每隔 IntervalTimes 分钟，2 每天 EveryDayTime（时:分），3 每周 WeekAt（1 周一 … 7 周日）的
 * EveryDayTime，4 每月 WeekAt 号的 EveryDayTime。设置每次重读，保存后下一分钟起生效。
 */
public class AutoRunner {

	static Logger logger = Logger.getLogger(AutoRunner.class);

	@Autowired
	IWAutorunsetService autorunsetService;

	@Autowired
	Ordertask ordertask;

	@Scheduled(cron = "0 * * * * *")
	public void run() {
		run(new Date());
	}

	public void run(Date now) {
		for (WAutorunset runset : autorunsetService.selectByExample(new WAutorunsetExample())) {
			try {
				if (due(runset, now)) {
					// getMethod finds only public methods without parameters. An unknown or null
					// name, or an exception thrown by the method, ends up in the catch below.
					Ordertask.class.getMethod(runset.getMethodname().trim()).invoke(ordertask);
				}
			} catch (Exception e) {
				logger.error("自动运行失败：" + runset.getMethodname(), e);
			}
		}
	}

	private static boolean due(WAutorunset runset, Date now) {
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		int runtype = runset.getRuntype() == null ? 0 : runset.getRuntype();
		if (runtype == 1) {
			// Minutes since the epoch in local time, so IntervalTimes 60 fires at each local :00
			// and 1440 fires at local midnight.
			long minutes = (now.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
			return runset.getIntervaltimes() != null && runset.getIntervaltimes() > 0 && minutes % runset.getIntervaltimes() == 0;
		}
		String[] time = runset.getEverydaytime() == null ? new String[0] : runset.getEverydaytime().trim().split(":");
		// A non-numeric hour or minute throws NumberFormatException, which run() logs for that
		// row.
		if (time.length < 2 || Integer.parseInt(time[0].trim()) != c.get(Calendar.HOUR_OF_DAY)
				|| Integer.parseInt(time[1].trim()) != c.get(Calendar.MINUTE)) {
			return false;
		}
		int weekat = runset.getWeekat() == null ? -1 : runset.getWeekat();
		// && binds before ||. DAY_OF_WEEK - 1 gives Sunday 0 and Monday 1, so WeekAt 7 % 7 = 0
		// matches Sunday. A null WeekAt becomes -1 and never matches.
		return runtype == 2 || runtype == 3 && weekat % 7 == c.get(Calendar.DAY_OF_WEEK) - 1
				|| runtype == 4 && weekat == c.get(Calendar.DAY_OF_MONTH);
	}
}
