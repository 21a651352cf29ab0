package com.telmedor.ws.data.entity;
//SKELETON
public class WdRptdeptvipmonthExample {
 public static class Criteria {}
}
