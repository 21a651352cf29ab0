package com.telmedor.ws.data.entity;

public class WSupporting extends WSupportingKey {
}
