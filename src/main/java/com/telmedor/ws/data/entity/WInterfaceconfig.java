package com.telmedor.ws.data.entity;

public class WInterfaceconfig extends WInterfaceconfigKey {
}
