package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidecommentExample {
 public static class Criteria {}
}
