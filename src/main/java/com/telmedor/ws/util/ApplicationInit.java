package com.telmedor.ws.util;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service("applicationInit")
public class ApplicationInit {
    /**
     * Creating this bean sets the static CurrentContext, with the application context that creates
     * the bean, so getInstance() returns null before Spring builds it.
     */
    public ApplicationInit(ApplicationContext applicationContext){
        CurrentContext currentContext = new CurrentContext();
        currentContext.setApplicationContext(applicationContext);
        CurrentContext.setCurrentContext(currentContext);
    }
}
