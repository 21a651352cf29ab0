package com.telmedor.ws.data.entity;

public class WReturndtl extends WReturndtlKey {
}
