package com.telmedor.ws.data.entity;
//SKELETON
public class WGuideweekrptExample {
 public static class Criteria {}
}
