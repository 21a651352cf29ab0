package com.telmedor.ws.data.entity;
//SKELETON
public class WdRptdeptdayExample {
 public static class Criteria {}
}
