package com.telmedor.ws.data.entity;
//SKELETON
public class WGetcashExample {
 public static class Criteria {}
}
