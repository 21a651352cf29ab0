package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidemonthrptExample {
 public static class Criteria {}
}
