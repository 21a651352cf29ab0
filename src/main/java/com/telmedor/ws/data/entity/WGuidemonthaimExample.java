package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidemonthaimExample {
 public static class Criteria {}
}
