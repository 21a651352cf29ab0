package com.telmedor.ws.data.entity;
//SKELETON
public class WDeptcameraExample {
 public static class Criteria {}
}
