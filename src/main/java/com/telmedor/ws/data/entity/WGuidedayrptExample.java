package com.telmedor.ws.data.entity;
//SKELETON
public class WGuidedayrptExample {
 public static class Criteria {}
}
