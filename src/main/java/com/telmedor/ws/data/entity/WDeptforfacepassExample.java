package com.telmedor.ws.data.entity;
//SKELETON
public class WDeptforfacepassExample {
 public static class Criteria {}
}
