package com.telmedor.ws.data.entity;
//SKELETON
public class WTaskExample {
 public static class Criteria {}
}
