package com.telmedor.ws.data.entity;

public class WShowsetline extends WShowsetlineKey {
}
