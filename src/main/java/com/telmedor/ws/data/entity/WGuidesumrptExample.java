package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidesumrptExample {
 public static class Criteria {}
}
