package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidemonthaim extends WGuidemonthaimKey {
}
