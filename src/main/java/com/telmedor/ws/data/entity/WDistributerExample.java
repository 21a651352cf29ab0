package com.telmedor.ws.data.entity;
//SKELETON
public class WDistributerExample {
 public static class Criteria {}
}
