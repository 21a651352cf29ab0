package com.telmedor.ws.data.entity;
//SKELETON
public class WReportactiveExample {
 public static class Criteria {}
}
