package com.telmedor.ws.data.entity;

public class WGoodsmodelimg extends WGoodsmodelimgKey {
}
