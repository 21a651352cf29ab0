package com.telmedor.ws.data.entity;
//SKELETON
public class WGuideaimExample {
 public static class Criteria {}
}
