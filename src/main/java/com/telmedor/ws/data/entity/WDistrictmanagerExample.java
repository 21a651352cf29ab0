package com.telmedor.ws.data.entity;
//SKELETON
public class WDistrictmanagerExample {
 public static class Criteria {}
}
