package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidecenterExample {
 public static class Criteria {}
}
