package com.telmedor.ws.data.entity;
//SKELETON
public class WInviterExample {
 public static class Criteria {}
}
