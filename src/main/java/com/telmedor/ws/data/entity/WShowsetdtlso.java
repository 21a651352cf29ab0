package com.telmedor.ws.data.entity;

public class WShowsetdtlso extends WShowsetdtlsoKey {
}
