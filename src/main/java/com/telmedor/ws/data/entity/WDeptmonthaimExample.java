package com.telmedor.ws.data.entity;
//SKELETON
public class WDeptmonthaimExample {
 public static class Criteria {}
}
