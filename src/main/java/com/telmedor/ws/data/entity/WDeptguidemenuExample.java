package com.telmedor.ws.data.entity;
//SKELETON
public class WDeptguidemenuExample {
 public static class Criteria {}
}
