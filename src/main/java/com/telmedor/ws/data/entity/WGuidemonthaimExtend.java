package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidemonthaimExtend {
}
