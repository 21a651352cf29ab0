package com.telmedor.ws.data.entity;
//SKELETON
public class WInviterticketExample {
 public static class Criteria {}
}
