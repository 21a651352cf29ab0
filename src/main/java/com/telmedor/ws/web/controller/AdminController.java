/*
 * Sends every request on the /admin path to the management login page with a client redirect, so
 * this entry path has no view of its own.
 */
package com.telmedor.ws.web.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/admin")
public class AdminController {
	/**
	 * 系统入口
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "")
    public ModelAndView admin(HttpServletRequest request) {
		return new ModelAndView("redirect:/managelogin/login.do");
	}
}
