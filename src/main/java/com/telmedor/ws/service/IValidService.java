package com.telmedor.ws.service;

import java.util.List;

public interface IValidService {
    int InterfaceValid(String echostr, String timestamp, String nonce);

    int checkSignature(String signature, String timestamp, String nonce);

    /**
     * This overload of checkSignature takes a list of strings instead of a single signature
     * string.
     */
    int checkSignature(List<String> tempList, String timestamp, String nonce);

    String getSignature(String timestamp, String nonce);
}
