package com.telmedor.ws.data.entity;
//SKELETON
public class WTaskdeptExample {
 public static class Criteria {}
}
