package com.telmedor.ws.data.entity;

public class WInterfaceout {
}
