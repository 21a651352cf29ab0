package com.telmedor.ws.data.entity;
//SKELETON
public class WProfitsharExample {
 public static class Criteria {}
}
