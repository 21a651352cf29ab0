package com.telmedor.ws.data.entity;
//SKELETON
public class WdRptdeptmonthExample {
 public static class Criteria {}
}
