package com.telmedor.ws.data.entity;
//SKELETON
public class WProfitsenddtlExample {
 public static class Criteria {}
}
