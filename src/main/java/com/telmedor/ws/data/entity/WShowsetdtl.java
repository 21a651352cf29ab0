package com.telmedor.ws.data.entity;

public class WShowsetdtl extends WShowsetdtlKey {
}
