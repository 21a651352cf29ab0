package com.telmedor.ws.data.entity;
//SKELETON
public class WReportorderExample {
 public static class Criteria {}
}
