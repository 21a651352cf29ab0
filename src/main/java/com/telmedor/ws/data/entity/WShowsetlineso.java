package com.telmedor.ws.data.entity;

public class WShowsetlineso extends WShowsetlinesoKey {
}
