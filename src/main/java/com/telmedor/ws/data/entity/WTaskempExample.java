package com.telmedor.ws.data.entity;
//SKELETON
public class WTaskempExample {
 public static class Criteria {}
}
