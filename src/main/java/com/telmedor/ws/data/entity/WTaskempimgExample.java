package com.telmedor.ws.data.entity;
//SKELETON
public class WTaskempimgExample {
 public static class Criteria {}
}
