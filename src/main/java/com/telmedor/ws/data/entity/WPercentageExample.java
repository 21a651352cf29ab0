package com.telmedor.ws.data.entity;
//SKELETON
public class WPercentageExample {
 public static class Criteria {}
}
