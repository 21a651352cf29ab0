package com.telmedor.ws.data.entity;
//SKELETON
public class WReportsourceExample {
 public static class Criteria {}
}
