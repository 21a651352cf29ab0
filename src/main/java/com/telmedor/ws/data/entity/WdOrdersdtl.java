package com.telmedor.ws.data.entity;

public class WdOrdersdtl extends WdOrdersdtlKey {
}
