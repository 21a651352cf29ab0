/*
 * Holds one shared CurrentContext in a static field, set by ApplicationInit, and looks beans up by
 * name in the application context stored on that instance.
 */
package com.telmedor.ws.util;

import org.springframework.context.support.ApplicationObjectSupport;

public class CurrentContext extends ApplicationObjectSupport {
    private static CurrentContext currentContext;

    public static CurrentContext getInstance() {
        return currentContext;
    }

    public static void setCurrentContext(CurrentContext currentContext) {
        CurrentContext.currentContext = currentContext;
    }

    public Object getBean(String beanName) {
        return getApplicationContext().getBean(beanName);
    }
}
