package com.telmedor.ws.data.entity;
//SKELETON
public class WGuideExample {
 public static class Criteria {}
}
