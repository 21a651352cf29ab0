/*
 * Registers a controller under /inviterticket that declares no request handlers.
 */
package com.telmedor.ws.web.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/inviterticket")
public class WInviterticketController {

}
