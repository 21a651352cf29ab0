package com.telmedor.ws.data.entity;

public class WGoodsdtlimg extends WGoodsdtlimgKey {
}
