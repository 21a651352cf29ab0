package com.telmedor.ws.service;

import java.util.List;

public interface IValidService {
    int InterfaceValid(String param, String signature, String applyid);

    int checkSignature(String param, String signature, String token);

    /**
     * This overload of checkSignature takes a list of strings instead of a single param
     * string.
     */
    int checkSignature(List<String> param, String signature, String token);

    String getSignature(String param, String token);
}
