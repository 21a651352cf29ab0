package com.telmedor.ws.data.entity;
//SKELETON
public class WDepartmentaimExample {
 public static class Criteria {}
}
