/*
 * Registers a Spring controller under /chat whose only member is an injected employee service; it
 * declares no request handlers.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.service.IEmployeeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/chat")
@Controller
public class ChatController {
    @Autowired
    IEmployeeService iEmployeeService;
}
