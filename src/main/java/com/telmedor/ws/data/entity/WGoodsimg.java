package com.telmedor.ws.data.entity;

public class WGoodsimg extends WGoodsimgKey {
}
