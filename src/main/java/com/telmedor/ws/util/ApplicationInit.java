package com.telmedor.ws.util;

import org.springframework.stereotype.Service;

@Service("applicationInit")
public class ApplicationInit {
    /**
     * Creating this bean sets the static CurrentContext, so getInstance() returns null before
     * Spring builds it.
     */
    public ApplicationInit(){
        CurrentContext.setCurrentContext(new CurrentContext());
    }
}
